/*
 * Shows the user's book lists in a tabbed pager and can open a loaned book as soon as the view is
 * built. onViewCreated sets the pager's tab titles from online mode and library settings. It then
 * takes a document id from the parent fragment's arguments and looks it up in the stored loaned
 * documents. If the read-book preference is set, e-books go through readBook on a background
 * thread behind a progress dialog, and other content starts the audio activity. readBook checks
 * device activation, then either opens a file that is already downloaded or downloads an ACSM file
 * and fulfills it, retrying once when the error allows it.
 */
package com.quaranix.android.cloudlibrary.ui.mybooks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.astuetz.PagerSlidingTabStrip;
import com.quaranix.android.cloudlibrary.ui.documents.BaseDocumentChildFragment;
import com.quaranix.android.cloudlibrary.ui.documents.OnClosedListener;
import com.quaranix.android.cloudlibrary.ui.navigation.FragmentChangeActivity;
import com.quaranix.android.cloudlibrary.ui.usersettings.UserSettingsAboutFragment;
import com.quaranix.android.cloudlibrary.ui.usersettings.UserSettingsFragment;
import com.quaranix.android.cloudlibrary.ui.views.MMMAlertDialog;
import com.quaranix.android.cloudlibrary.util.BookMaintenance;
import com.quaranix.android.cloudlibrary.util.ContentTypeHelper;
import com.quaranix.android.cloudlibrary.util.FragmentHelper;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.quaranix.book.FulfillmentError;
import com.quaranix.book.ReadBook;
import com.brilatec.android.mmm.ui.audio.ListenToBookActivity;
import com.utility.android.base.datacontract.response.GetLibraryByResponseResult;
import com.utility.android.base.datacontract.response.GetLoanedDocumentsResponse;
import com.utility.android.base.datacontract.shared.LoanedDocument;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.ConnectionManager;
import com.zalneto.android.kindle.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * MyBooksFragment shows the user's books in a tabbed pager and opens a loaned
 * book when one was requested.
 */
public class MyBooksFragment extends BaseDocumentChildFragment {

	private static final String TAG = "MyBooksFragment";

	/**
	 * Loaned document found for documentId in onViewCreated; the background thread started there
	 * reads it.
	 */
	private LoanedDocument document;
	private int type;
	/**
	 * Set from saved state, the parent's arguments or readBook, and cleared when a document shown
	 * through showDocumentParent is closed; getLocalFile looks files up by this value.
	 */
	private String documentId;
	private ProgressDialog progress;

	/**
	 * Stores the id under the same "documentId" key that onSaveInstanceState writes.
	 */
	static MyBooksFragment getInstance(String _documentId) {
		final Bundle args = new Bundle();
		args.putString("documentId", _documentId);
		MyBooksFragment mb = getInstance();
		mb.setArguments(args);
		return mb;
	}

	static MyBooksFragment getInstance() {
		return new MyBooksFragment();
	}

	public static MyBooksFragment getInstance(int _type) {
		MyBooksFragment mb = new MyBooksFragment();
		final Bundle args = new Bundle();
		args.putInt("type", _type);
		mb.setArguments(args);
		return mb;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// State is written only when FragmentHelper reports the fragment free for updates;
		// otherwise even the superclass state is skipped.
		if (!FragmentHelper.IsFragmentTooBusyForUpdate(this)) {
			super.onSaveInstanceState(outState);
			outState.putInt("type", type);
			outState.putString("documentId", documentId);
			outState.putBoolean("readBook", false);
		}
	}

	private ViewPager pager;
	private PagerSlidingTabStrip tabs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Values restored here can be replaced by the parent's arguments in onViewCreated.
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
			documentId = savedInstanceState.getString("documentId");
		}

		// inflate the layout
		View v = inflater.inflate(R.layout.mybookstwo, container, false);
		tabs = (PagerSlidingTabStrip) v.findViewById(R.id.mybookstwo_currentlyreading_tabs);
		pager = (ViewPager) v.findViewById(R.id.mybookstwo_currentlyreading_pager);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Titles are computed before the adapter is built, so their count sets how many pages the
		// pager has.
		MyBooksPagerAdapter adapter = new MyBooksPagerAdapter(getChildFragmentManager(), calculateTitles());
		pager.setAdapter(adapter);

		// Offline there is only the Reading title, so the strip is hidden instead of being bound
		// to the pager.
		if (ConnectionManager.getInstance().isAppOnlineMode()) {
			setUpTabs();
		} else {
			tabs.setVisibility(View.GONE);
		}

		// When the parent has arguments, its "documentId" overrides any restored id; a missing key
		// yields null and clears it.
		if (this.getParentFragment().getArguments() != null) {
			documentId = this.getParentFragment().getArguments().getString("documentId");
		}

		if (documentId != null) {
			GetLoanedDocumentsResponse loanedDocuments = Prefs.getLoanedDocuments();
			if (loanedDocuments != null) {
				document = loanedDocuments.findByDocumentId(documentId);
				if (document != null) {

					// The read-book flag is one-shot: it is reset after the book is started, so a
					// later rebuild of the view does not reopen it.
					if (Prefs.isReadBook()) {
						if (ContentTypeHelper.isEbook(document.getDocument())) {
							this.showSpinner();
							// readBook runs off the UI thread because it may download and fulfill
							// the book; the spinner is then dismissed on the UI thread only if the
							// fragment still has an activity and is not too busy.
							Thread tr = new Thread() {
								public void run() {
									readBook(document);
									if (!FragmentHelper.IsFragmentTooBusyForUpdate(MyBooksFragment.this) && getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												removeSpinner();
											}
										});
									}
								}
							};
							tr.start();
						} else {
							// Non-e-book content goes straight to ListenToBookActivity by document
							// id, with no spinner.
							Intent i = new Intent(getActivity(), ListenToBookActivity.class);
							i.putExtra("documentId", document.getDocument().getDocumentID());
							startActivity(i);
						}
						Prefs.setReadBook(false);
					}
				}
			}
		}
	}

	/**
	 * Shows the books of interest tooltip while it is still enabled.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Prefs.isBooksOfInterestTooltipOn()) {
			showFirstTimeIntro();
		}
	}

	/**
	 * Does nothing when no dialog exists or it is already dismissed, so repeated calls from the
	 * thread, onPause and page changes are harmless.
	 */
	private void removeSpinner() {
		if (!FragmentHelper.IsFragmentTooBusyForUpdate(this)) {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		}
	}

	private void showSpinner() {
		if (!FragmentHelper.IsFragmentTooBusyForUpdate(this)) {
			// Each call builds a new dialog and drops the old reference; it cannot be cancelled,
			// so the user waits until readBook finishes.
			progress = new ProgressDialog(getActivity());
			progress.setTitle(getString(R.string.loading));
			progress.setMessage(getString(R.string.setting_up_book));
			progress.setCancelable(false);
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing on pause keeps the dialog from outliving the visible fragment.
		removeSpinner();
	}

	/**
	 * Sets up the tab strip for the pager.
	 */
	private void setUpTabs() {
		int tabbarPaddingInPixels = (int) getResources().getDimension(R.dimen.mybooks_tabbar_padding);
		tabs.setTabPaddingLeftRight(tabbarPaddingInPixels);
		BitmapDrawable bd = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.ic_books_of_interest_flag_empty);
		// Stays 0 when the flag drawable is null, so the minimum width is then padding alone.
		int imageWidth = 0;
		if (bd != null)
			imageWidth = bd.getBitmap().getWidth();
		// Minimum width is four paddings plus the flag image width; for example padding 10px and a
		// 24px image gives 64px.
		tabs.setMinimumTabWidth(tabbarPaddingInPixels + imageWidth + tabbarPaddingInPixels + tabbarPaddingInPixels + tabbarPaddingInPixels);
		int textSizeInPixels = (int) getResources().getDimension(R.dimen.mybooks_tabbar_textsize);
		tabs.setTextSize(textSizeInPixels);

		tabs.setViewPager(pager);

		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Changing pages dismisses any spinner still showing.
				removeSpinner();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Reading is always first; online adds Holds, History only when the library supports loan
	 * history, a page with an empty title, and Return. So online with history gives 5 titles,
	 * without it 4, and offline 1.
	 */
	private List<String> calculateTitles() {
		ArrayList<String> titles = new ArrayList<String>();
		titles.add(getActivity().getResources().getString(R.string.mybooks_tab_reading));

		if (ConnectionManager.getInstance().isAppOnlineMode()) {
			titles.add(getActivity().getResources().getString(R.string.mybooks_tab_holds));

			GetLibraryByResponseResult libraryInformation = Prefs.getLibraryInformation();
			if (libraryInformation != null && libraryInformation.isSupportsLoanHistory())
				titles.add(getActivity().getResources().getString(R.string.mybooks_tab_history));

			titles.add("");
			titles.add(getActivity().getResources().getString(R.string.mybooks_tab_return));
		}
		return titles;
	}

	/**
	 * Shows the document in the parent and forgets the document id once it is closed.
	 */
	public void showDocumentParent(final String _documentId) {

		getParent().showDocument(_documentId);
		// The listener forgets documentId after the document closes, but only while this fragment
		// is still added.
		getParent().addOnClosedListener(new OnClosedListener() {

			@Override
			public void onClosed() {
				if (MyBooksFragment.this.isAdded()) {
					documentId = null;
				}
			}
		});
	}

	/**
	 * Returns true when the device is already activated for the stored UUID or activation reports
	 * no error; otherwise it shows the error and returns false.
	 */
	private boolean checkDeviceActivation() {
		final boolean isActivatedForUUID = ReadBook.getInstance().isDeviceActivatedForUUID(Prefs.getUserActivationUUID());
		if (!isActivatedForUUID) {
			ReadBook.activateDevice();
			final FulfillmentError error = ReadBook.getError();
			if (null != error) {
				showFriendlyFulfillmentError(error);
				return false;
			}
		}
		return true;
	}

	public void readBook(LoanedDocument _doc) {
		// documentId is set first because getLocalFile looks the local file up by it.
		documentId = _doc.getDocument().getDocumentID();
		if (ContentTypeHelper.isEbook(_doc.getDocument())) {
			if (checkDeviceActivation()) {

				// ensure ReadBook bookID is set
				ReadBook.getInstance().setBookID(_doc.getCatalogDocumentID());

				File localFile = getLocalFile();
				// An existing local file means the book was already fulfilled, so it is opened
				// without downloading.
				if ((localFile != null) && localFile.exists()) {
					// book has already been fulfilled and downloaded, just display it
					if (!FragmentHelper.IsFragmentTooBusyForUpdate(this)) {
						ReadBook.readBook(this, _doc.getCatalogDocumentID(), _doc.getDocument().getDocumentID());
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									removeSpinner();
								}
							});
						}
					}
				} else {

					String acsmFileName;
					FulfillmentError error;

					// A null ACSM file name becomes a non-retryable ERROR shown to the user.
					acsmFileName = BookMaintenance.downloadACSMFile(_doc.getDocument().getDocumentID());
					if (null == acsmFileName) {
						error = FulfillmentError.create("This book could not be downloaded.  Please try again later.", FulfillmentError.Severity.ERROR, false);
					} else {
						error = ReadBook.fulfillACSM(this, _doc.getCatalogDocumentID(), _doc.getDocument().getDocumentID(), acsmFileName);

						// A second fulfillment is tried only when the first error permits a retry;
						// its result replaces the first error.
						if ((null != error) && error.isRetryAllowed()) {
							error = ReadBook.fulfillACSM(this, _doc.getCatalogDocumentID(), _doc.getDocument().getDocumentID(), acsmFileName);
						}
					}

					if (null != error) {
						showFriendlyFulfillmentError(error);
					}
				}
			}
		} else {
			// Audio content starts ListenToBookActivity with the document id instead of being
			// fulfilled.
			Intent i = new Intent(getActivity(), ListenToBookActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("documentId", documentId);
			startActivity(i);
		}
	}

	/**
	 * Returns null when no local name is stored or it cannot be parsed; a name that fails to parse
	 * is cleared, so later calls do not try it again.
	 */
	private File getLocalFile() {
		File result = null;
		String bookLocalFileName = ReadBook.getBookLocalFileName(documentId);

		if ((bookLocalFileName != null) && (bookLocalFileName.length() > 0)) {
			try {
				result = new File(Uri.parse(bookLocalFileName).getPath());
			} catch (Exception ex) {
				AndroidLog.w(TAG, String.format("Invalid local book filename: %s", bookLocalFileName), ex);
				ReadBook.setBookLocalFileName(documentId, null);
			}
		}

		return result;
	}

	/**
	 * Nothing is shown when the fragment has no activity. Activation errors get a click listener
	 * that closes the dialog and switches to user settings and then its About child.
	 */
	private void showFriendlyFulfillmentError(final FulfillmentError _error) {
		final Activity activity = getActivity();
		if (null != activity) {
			final MMMAlertDialog dialog = MMMAlertDialog.displayErrorMessage(activity, _error.getExplanationTitle(activity), _error.getExplanation(activity), MMMAlertDialog.NO_ACTION);
			if (_error.isActivationError()) {
				View.OnClickListener list = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismissAlert();
						((FragmentChangeActivity) getActivity()).switchContent(new UserSettingsFragment(), "UserSettingsFragment");
						((FragmentChangeActivity) getActivity()).switchContentToChild(new UserSettingsAboutFragment(), "UserSettingsAboutFragment");
					}

				};
				dialog.setListener(list);
			}
		}
	}

	/**
	 * Called by the child list fragments when their data changes, so the tab strip redraws its
	 * titles.
	 */
	public void notifyTabDataSetChanged() {
		tabs.notifyDataSetChanged();
	}

	/**
	 * Renders the appropriate overlay to explain what the "Books of Interest"
	 * feature is.
	 */
	private void showFirstTimeIntro() {

		final Dialog dialog;
		// Dismissing the tooltip by any route, whether an outside touch or a tap on its root view,
		// turns the preference off, so onResume stops showing it.
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.books_of_interest_tool_tip);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Prefs.setBooksOfInterestTooltipOn(false);
			}
		});
		View masterView = dialog.findViewById(R.id.books_of_interest_tool_tip_rl);
		masterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}

		});
		dialog.show();
	}

}
