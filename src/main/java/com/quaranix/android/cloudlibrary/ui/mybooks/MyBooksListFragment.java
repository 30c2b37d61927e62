package com.quaranix.android.cloudlibrary.ui.mybooks;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import com.quaranix.android.cloudlibrary.network.GetBooksOfInterestDocumentsAsyncTask;
import com.quaranix.android.cloudlibrary.network.RemoveFavoritesAsyncTask;
import com.quaranix.android.cloudlibrary.ui.documents.BaseDocumentFragment;
import com.quaranix.android.cloudlibrary.ui.views.DocumentDataSource;
import com.quaranix.android.cloudlibrary.ui.views.FilterableSortableBaseChildDocument;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedListView;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.datacontract.response.GenericResponse;
import com.utility.android.base.datacontract.response.GetBooksOfInterestDocumentsResponse;
import com.utility.android.base.datacontract.shared.Document;
import com.zalneto.android.kindle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * MyBooksListFragment lists the user's holds, loan history or books of interest,
 * depending on the type it was created with.
 */
public class MyBooksListFragment extends FilterableSortableBaseChildDocument
{
	/**
	 * The Logcat TAG identifier for this class.
	 */
	@SuppressWarnings("unused")
	private static final String TAG = "MyBooksListFragment"; 
	
	/**
	 * The listfragment type that indicates what
	 * adapter is needed to back this list fragment.
	 */
	private ListFragmentType type;

	/**
	 * The adapter associated with the hold list.
	 */
	private HoldListAdapter holdListAdapter;
	
	
	/**
	 * The adapter associated with the loan history.
	 */
	private ReadingHistoryAdapter readingHistoryAdapter;

	/**
	 * The adapter asscoiate for the books of interest;
	 */
	private GetBooksOfInterestAdapter getBooksOfInterestAdapter;

	/**
	 * The cached empty view item, setup in onCreateView(...)
	 */
	private View emptyView;
	
    /**
     * The button that clears all books of interest; only set up for that type.
     */
    private Button clearButton;
    
	/**
	 * Any matching broadcast refreshes the list with refresh(true).
	 */
	private final BroadcastReceiver booksOfInterestMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			refresh(true);
		}
	};
	

	/**
	 * Creates a new list fragment with the appropriate parameters.
	 * @param _type the type of view you want to produce.
	 * @return fragment a new view with all the appropriate settings.
	 */
	public static MyBooksListFragment getInstance(ListFragmentType _type) {
		final MyBooksListFragment fragment = new MyBooksListFragment();
		final Bundle args = new Bundle();
		// The enum is stored as its int value, and forValue turns it back.
		args.putInt("type", _type.getValue());
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * On creation, set up the internal type variable.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Arguments must exist, so create this through getInstance. A missing "type" reads as 0,
		// which is NONE.
		type = ListFragmentType.forValue(getArguments().getInt("type"));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type.getValue());
	}

	/**
	 * Called when the view is first created. Inflates the layout for the list type
	 * and, for books of interest, sets up the clear button.
	 * 
	 * @param inflater A LayoutInflator to inflate this fragment.
	 * @param container A ViewGroup
	 * @param savedInstanceState The saved state, if any
	 * @return A View representing this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Saved state takes precedence over the arguments read in onCreate.
		if (savedInstanceState != null)
			type = ListFragmentType.forValue(savedInstanceState.getInt("type"));

		// Only the books-of-interest layout contains the clear button.
		View v = inflater.inflate(type == ListFragmentType.BOOKS_OF_INTEREST ? R.layout.presentation_show_all_books_of_interest
				: R.layout.presentation_show_all, container, false);

		LV = (IPaginatedListView) v.findViewById(R.id.presentation_showall_lv);
		LV.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		
		// LV is passed only for layout params and the view is not attached. The same view is
		// handed to whichever adapter is created.
		emptyView = inflater.inflate(R.layout.empty_listview_no_filter, LV, false);

		if (type == ListFragmentType.BOOKS_OF_INTEREST) {
			setupBooksOfInterestButton(v);
		}

		return v;
	}

	private void setupBooksOfInterestButton(View v)
	{

		// clearButton is assigned only here, so it stays null for the other list types.
		clearButton = (Button) v.findViewById(R.id.clearButton);
		clearButton.setText(getString(R.string.mybooks_clear_books_of_interest_button));
		clearButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button stays disabled while the prompt and tasks run. Cancel, a failed fetch
				// and the end of removal each re-enable it.
				clearButton.setEnabled(false);
				AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
				ad.setMessage(R.string.mybooks_clear_books_of_interest_prompt);
				ad.create();
				ad.setPositiveButton(com.quaranix.book.R.string.ok, new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Clearing takes two steps: fetch the current books of interest, then
						// remove exactly those IDs.
						GetBooksOfInterestDocumentsAsyncTask task = new GetBooksOfInterestDocumentsAsyncTask(getActivity())
						{
							@Override
							public void onPostExecute(GetBooksOfInterestDocumentsResponse _response)
							{
								super.onPostExecute(_response);
								if (_response != null && _response.getError() == null)
								{
									List<String> documentIDs = new ArrayList<String>();
									List<Document> documents = _response.getResult();
									// A null result still sends an empty ID list to the remove
									// task.
									if (documents != null)
									{
										for (Document d : documents)
										{
											documentIDs.add(d.getDocumentID());
										}
									}
									RemoveFavoritesAsyncTask removeFavoritesAsyncTask = new RemoveFavoritesAsyncTask(MyBooksListFragment.this.getActivity(), documentIDs)
									{
										@Override
										public void onPostExecute(GenericResponse response)
										{
											super.onPostExecute(response);
											// Broadcast and refresh happen only on success, but
											// the button is re-enabled either way.
											if (response != null && response.getError() == null)
											{
												// Tell listeners the books of interest have changed
												final Intent msg = new Intent("books-of-interest-updated");
												// A registered receiver of this fragment also
												// refreshes on this broadcast, in addition to the
												// direct refresh below.
												UtilityApplication.getAppContext().sendBroadcast(msg);
												MyBooksListFragment.this.refresh();
											}
											
											//Enable the clear button.
											clearButton.setEnabled(true);
										}
									};
									removeFavoritesAsyncTask.start();
								}
								else
								{
									//On failure, enable the clear button.
									clearButton.setEnabled(true);
								}
							}
						};
						task.start();
					}
				});
				ad.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						clearButton.setEnabled(true);
					}
				});
				ad.setNegativeButton(com.quaranix.book.R.string.cancel, new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						clearButton.setEnabled(true);
					}
				});
				ad.show();
			}
		});

	}

	/**
	 * Quick helper method to reach the parent fragment.
	 * 
	 * @return The owning parent fragment of this container fragment.
	 */
	private MyBooksFragment getMyParent() {
		return (MyBooksFragment) getParentFragment();
	}

	/**
	 * Returns the adapter for this list's type, without creating it.
	 * 
	 * @return The adapter for this list, or null if none exists yet.
	 */
	@Override
	protected DocumentDataSource getRawAdapter() {
		// Never creates an adapter. Returns null for NONE, or before getAdapter has run.
		return type == ListFragmentType.HOLD ? holdListAdapter :
				type == ListFragmentType.HISTORY ? readingHistoryAdapter : 
				type == ListFragmentType.BOOKS_OF_INTEREST ? getBooksOfInterestAdapter : null;
	}

	/**
	 * Returns the adapter that's been set up for this list, depending on what
	 * type was specified in the arguments. We don't create this until requested.
	 * 
	 * @return The adapter for this list.
	 */
	@Override
	protected DocumentDataSource getAdapter() {
		// Adapters are created lazily with emptyView. emptyView is set only in onCreateView, so a
		// call before it passes null.
		if (type == ListFragmentType.HOLD) {
			if (holdListAdapter == null) {
				holdListAdapter = new HoldListAdapter(getActivity(), emptyView);
			}
			return holdListAdapter;
		} else if (type == ListFragmentType.HISTORY) {
			if (readingHistoryAdapter == null) {
				readingHistoryAdapter = new ReadingHistoryAdapter(getActivity(), emptyView);
			}
			return readingHistoryAdapter;
		} else if (type == ListFragmentType.BOOKS_OF_INTEREST) {
			if (getBooksOfInterestAdapter == null) {
				getBooksOfInterestAdapter = new GetBooksOfInterestAdapter(getActivity(), emptyView);
			}
			return getBooksOfInterestAdapter;
		} else {
			return null;
		}
	}

	/**
	 * Returns the hash key for the paginated adapter; this list doesn't need one.
	 */
	@Override
	protected String getIPAHashKey() {
		return "NONEED";
	}

	@Override
	protected void initExtraListViewSetUp() {
		//Nothing is needed here for now.
	}

	/**
	 * Uses the document item click listener of the parent document fragment.
	 *
	 * @return the listener to use if an item in the list is selected.
	 */
	@Override
	protected BaseDocumentFragment.DocumentItemClickListener getDocumentItemClickListener() {
		// Needs a MyBooksFragment parent that itself has a parent document fragment.
		return getMyParent().getParent().getDocumentItemClickListener();
	}

	/**
	 * Forwards the request for an empty view to the cached view we created in onCreateView.
	 * @return The view instance to use in the empty listview.
	 */
	@Override
	protected View getEmptyView() {
		return emptyView;
	}

	/**
	 * Lets our parent know that the data set changed, so it can update its tab
	 * strip, and updates the clear button's visibility.
	 */
	@Override
	public void INotifyDataSetChanged() {
		// The parent's tab strip must already exist, since notifyTabDataSetChanged dereferences
		// it.
		super.INotifyDataSetChanged();
		getMyParent().notifyTabDataSetChanged();
		setClearButtonVisibility();
	}

    /**
     * Let's turn off our receiver if the fragment is paused.
     */
    @Override
    public void onPause() {
    	super.onPause();
		if (type == ListFragmentType.BOOKS_OF_INTEREST) {
			UtilityApplication.getAppContext().unregisterReceiver(booksOfInterestMessageReceiver);
		}
	}

    /**
     * Updates the clear button's visibility when the fragment resumes.
     */
    @Override
	public void onResume() {
    	super.onResume();
    	if (type == ListFragmentType.BOOKS_OF_INTEREST) {
			// Register for the particular broadcast based on ACTION string
			UtilityApplication.getAppContext().registerReceiver(booksOfInterestMessageReceiver, new IntentFilter("books-of-interest-updated"));
		}
    	setClearButtonVisibility();
    }

    /**
     * Sets the clear button's visibility.
     */
    private void setClearButtonVisibility() {
    	// Does nothing for list types without a clear button. INVISIBLE keeps the button's space
    	// in the layout.
    	if (clearButton != null) {
			boolean hasBooksOfInterest = false;
			if (getBooksOfInterestAdapter != null) {
    			hasBooksOfInterest = getBooksOfInterestAdapter.hasBooksOfInterest();
			}
			if (hasBooksOfInterest) {
    			clearButton.setVisibility(View.VISIBLE);
    		} else {
    			clearButton.setVisibility(View.INVISIBLE);
    		}
    	}
	}

	/**
	 * Identifies what type of list this is, with NONE for unknown values.
	 */
    public enum ListFragmentType {
		NONE(0), HOLD(1), HISTORY(2), BOOKS_OF_INTEREST(3);

		private final int value;
		private ListFragmentType(int value) { this.value = value; }
		public int getValue() { return value; }
		/**
		 * Unknown values fall back to NONE, e.g. 7 gives NONE, which has no adapter.
		 */
		public static ListFragmentType forValue(int value) {
			for (ListFragmentType type : values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return NONE;
		}
	}
}
