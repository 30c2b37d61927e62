package com.quaranix.android.cloudlibrary.ui.mybooks;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quaranix.android.cloudlibrary.ui.actions.StatusButtonListeners;
import com.quaranix.android.cloudlibrary.ui.views.Refreshable;
import com.quaranix.android.cloudlibrary.util.FragmentHelper;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedAdapter;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;
import com.utility.android.base.datacontract.shared.Document;
import com.utility.android.base.datacontract.shared.LoanedDocument;
import com.utility.android.base.network.ConnectionManager;
import com.zalneto.android.kindle.R;

/**
 * The "reading" tab of My Books: the covers of the current loans and of the reserved titles that
 * are ready to borrow. Tapping a loan opens it, holding it down returns it, and its info area shows
 * its details; tapping a reserved title borrows it.
 */
public class MyBooksReadingFragment extends Fragment implements Refreshable {

	private CurrentlyReadingGridAdapter adapter;
	private IPaginatedAdapter gridAdapter;

	private final IPageComplete pageComplete = new IPageComplete() {
		@Override
		public void onWebServiceComplete() {
			if (!FragmentHelper.IsFragmentTooBusyForUpdate(MyBooksReadingFragment.this)) {
				gridAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mybookstwo_currentlyreading_grid, container, false);
		TextView offlineText = (TextView) v.findViewById(R.id.mybooks_offline_text);
		if (ConnectionManager.getInstance().isAppOfflineMode()) {
			offlineText.setVisibility(View.VISIBLE);
			offlineText.setOnClickListener(new OfflinePopupClickListener(this));
		} else {
			offlineText.setVisibility(View.GONE);
		}

		adapter = new CurrentlyReadingGridAdapter(getActivity(), new InformationOnClickListener(),
				new LoanedBookOnClickListener(), new LoanedBookOnLongClickListener(), new ReservedBookOnClickListener());
		gridAdapter = new IPaginatedAdapter(adapter);
		GridView grid = (GridView) v.findViewById(R.id.mybookstwo_currentlyreading_grid);
		grid.setAdapter(gridAdapter);
		adapter.addTemporaryLoadingObject();
		adapter.makeCall(0, pageComplete);
		return v;
	}

	@Override
	public void refresh() {
		if (adapter != null && !FragmentHelper.IsFragmentTooBusyForUpdate(this)) {
			adapter.getItems().clear();
			adapter.makeCall(0, pageComplete);
		}
	}

	@Override
	public void refresh(Document doc) {
		refresh();
	}

	private MyBooksFragment getMyParent() {
		return (MyBooksFragment) getParentFragment();
	}

	private LoanedDocument findLoan(String documentId) {
		for (IPaginatedBusinessObject item : adapter.getItems()) {
			if (item instanceof LoanedDocument && ((LoanedDocument) item).getDocument() != null
					&& ((LoanedDocument) item).getDocument().getDocumentID().equals(documentId)) {
				return (LoanedDocument) item;
			}
		}
		return null;
	}

	/**
	 * Shows the details of the title whose id is the view's tag.
	 */
	public class InformationOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			getMyParent().showDocumentParent((String) v.getTag());
		}
	}

	/**
	 * Opens the loan whose document id is the view's tag in the reader or the player; fetching
	 * the book may take a while, so it runs off the UI thread.
	 */
	public class LoanedBookOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final LoanedDocument loan = findLoan((String) v.getTag());
			final MyBooksFragment parent = getMyParent();
			if (loan != null) {
				new Thread() {
					@Override
					public void run() {
						parent.readBook(loan);
					}
				}.start();
			}
		}
	}

	/**
	 * Shows the details of the loan whose document id is the view's tag, with its Return button.
	 */
	public class LoanedBookOnLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			getMyParent().showDocumentParent((String) v.getTag());
			return true;
		}
	}

	/**
	 * Borrows the reserved title whose document id is the view's tag.
	 */
	public class ReservedBookOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			StatusButtonListeners.getInstance().checkOutOnClickListener.onClick(v);
		}
	}
}
