package com.quaranix.android.cloudlibrary.ui.navigation;

/**
 * Told when the right (filter) drawer has closed.
 */
public interface OnFilterDrawerClosedListener
{
	void onFilterDrawerClosed();
}
