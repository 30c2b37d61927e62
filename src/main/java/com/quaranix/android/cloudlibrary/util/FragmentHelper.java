package com.quaranix.android.cloudlibrary.util;

import android.app.Activity;

import com.utility.android.base.datacontract.util.BaseFragmentHelper;

/**
 * Checks made before a background result touches a screen.
 */
public class FragmentHelper extends BaseFragmentHelper {

	/**
	 * True when the activity is gone or going, so its fragments must not be looked up; null
	 * counts as busy.
	 */
	public static boolean isActivityTooBusyToGetFragment(Activity activity) {
		return activity == null || activity.isFinishing() || activity.isDestroyed();
	}
}
