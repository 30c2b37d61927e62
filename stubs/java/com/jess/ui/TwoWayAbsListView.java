// Stand-in for com.jess.ui.TwoWayAbsListView of the two-way-gridview library (not served): a
// scrolling row of item views that reports its visible positions to a scroll listener.
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public abstract class TwoWayAbsListView extends TwoWayAdapterView<ListAdapter> {

	public interface OnScrollListener {
		void onScrollStateChanged(TwoWayAbsListView view, int scrollState);

		void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/** Holds one view per adapter position. */
	protected final LinearLayout row;
	private OnScrollListener onScrollListener;
	private int pendingSelection = -1;

	private final Runnable reportScroll = new Runnable() {
		@Override
		public void run() {
			if (onScrollListener != null) {
				int first = getFirstVisiblePosition();
				int last = getLastVisiblePosition();
				onScrollListener.onScroll(TwoWayAbsListView.this, first, Math.max(0, last - first + 1),
						row.getChildCount());
			}
		}
	};

	public TwoWayAbsListView(Context context) {
		this(context, null);
	}

	public TwoWayAbsListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TwoWayAbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	/**
	 * The row never scrolls to new items on its own (the callers set mode 0, disabled).
	 */
	public void setTranscriptMode(int mode) {
	}

	/**
	 * Rebuilds the item views after the adapter or its data changed.
	 */
	protected abstract void handleDataChanged();

	public int getFirstVisiblePosition() {
		int left = getScrollX();
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i).getRight() > left) {
				return i;
			}
		}
		return 0;
	}

	public int getLastVisiblePosition() {
		int right = getScrollX() + getWidth();
		for (int i = row.getChildCount() - 1; i >= 0; i--) {
			if (row.getChildAt(i).getLeft() < right) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Scrolls the item at position to the start of the row, once it is laid out.
	 */
	public void setSelection(int position) {
		pendingSelection = position;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pendingSelection >= 0 && pendingSelection < row.getChildCount()) {
			scrollTo(row.getChildAt(pendingSelection).getLeft(), 0);
			pendingSelection = -1;
		}
		postReportScroll();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		postReportScroll();
	}

	private void postReportScroll() {
		// Posted, so that a listener may change the data while no layout is running.
		removeCallbacks(reportScroll);
		post(reportScroll);
	}
}
