/*
 * Stores an expandable list's open groups and scroll position in a caller's bundle, under entry
 * names built from a key, so one bundle can hold the state of several lists. saveMe records the
 * indexes of the expanded groups and the first visible position. restoreMe reopens those groups
 * and scrolls back, so the adapter must already hold its groups when it runs.
 */
package com.quaranix.android.uipaginatedlistlibrary;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;

/**
 * Expandable list of a paginated data source that can save and restore which groups are expanded
 * and where the list was scrolled to.
 */
public class IPaginatedExpandableListView extends ExpandableListView {

	public IPaginatedExpandableListView(Context context) {
		super(context);
	}

	public IPaginatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IPaginatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void saveMe(String key, Bundle bundle) {
		ArrayList<Integer> expanded = new ArrayList<Integer>();
		ExpandableListAdapter adapter = getExpandableListAdapter();
		// With no adapter the count is 0, so an empty list is saved instead of failing.
		int groups = adapter == null ? 0 : adapter.getGroupCount();
		for (int i = 0; i < groups; i++) {
			if (isGroupExpanded(i)) {
				expanded.add(i);
			}
		}
		// The key "books" gives the entries "books_expandedGroups" and "books_firstVisible".
		bundle.putIntegerArrayList(key + "_expandedGroups", expanded);
		bundle.putInt(key + "_firstVisible", getFirstVisiblePosition());
	}

	/**
	 * Call after the adapter is set.
	 */
	public void restoreMe(String key, Bundle bundle) {
		ArrayList<Integer> expanded = bundle.getIntegerArrayList(key + "_expandedGroups");
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (expanded != null && adapter != null) {
			for (int group : expanded) {
				// Skips indexes the adapter no longer has; for example, group 5 is ignored when
				// only 3 groups are loaded.
				if (group < adapter.getGroupCount()) {
					expandGroup(group);
				}
			}
		}
		// Scrolls to the top when nothing was saved under this key.
		setSelection(bundle.getInt(key + "_firstVisible", 0));
	}
}
