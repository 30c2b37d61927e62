/*
 * Decides whether a support fragment is in a state where UI updates should be skipped.
 */
package com.utility.android.base.datacontract.util;

import android.support.v4.app.Fragment;

public class BaseFragmentHelper {
	public static boolean IsFragmentTooBusyForUpdate(Fragment frag) {
		// The null checks come first and short-circuit, so later calls never dereference a null
		// fragment or activity.
		return frag == null ||
				frag.getActivity() == null ||
				frag.getActivity().isFinishing() ||
				frag.isDetached() ||
				frag.isHidden() ||
				frag.isRemoving() ||
				frag.isInLayout();
	}
}
