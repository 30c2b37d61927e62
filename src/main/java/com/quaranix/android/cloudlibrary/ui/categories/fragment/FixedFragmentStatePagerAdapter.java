/*
 * Keeps a pager's pages as fragments that are added to and removed from the pager's container
 * through one FragmentManager. instantiateItem and destroyItem only queue add and remove
 * operations on a shared transaction, and finishUpdate commits that transaction and runs it at
 * once. Two lists indexed by page position hold the state: fragments has the live fragment of each
 * page the pager holds, and savedStates has the state saved when a page was destroyed, which is
 * given to that page's next fragment. saveState and restoreState write both lists to a Bundle and
 * read them back.
 */
package com.quaranix.android.cloudlibrary.ui.categories.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.utility.android.base.logging.AndroidLog;

import java.util.ArrayList;

/**
 * Pager adapter whose pages are fragments: only the pages near the current one stay added, the
 * others are removed and their state kept until they come back. Subclasses may hand back the same
 * fragment instance for a page again, and a saved page whose fragment is gone on restore is
 * skipped rather than failing.
 */
public abstract class FixedFragmentStatePagerAdapter extends PagerAdapter {

	private static final String TAG = "FixedFragmentStatePagerAdapter";

	private final FragmentManager fragmentManager;
	/**
	 * Opened by the first instantiateItem or destroyItem of a batch and shared by every later call
	 * until finishUpdate commits it and sets it back to null.
	 */
	private FragmentTransaction curTransaction;
	/**
	 * Indexed by page position, with a null slot meaning no state is kept for that page; it grows
	 * with null padding and shrinks only when restoreState clears it.
	 */
	private final ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
	/**
	 * destroyItem nulls a slot rather than removing it, so every later page keeps its index.
	 */
	private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * The only page whose menu and user-visible hint are on.
	 */
	private Fragment currentPrimaryItem;

	public FixedFragmentStatePagerAdapter(FragmentManager fm) {
		this.fragmentManager = fm;
	}

	/**
	 * The fragment of the page at position.
	 */
	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A page that is already held is returned as it is, without touching the transaction.
		if (position < fragments.size() && fragments.get(position) != null) {
			return fragments.get(position);
		}
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		Fragment fragment = getItem(position);
		// Saved state is applied only to a fragment that is not yet added, because getItem may
		// return an instance the manager still holds, and setInitialSavedState throws
		// IllegalStateException for a fragment that is still active.
		if (position < savedStates.size() && savedStates.get(position) != null && !fragment.isAdded()) {
			try {
				fragment.setInitialSavedState(savedStates.get(position));
			} catch (IllegalStateException e) {
				// The same instance is still known to the manager and keeps its own state.
				AndroidLog.w(TAG, "Page " + position + " keeps its state: " + e.getMessage());
			}
		}
		// Pads with nulls so that set can reach the position; with size 2 and position 4, three
		// nulls are added, giving size 5.
		while (fragments.size() <= position) {
			fragments.add(null);
		}
		// New pages start hidden from the menu and the user; setPrimaryItem turns these on for the
		// page in view.
		fragment.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
		fragments.set(position, fragment);
		// An instance the manager already has is not added again.
		if (!fragment.isAdded()) {
			curTransaction.add(container.getId(), fragment);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		while (savedStates.size() <= position) {
			savedStates.add(null);
		}
		// State is saved only while the fragment is added; otherwise null is stored and
		// instantiateItem will apply no state to that page.
		savedStates.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
		if (position < fragments.size()) {
			fragments.set(position, null);
		}
		// The removal is only queued; it takes effect in finishUpdate.
		curTransaction.remove(fragment);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		// The flags flip only when the primary page changes, so repeated calls for the same page
		// do nothing.
		if (fragment != currentPrimaryItem) {
			if (currentPrimaryItem != null) {
				currentPrimaryItem.setMenuVisibility(false);
				currentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			currentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (curTransaction != null) {
			// commitAllowingStateLoss lets the commit go through even after the activity has saved
			// its state, and executePendingTransactions then runs it now rather than on a later
			// pass.
			curTransaction.commitAllowingStateLoss();
			curTransaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		Bundle state = new Bundle();
		// Each added fragment is stored under "f" plus its position, so page 3 goes under "f3",
		// and restoreState parses these keys back.
		state.putParcelableArray("states", savedStates.toArray(new Fragment.SavedState[savedStates.size()]));
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (fragment != null && fragment.isAdded()) {
				fragmentManager.putFragment(state, "f" + i, fragment);
			}
		}
		return state;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		// Without a bundle, both lists stay as they were.
		if (state == null) {
			return;
		}
		Bundle bundle = (Bundle) state;
		// The loader is needed to read the Fragment.SavedState entries back.
		bundle.setClassLoader(loader);
		// Clearing first makes the lists reflect the bundle alone.
		savedStates.clear();
		fragments.clear();
		Parcelable[] states = bundle.getParcelableArray("states");
		if (states != null) {
			for (Parcelable saved : states) {
				savedStates.add((Fragment.SavedState) saved);
			}
		}
		for (String key : bundle.keySet()) {
			if (key.startsWith("f")) {
				// The page position follows the "f", so "f12" gives page 12.
				int index = Integer.parseInt(key.substring(1));
				Fragment fragment;
				try {
					// getFragment throws IllegalStateException when the saved fragment no longer
					// exists in the manager; that page is skipped, and instantiateItem will create
					// it anew.
					fragment = fragmentManager.getFragment(bundle, key);
				} catch (IllegalStateException e) {
					AndroidLog.w(TAG, "Page " + index + " is gone: " + e.getMessage());
					continue;
				}
				if (fragment != null) {
					while (fragments.size() <= index) {
						fragments.add(null);
					}
					// Restored pages start out of the menu until setPrimaryItem picks one.
					fragment.setMenuVisibility(false);
					fragments.set(index, fragment);
				}
			}
		}
	}
}
