/*
 * Shows the My Books return list: a ReturnListAdapter wrapped in an IPaginatedAdapter fills a
 * paginated list view, starting from page 0. pageComplete redraws the list each time a page
 * arrives, unless FragmentHelper reports the fragment too busy. refresh clears the items and loads
 * page 0 again.
 */
package com.quaranix.android.cloudlibrary.ui.mybooks;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaranix.android.cloudlibrary.ui.views.Refreshable;
import com.quaranix.android.cloudlibrary.util.FragmentHelper;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedAdapter;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedListView;
import com.utility.android.base.datacontract.shared.Document;
import com.zalneto.android.kindle.R;

/**
 * The "return" tab of My Books: the current loans and ready reservations as rows with their
 * status buttons (return, borrow); tapping a row shows the title's details.
 */
public class MyBooksReturnFragment extends Fragment implements Refreshable {

	/**
	 * Also passed to the adapter.
	 */
	private static final String TAG = "MyBooksReturnFragment";

	private ReturnListAdapter adapter;
	private IPaginatedAdapter listAdapter;

	/**
	 * Shared by the first load and every refresh, so each answer ends with the same busy check
	 * before redrawing.
	 */
	private final IPageComplete pageComplete = new IPageComplete() {
		@Override
		public void onWebServiceComplete() {
			if (!FragmentHelper.IsFragmentTooBusyForUpdate(MyBooksReturnFragment.this)) {
				listAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mybookstwo_returnlistview, container, false);
		adapter = new ReturnListAdapter(getActivity(), TAG);
		listAdapter = new IPaginatedAdapter(adapter);
		IPaginatedListView list = (IPaginatedListView) v.findViewById(R.id.mybookstwo_lowerlayout_iplv);
		// Row taps go to the item click listener of the parent's parent, so this fragment must sit
		// inside a MyBooksFragment.
		list.setOnItemClickListener(((MyBooksFragment) getParentFragment()).getParent().getDocumentItemClickListener());
		list.setAdapter(listAdapter);
		// The placeholder is added before the first call, and the call starts at page 0.
		adapter.addTemporaryLoadingObject();
		adapter.makeCall(0, pageComplete);
		return v;
	}

	@Override
	public void refresh() {
		// adapter is null before onCreateView, so a refresh that comes earlier does nothing.
		if (adapter != null && !FragmentHelper.IsFragmentTooBusyForUpdate(this)) {
			adapter.getItems().clear();
			adapter.makeCall(0, pageComplete);
		}
	}

	@Override
	public void refresh(Document doc) {
		// The changed document is ignored; the whole list is loaded again.
		refresh();
	}
}
