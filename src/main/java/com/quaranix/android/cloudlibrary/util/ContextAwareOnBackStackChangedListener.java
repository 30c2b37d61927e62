package com.quaranix.android.cloudlibrary.util;

import android.support.v4.app.FragmentManager;

/**
 * Back stack listener that knows the stack it listens to and tells only of going back, that is,
 * of the stack getting shorter.
 */
public abstract class ContextAwareOnBackStackChangedListener implements FragmentManager.OnBackStackChangedListener {

	private final FragmentManager fragmentManager;
	private int lastCount;

	public ContextAwareOnBackStackChangedListener(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
		this.lastCount = fragmentManager.getBackStackEntryCount();
	}

	@Override
	public void onBackStackChanged() {
		int count = fragmentManager.getBackStackEntryCount();
		boolean goingBack = count < lastCount;
		lastCount = count;
		if (goingBack) {
			onGoingBack();
		}
	}

	public abstract void onGoingBack();
}
