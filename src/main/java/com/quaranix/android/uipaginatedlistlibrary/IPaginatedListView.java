package com.quaranix.android.uipaginatedlistlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List view that asks its IPaginatedAdapter for the next page when the last row comes into view.
 * Taps on placeholder rows never reach the item click listener; a load-dialog row starts a load.
 */
public class IPaginatedListView extends ListView {

	private final Runnable startLoad = new Runnable() {
		@Override
		public void run() {
			IPaginatedAdapter adapter = getPaginatedAdapter();
			if (adapter != null) {
				adapter.startLoad();
			}
		}
	};

	public IPaginatedListView(Context context) {
		super(context);
		init();
	}

	public IPaginatedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IPaginatedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				IPaginatedAdapter adapter = getPaginatedAdapter();
				if (adapter == null || totalItemCount == 0) {
					return;
				}
				adapter.getDataSource().setCurPosition(firstVisibleItem);
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					// Posted: the list must not change while it is being laid out.
					removeCallbacks(startLoad);
					post(startLoad);
				}
			}
		});
	}

	/**
	 * The adapter set on this list if it is an IPaginatedAdapter, otherwise null.
	 */
	public IPaginatedAdapter getPaginatedAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof IPaginatedAdapter ? (IPaginatedAdapter) adapter : null;
	}

	@Override
	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item instanceof IPaginatedBusinessObject) {
					IPaginatedBusinessObject pbo = (IPaginatedBusinessObject) item;
					if (pbo.isLoading()) {
						return;
					}
					if (pbo.isLoadDialog()) {
						startLoad.run();
						return;
					}
				}
				listener.onItemClick(parent, view, position, id);
			}
		});
	}
}
