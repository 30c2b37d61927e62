package com.quaranix.android.cloudlibrary.util;

import com.utility.android.base.UtilityApplication;
import com.zalneto.android.kindle.R;

/**
 * Layout choices that depend on the device, read from the bool resources.
 */
public class UIConfigHelper {

	/**
	 * Whether list rows show the borrow/hold buttons of their title.
	 */
	public static boolean shouldShowButtonsInListView() {
		return UtilityApplication.getAppContext().getResources().getBoolean(R.bool.should_show_buttons_in_listview);
	}

	/**
	 * Whether title details fill the screen rather than open below the list.
	 */
	public static boolean shouldFullScreenDocument() {
		return UtilityApplication.getAppContext().getResources().getBoolean(R.bool.should_fullscreen_document);
	}
}
