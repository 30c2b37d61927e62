package com.quaranix.android.cloudlibrary.util;

import android.view.View;

import java.util.Locale;

/**
 * Small formatting and view helpers shared by the screens.
 */
public class UIUtil {

	/**
	 * A duration in milliseconds as h:mm:ss, or m:ss under an hour; 83000 gives "1:23".
	 */
	public static String getTimeString(long millis) {
		long seconds = Math.max(0, millis) / 1000;
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}

	public static void setAlpha(float alpha, View view) {
		view.setAlpha(alpha);
	}
}
