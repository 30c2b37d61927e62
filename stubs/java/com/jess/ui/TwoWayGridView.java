// Stand-in for com.jess.ui.TwoWayGridView of the two-way-gridview library (not served): shows the
// views of a ListAdapter in one horizontally scrolling row (the layout attributes of the real
// grid are not read) and reports taps on them as item clicks.
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAbsListView {

	private ListAdapter adapter;
	/** View type of each item view in the row. */
	private int[] viewTypes = new int[0];

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			handleDataChanged();
		}

		@Override
		public void onInvalidated() {
			handleDataChanged();
		}
	};

	public TwoWayGridView(Context context) {
		super(context);
	}

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		row.removeAllViews();
		viewTypes = new int[0];
		scrollTo(0, 0);
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		handleDataChanged();
	}

	/**
	 * Binds a view for each adapter position, reusing the old view at that position when its view
	 * type is the same.
	 */
	@Override
	protected void handleDataChanged() {
		int count = adapter == null ? 0 : adapter.getCount();
		int[] types = new int[count];
		View[] views = new View[count];
		for (int i = 0; i < count; i++) {
			types[i] = adapter.getItemViewType(i);
			View old = i < row.getChildCount() ? row.getChildAt(i) : null;
			boolean sameType = old != null && i < viewTypes.length && viewTypes[i] == types[i];
			views[i] = adapter.getView(i, sameType ? old : null, row);
		}
		row.removeAllViews();
		viewTypes = types;
		for (int i = 0; i < count; i++) {
			final int position = i;
			final View view = views[i];
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(view, position, adapter.getItemId(position));
				}
			});
			row.addView(view);
		}
		requestLayout();
	}
}
