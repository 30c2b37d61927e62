/*
 * Keeps a running total of activity and audio-playback time in private shared preferences and
 * forwards events to Google Analytics. Each start method stores a timestamp under "uptime" plus a
 * key, and the matching stop method adds the time elapsed since then to the total stored under
 * "uptime". Google Analytics calls happen only when both the app config and the user preference
 * allow them.
 */
package com.utility.android.base.logging;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.analytics.tracking.android.EasyTracker;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.cache.Globals;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtil {
	private static final String TAG = "AnalyticsUtil";
	private static final String UPTIME = "uptime";
	private static final String USER_ANALYTICS_ENABLED = "userAnalyticsEnabled";

	/**
	 * Created lazily by getSharedPrefs; every method reaches the preferences through that getter.
	 */
	private static SharedPreferences sharedPrefs;
	
	public static void activityStart(Activity activity) {
		// The key uses the class's simple name, so two instances of one activity class share a
		// single start timestamp and the later start overwrites it.
		getSharedPrefs().edit().putLong(UPTIME + activity.getClass().getSimpleName(), System.currentTimeMillis()).apply();
		
		if (isGoogleAnalyticsEnabled()) {
			EasyTracker.getInstance(activity).activityStart(activity);
		}
	}

	public static void activityStop(Activity activity) {
		incrementUptime(activity.getClass().getSimpleName());
		
		if (isGoogleAnalyticsEnabled()) {
			EasyTracker.getInstance(activity).activityStop(activity);
		}
	}
	
	public static long getTotalUptime() {
		// This reads 0 until the first stop has added time.
		return getSharedPrefs().getLong(UPTIME, 0);
	}
	
	public static void audioPlaybackStarted() {
		getSharedPrefs().edit().putLong(UPTIME + "audio", System.currentTimeMillis()).apply();
	}
	
	public static void audioPlaybackStopped() {
		incrementUptime("audio");
	}
	
	private static void incrementUptime(String activityUptimePref) {
		// With no stored start the default is now, so the elapsed time comes out as zero. The
		// start entry is not removed, so a second stop adds time measured from the same start
		// again.
		long uptime = getSharedPrefs().getLong(UPTIME + activityUptimePref, System.currentTimeMillis());
		
		uptime = System.currentTimeMillis() - uptime;
		long totalUptime = getTotalUptime();
		AndroidLog.v(TAG, "Adding " + uptime + "ms to the last application uptime of " + totalUptime + "ms for a total of " + (totalUptime + uptime) + "ms");
		totalUptime += uptime;
		
		getSharedPrefs().edit().putLong(UPTIME, totalUptime).apply();
	}

	public static void send(Context context, Map<String, String> data) {
		if (data != null) {
			// The keys are dropped and the values are passed in the map's iteration order, so
			// category and action come from whichever values iterate first.
			send(context, data.values().toArray(new String[data.size()]));
		}
	}
	
	public static void send(Context context, String... data) {
		// To add a 3rd party analytics call, add its send event here.
		sendToGoogleAnalytics(context, data);
		sendToNewRelic(data);
	}

	private static void sendToNewRelic(String[] data) {
		if (data != null && data.length > 1) {
			Map<String, Object> sendData = new HashMap<String, Object>();
			sendData.put("MESSAGE", data[1]);
		}
	}

	private static void sendToGoogleAnalytics(Context context, String[] data) {
		if (data != null && isGoogleAnalyticsEnabled()) {
			Map<String, String> sendData = new HashMap<String, String>();
			// These are the Google Analytics hit-type, event-category and event-action parameters.
			// For example, send(ctx, "Search", "Submit") sets &ec=Search and &ea=Submit, while a
			// single argument sets only the category.
			sendData.put("&t", "event");
			if (data.length > 0) {
				sendData.put("&ec", data[0]);
			}
			if (data.length > 1) {
				sendData.put("&ea", data[1]);
			}
			EasyTracker.getInstance(context).send(sendData);
		}
	}
	
	public static boolean isCrashlyticsEnabled() {
		// This line is to determine if the project is one that uses crashlytics
		boolean projectLevel = Globals.getInstance().getAppConfig().isCrashlyticsEnabled();
		// This is for the device setting
		boolean userLevel = isPrefAnalyticsEnabled();
		
		// Both the project flag and the user preference must be true.
		return projectLevel && userLevel;
	}
	
	public static boolean isGoogleAnalyticsEnabled() {
		// This line is to determine if the project is one that uses Google Analytics
		boolean projectLevel = Globals.getInstance().getAppConfig().isGoogleAnalyticsEnabled();
		// This is for the device setting
		boolean userLevel = isPrefAnalyticsEnabled();
		
		return projectLevel && userLevel;
	}

	private static SharedPreferences getSharedPrefs() {
		if (sharedPrefs == null) {
			// The preferences file is named after TAG and is opened from the application context,
			// so no activity context is held.
			sharedPrefs = UtilityApplication.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
		}
		
		return sharedPrefs;
	}
	
	/**
	 * Set whether the application should track user analytics.
	 */
	public static void setPrefAnalyticsEnabled(boolean isAnalyticsEnabled) {
		// commit writes synchronously here, while the uptime writes use the asynchronous apply.
		getSharedPrefs().edit().putBoolean(USER_ANALYTICS_ENABLED, isAnalyticsEnabled).commit();
	}

	/**
	 * Returns whether the user has enabled analytics.
	 */
	public static boolean isPrefAnalyticsEnabled() {
		// This defaults to true, so analytics stay on until the user turns them off.
		return getSharedPrefs().getBoolean(USER_ANALYTICS_ENABLED, true);
	}
}
