package com.quaranix.android.uipaginatedlistlibrary;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.List;

/**
 * Expandable lists over a paginated data source: the items of the source are the groups, and the
 * children of each item are its child rows.
 */
public final class IExpandable {

	private IExpandable() {
	}

	/**
	 * What a data source adds to make the child rows of an expandable list.
	 */
	public interface IExpandableExtensionMethods {
		/** Prepares a child row made by getChildView, once. */
		public void initializeChildView(View view);

		/** Binds a child item to a prepared child row. */
		public void setChildValues(IPaginatedBusinessObject item, View view, int groupPosition, int childPosition,
				boolean isLastChild);

		/** A new, empty child row. */
		public View getChildView(ViewGroup parent);

		/** Starts loading the children of a group; returns the row to show meanwhile, or null. */
		public View makeChildCall(int parentPosition);
	}

	/**
	 * Adapter of an expandable list whose groups are the items of a paginated data source.
	 */
	public static class IExpandablePaginatedAdapter extends BaseExpandableListAdapter {

		private static final int TYPE_ITEM = 0;
		private static final int TYPE_LOADING = 1;

		private final IPaginatedDataSource dataSource;
		private final IExpandableExtensionMethods extension;

		public <T extends IPaginatedDataSource & IExpandableExtensionMethods> IExpandablePaginatedAdapter(T dataSource) {
			this.dataSource = dataSource;
			this.extension = dataSource;
		}

		public IPaginatedDataSource getDataSource() {
			return dataSource;
		}

		/**
		 * Notifies the change and expands or collapses the groups of the list as their items say,
		 * since groups may have been inserted or removed.
		 */
		public void notifyDataSetChanged(ExpandableListView listView) {
			notifyDataSetChanged();
			for (int i = 0; i < getGroupCount(); i++) {
				IPaginatedBusinessObject group = getGroup(i);
				boolean expanded = group != null && group.isExpanded() && getChildrenCount(i) > 0;
				if (expanded && !listView.isGroupExpanded(i)) {
					listView.expandGroup(i);
				} else if (!expanded && listView.isGroupExpanded(i)) {
					listView.collapseGroup(i);
				}
			}
		}

		@Override
		public int getGroupCount() {
			return dataSource.getItems().size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			IPaginatedBusinessObject group = getGroup(groupPosition);
			List<IPaginatedBusinessObject> children = group == null ? null : group.getChildren();
			return children == null ? 0 : children.size();
		}

		@Override
		public IPaginatedBusinessObject getGroup(int groupPosition) {
			return dataSource.getItems().get(groupPosition);
		}

		@Override
		public IPaginatedBusinessObject getChild(int groupPosition, int childPosition) {
			return getGroup(groupPosition).getChildren().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getGroupTypeCount() {
			return 2;
		}

		@Override
		public int getGroupType(int groupPosition) {
			IPaginatedBusinessObject group = getGroup(groupPosition);
			return group != null && group.isLoading() ? TYPE_LOADING : TYPE_ITEM;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (getGroupType(groupPosition) == TYPE_LOADING) {
				return convertView != null ? convertView : dataSource.getLoading(parent);
			}
			View row = convertView;
			if (row == null) {
				row = dataSource.getView(parent);
				dataSource.initializeView(row);
			}
			dataSource.setValues(getGroup(groupPosition), row, groupPosition);
			return row;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = extension.getChildView(parent);
				extension.initializeChildView(row);
			}
			extension.setChildValues(getChild(groupPosition, childPosition), row, groupPosition, childPosition,
					isLastChild);
			return row;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
