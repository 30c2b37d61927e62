package com.quaranix.android.uipaginatedlistlibrary;

import android.view.View;
import android.view.ViewGroup;

import android.widget.BaseAdapter;

/**
 * Adapter over a paginated data source, for list, grid and two-way grid views. Rows are made and
 * bound by the data source; loading placeholders show its loading row. startLoad asks for the
 * next page.
 */
public class IPaginatedAdapter extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_LOADING = 1;
	private static final int TYPE_SELECT = 2;

	private final IPaginatedDataSource dataSource;

	/**
	 * Pages are loaded as the list reaches its end rather than by tapping a row.
	 */
	private final boolean loadDynamically = true;

	public IPaginatedAdapter(IPaginatedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public IPaginatedDataSource getDataSource() {
		return dataSource;
	}

	@Override
	public int getCount() {
		return dataSource.getItems().size();
	}

	@Override
	public IPaginatedBusinessObject getItem(int position) {
		return dataSource.getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getPageSize() {
		return dataSource.getPageSize();
	}

	public boolean getLoadDynamically() {
		return loadDynamically;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		IPaginatedBusinessObject item = getItem(position);
		if (item.isLoading()) {
			return TYPE_LOADING;
		}
		return item.isLoadDialog() ? TYPE_SELECT : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
			case TYPE_LOADING:
				return convertView != null ? convertView : dataSource.getLoading(parent);
			case TYPE_SELECT:
				return convertView != null ? convertView : getSelectView(parent);
			default:
				View row = convertView;
				if (row == null) {
					row = dataSource.getView(parent);
					dataSource.initializeView(row);
				}
				dataSource.setValues(getItem(position), row, position);
				return row;
		}
	}

	private View getSelectView(ViewGroup parent) {
		View select = dataSource.getSelect(parent);
		if (select == null) {
			select = dataSource.getLayoutInflater().inflate(R.layout.last_row, parent, false);
		}
		return select;
	}

	/**
	 * Starts loading the next page unless one is loading or the last page is shown. A loading row
	 * is shown meanwhile.
	 *
	 * @return whether a page load was started
	 */
	public boolean startLoad() {
		if (dataSource.isLoading() || !dataSource.hasMorePages()) {
			return false;
		}
		dataSource.addTemporaryLoadingObject();
		notifyDataSetChanged();
		dataSource.makeCall(dataSource.getCurrentLoadingPage() + 1, new IPageComplete() {
			@Override
			public void onWebServiceComplete() {
				notifyDataSetChanged();
			}
		});
		return true;
	}
}
