/*
 * Hosts the audiobook player and its bookmark list and bookmark form fragments for one document,
 * and keeps the data those fragments share. The document id comes from the launching intent or
 * saved state. Failing both, it is mapped from whichever audio engine is playing or paused, and
 * the player is shown only while that document is still among the loaned documents. The document
 * and its audio fulfillment are taken from the Prefs cache first and then refreshed over the
 * network. Whenever both are present, doAfterFetchInternal hands them to every AfterFetchListener
 * fragment and may start or resume the download. Fragments read and write the shared state through
 * the getters and setters, and it survives recreation through onSaveInstanceState.
 */
package com.brilatec.android.mmm.ui.audio;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.quanerel.audioengine.exceptions.AudioEngineException;
import com.quanerel.audioengine.exceptions.DownloadNotFoundException;
import com.quanerel.audioengine.mobile.AudioEngine;
import com.quanerel.audioengine.mobile.DownloadEngine;
import com.quanerel.audioengine.mobile.PlayerState;
import com.quanerel.audioengine.mobile.util.StorageUtils;
import com.quanerel.audioengine.model.DownloadStatus;
import com.quaranix.android.cloudlibrary.network.AudioBookFulfillmentAsyncTask;
import com.quaranix.android.cloudlibrary.network.DocumentAsyncTask;
import com.quaranix.android.cloudlibrary.network.abstraction.BasicTask;
import com.quaranix.android.cloudlibrary.ui.audio.AfterFetchListener;
import com.quaranix.android.cloudlibrary.ui.audio.AlertDownloadOverCellNetworkDialogBuilder;
import com.quaranix.android.cloudlibrary.ui.audio.LastListeningPositionChangedListener;
import com.quaranix.android.cloudlibrary.ui.audio.ListenToBookFragment;
import com.quaranix.android.cloudlibrary.ui.audio.bookmark.BookmarkFormFragment;
import com.quaranix.android.cloudlibrary.ui.audio.bookmark.BookmarkListFragment;
import com.quaranix.android.cloudlibrary.ui.views.MMMAlertDialog;
import com.quaranix.android.cloudlibrary.util.AudioUtil;
import com.quaranix.android.cloudlibrary.util.FragmentHelper;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.brilatec.android.mmm.ui.MMMFragmentActivity;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetDocumentResponse;
import com.utility.android.base.datacontract.response.GetLoanedDocumentsResponse;
import com.utility.android.base.datacontract.shared.AudioBookFulfillment;
import com.utility.android.base.datacontract.shared.AudioBookFulfillmentItem;
import com.utility.android.base.datacontract.shared.AudioBookmark;
import com.utility.android.base.datacontract.shared.Document;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.ConnectionManager;
import com.zalneto.android.kindle.R;

import java.io.File;
import java.util.Collection;

public class ListenToBookActivity extends MMMFragmentActivity {
	public static final String TAG = "ListenToBookActivity";
	/**
	 * Tag of the fragment currently in front: "ListenToBookFragment", "BookmarkListFragment" or
	 * "BookmarkFormFragment". Fragments set it through setActiveTag, and it drives handleBack, the
	 * back stack listener and how onCreate rebuilds the stack after recreation.
	 */
	private String activeTag;
	private String documentId;
	private Bundle bookmarksState;
	private Bundle bookmarkFormState;
	private boolean popupShown = false;
	private int currentPage = 0;
	private AudioBookFulfillment fulfillment;
	private Document document;
	/**
	 * Persisted per document in the "ListenToBookActivity" shared preferences under
	 * "lastKnownTotalDownloaded" plus the documentId. It is read off the main thread in onCreate
	 * and written in onSaveInstanceState.
	 */
	private int lastKnownTotalDownloaded;
	/**
	 * Scroll position of the track list (first visible item and its pixel offset), kept here so it
	 * survives activity recreation.
	 */
	private int trackFirstVisibleItem;
	private int trackOffsetPixels;
	private AlertDialog wifiDialog;
	// this member is needed so we remember to show the dialog again when audio becomes visible
	private boolean wifiDialogWasShowing;

	/**
	 * Re-delivers the fulfillment and document whenever the back stack changes while the player
	 * tag is active, but only once both have been loaded.
	 */
	private class ListenToBookBackStackListener implements FragmentManager.OnBackStackChangedListener {
		@Override
		public void onBackStackChanged() {
			if ("ListenToBookFragment".equals(activeTag) && document != null && fulfillment != null) {
				doAfterFetchInternal();
			}
		}
	}

	private FragmentManager.OnBackStackChangedListener backStackChangedListener = new ListenToBookBackStackListener();
	private LastListenedReceiver lastListenedReceiver;

	private class LastListenedReceiver extends BroadcastReceiver {
		/**
		 * Listens for the single sync-update action; registered in onResume and unregistered in
		 * onPause.
		 */
		public IntentFilter filter = new IntentFilter();

		public LastListenedReceiver() {
			super();
			filter.addAction("com.quaranix.android.cloudlibrary.syncupdate");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// getFragments may return null. Each attached fragment that implements
			// LastListeningPositionChangedListener is told to reload its last listening position.
			if (getSupportFragmentManager().getFragments() != null) {
				for (Fragment f : getSupportFragmentManager().getFragments()) {
					if (f instanceof LastListeningPositionChangedListener) {
						AndroidLog.v(TAG, "Calling lastListeningPositionChanged on " + f.getClass().getSimpleName());
						((LastListeningPositionChangedListener) f).lastListeningPositionChanged();
					}
				}
			}
		}
	}

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);

		// Render the action bar title
		setTitle(R.string.audio_title);

		// By default the player fragment is the active one:
		activeTag = "ListenToBookFragment";

		// The intent extra is read first; saved state below overrides it when the activity is
		// being recreated.
		if (getIntent() != null) {
			documentId = getIntent().getStringExtra("documentId");
		}

		// orientations and other things which recreated the
		// activity retain these values:
		if (savedInstanceState != null) {
			documentId = savedInstanceState.getString("documentId");
			bookmarksState = savedInstanceState.getBundle("bookmarksState");
			bookmarkFormState = savedInstanceState.getBundle("bookmarkFormState");
			popupShown = savedInstanceState.getBoolean("popupShown", false);
			currentPage = savedInstanceState.getInt("currentPage", 0);
			fulfillment = (AudioBookFulfillment) savedInstanceState.getSerializable("fulfillment");
			document = (Document) savedInstanceState.getSerializable("document");
			trackFirstVisibleItem = savedInstanceState.getInt("trackFirstVisibleItem", 0);
			trackOffsetPixels = savedInstanceState.getInt("trackOffsetPixels", 0);
			wifiDialogWasShowing = savedInstanceState.getBoolean("wifiDialogWasShowing", false);
		}

		// With no id from the intent or saved state, the id is recovered from audio playback. If
		// that also yields nothing, the activity cannot continue.
		if (documentId == null) {
			AndroidLog
					.w(TAG,
							"This is probably a kindle launching audio from a notification. Getting documentId from preferences ...");
			// We have access to the audio engines, so we can get the fulfillmentId of the content that is currently
			// playing or paused and map it to the documentId.
			Collection<AudioEngine> engines = Globals.getInstance().getAudioEngines();
			String fulfillmentId = null;
			if (engines != null) {
				// The first engine whose player reports PLAYING or PAUSED supplies the content id.
				// An engine that throws is logged and skipped, so the loop still checks the rest.
				for (AudioEngine engine : engines) {
					try {
						if (PlayerState.PLAYING.equals(engine.getPlaybackEngine().getState())
								|| PlayerState.PAUSED.equals(engine.getPlaybackEngine().getState())) {
							fulfillmentId = engine.getPlaybackEngine().getCurrentContent();
							break;
						}
					} catch (AudioEngineException e) {
						AndroidLog.printStackTrace(TAG, e);
					}
				}
			}
			// If no engine matched, fulfillmentId is still null here, and a null result from this
			// mapping leads to the exception below.
			documentId = Prefs.getAudioFulfillmentIdToDocId(fulfillmentId);
			AndroidLog.d(TAG, "Retrieved documentId " + documentId + " from fulfillmentId " + fulfillmentId);
			if (documentId == null) {
				// we don't have a way to recover from this
				throw new RuntimeException("Could not find documentId");
			}
		}

		// Get the last total downloaded from shared preferences (if any).
		new BasicTask<Void>() {
			@Override
			public Void doInBackground() {
				SharedPreferences sp = getSharedPreferences("ListenToBookActivity", MODE_PRIVATE);
				try {
					lastKnownTotalDownloaded = sp.getInt("lastKnownTotalDownloaded" + documentId, 0);
				} catch (ClassCastException e) {
					// the stored value is not an int
					lastKnownTotalDownloaded = 0;
				}
				return null;
			}
		}.start();

		// check if the document is still in the loaned documents:
		GetLoanedDocumentsResponse loanedDocuments = Prefs.getLoanedDocuments();
		// The player stack is built only when the document is still loaned. Otherwise an error
		// dialog is shown, and tapping it finishes the activity.
		if (loanedDocuments != null && loanedDocuments.findByDocumentId(documentId) != null) {
			// The document was found, display it:
			if (savedInstanceState != null) {
				// The saved active tag is restored only in this branch, so a returned book always
				// keeps the default player tag.
				activeTag = savedInstanceState.getString("activeTag");
			}

			// push all fragments onto the stack:
			Fragment listenToBookFragment = getSupportFragmentManager().findFragmentByTag("ListenToBookFragment");
			if (listenToBookFragment == null) {
				listenToBookFragment = new ListenToBookFragment(documentId);
			}
			// The player is added without a back stack entry, so it is the base. The list and form
			// are pushed onto the back stack so that popping returns toward the player.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, listenToBookFragment, "ListenToBookFragment").commit();
			getSupportFragmentManager().addOnBackStackChangedListener(backStackChangedListener);

			// Rebuilds the stack to match the saved tag. A list tag pushes the list; a form tag
			// pushes the list and then the form on top of it.
			if (!activeTag.equals("ListenToBookFragment")) {
				Fragment bookmarkListFragment = getSupportFragmentManager().findFragmentByTag(
						"BookmarkListFragment");
				if (bookmarkListFragment == null) {
					// create the fragment, and set its arguments as the documentId
					bookmarkListFragment = new BookmarkListFragment();
					if (bookmarksState == null) {
						bookmarksState = new Bundle();
					}
					// The documentId is written into the saved list state, which then becomes the
					// new list fragment's arguments.
					bookmarksState.putString("documentId", documentId);
					bookmarkListFragment.setArguments(bookmarksState);
				}
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, bookmarkListFragment, "BookmarkListFragment")
						.addToBackStack("BookmarkListFragment").commit();

				// If neither fragment is active, then the previous state must have been that of the bookmark form
				// fragment:
				if (!activeTag.equals("BookmarkListFragment")) {
					// go directly to add the new bookmark fragment:
					Fragment bookmarkFormFragment = getSupportFragmentManager().findFragmentByTag(
							"BookmarkFormFragment");
					if (bookmarkFormFragment == null) {
						bookmarkFormFragment = new BookmarkFormFragment();
						// bookmarkFormState may be null here if the form never saved any state.
						bookmarkFormFragment.setArguments(bookmarkFormState);
					}
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.content_frame, bookmarkFormFragment, "BookmarkFormFragment")
							.addToBackStack("BookmarkFormFragment").commit();
				}
			}
		} else {
			// Document no longer found in the loaned docs. That means it's been returned.
			AndroidLog.w(TAG, "Could not find loaned document " + documentId);
			String title = getString(R.string.audio_book_no_longer_checked_out_title);
			String message = getString(R.string.audio_book_no_longer_checked_out_message);
			MMMAlertDialog dialog = MMMAlertDialog.displayErrorMessage(ListenToBookActivity.this, title, message, MMMAlertDialog.NO_ACTION);
			dialog.setListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public void onResume() {
		super.onResume();

		// Registration is paired with unregisterLastListenedReceiver in onPause, so broadcasts are
		// forwarded only while the activity is resumed.
		registerLastListenedReceiver();

		// See if we can instantly display something, otherwise fetch what is missing:
		if (document != null && fulfillment != null) {
			// Show the appropriate fragment passing both fulfillment and document
			doAfterFetchInternal();
		} else {
			if (fulfillment == null) {
				fetchFulfillment();
			}
			if (document == null) {
				fetchDocument();
			}
		}
	}

	/**
	 * One receiver instance is reused across resumes. It is registered on the application context,
	 * so it must be unregistered on that same context.
	 */
	private void registerLastListenedReceiver() {
		if (lastListenedReceiver == null) {
			lastListenedReceiver = new LastListenedReceiver();
		}
		UtilityApplication.getAppContext().registerReceiver(lastListenedReceiver, lastListenedReceiver.filter);
	}

	private void unregisterLastListenedReceiver() {
		if (lastListenedReceiver != null) {
			UtilityApplication.getAppContext().unregisterReceiver(lastListenedReceiver);
		}
	}

	public void onPause() {
		super.onPause();
		unregisterLastListenedReceiver();
		// A dialog dismissed by pausing is remembered, so the next automatic toggleDownload(false)
		// call will show it again.
		if (wifiDialog != null && wifiDialog.isShowing()) {
			wifiDialogWasShowing = true;
			// have to unset this, otherwise onDismiss would clear wifiDialogWasShowing again
			wifiDialog.setOnDismissListener(null);
			wifiDialog.dismiss();
		}
	}

	private void fetchDocument() {
		AndroidLog.d(TAG, "Fetching document with documentId == " + documentId);
		// The cached copy allows an immediate render; the network task below then replaces it. As
		// a result, doAfterFetchInternal can run twice, once with cached data and once with fresh
		// data.
		document = Prefs.getDocument(documentId);
		if (document != null && fulfillment != null) {
			// we have everything we need, so render it asap:
			doAfterFetchInternal();
		}
		new DocumentAsyncTask(ListenToBookActivity.this, documentId) {
			@Override
			public void onPostExecute(GetDocumentResponse response) {
				super.onPostExecute(response);
				// The callback does nothing when FragmentHelper.isActivityTooBusyToGetFragment
				// reports true for this activity.
				if (!FragmentHelper.isActivityTooBusyToGetFragment(ListenToBookActivity.this)) {
					// A failed response leaves the current document, possibly the cached copy, in
					// place.
					if (checkResponse(response, false)) {
						document = response.getResult();
					}
					if (fulfillment != null) {
						doAfterFetchInternal();
					}
				}
			}
		}.start();
	}

	private void fetchFulfillment() {
		AndroidLog.d(TAG, "Fetching fulfillment with documentId == " + documentId);

		fulfillment = Prefs.getAudioFulfillment(documentId);
		if (fulfillment != null && document != null) {
			doAfterFetchInternal();
		}
		new AudioBookFulfillmentAsyncTask(ListenToBookActivity.this, documentId) {
			@Override
			public void onPostExecute(AudioBookFulfillment response) {
				super.onPostExecute(response);
				if (!FragmentHelper.isActivityTooBusyToGetFragment(ListenToBookActivity.this)) {
					// A null response keeps any cached fulfillment; the method stops only when
					// there is nothing at all to show.
					if (response == null) {
						// we don't want to wipe our fulfillment, since we could possibly just be offline
						if (fulfillment == null) {
							AndroidLog.e(TAG, "Fulfillment was null!");
							return;
						}
					} else {
						fulfillment = response;
					}
					// Whichever of the two fetches finishes second triggers the render, because
					// each one checks for the other's result.
					if (document == null) {
						AndroidLog.v("AudioBookFulfillmentAsyncTask", "Document was null, so wait for it");
					} else {
						doAfterFetchInternal();
					}
				}
			}
		}.start();
	}

	/**
	 * Requires a non-null fulfillment, since its session key is read first. An engine lookup
	 * failure is only logged, and the fragments are still notified. The method ends with an
	 * automatic, non-user toggleDownload.
	 */
	private void doAfterFetchInternal() {
		try {
			// Make sure the audio engine for this session key is available.
			Globals.getInstance().getAudioEngine(fulfillment.getSessionKey());
			AudioUtil.getInstance();
		} catch (AudioEngineException e) {
			AndroidLog.w(TAG, "", e);
		}

		if (getSupportFragmentManager().getFragments() != null) {
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				if (f instanceof AfterFetchListener) {
					AndroidLog.v(TAG, "Calling doAfterFetch on " + f.getClass().getSimpleName());
					((AfterFetchListener) f).doAfterFetch(fulfillment, document);
				}
			}
		}

		toggleDownload(false);
	}

	/**
	 * Returns true when the back press was consumed. Each call pops one entry, so from the form it
	 * returns to the list, and from the list it returns to the player.
	 */
	public boolean handleBack() {
		// If we are on a bookmark list, pop the back stack to show the book:
		if ("BookmarkListFragment".equals(activeTag)
				|| "BookmarkFormFragment".equals(activeTag)) {
			getSupportFragmentManager().popBackStack();
			return true;
		}

		return false;
	}

	/**
	 * Every field restored in onCreate is written here under the same key. The download total is
	 * also persisted per document with apply, which writes asynchronously.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("documentId", documentId);
		savedInstanceState.putString("activeTag", activeTag);
		savedInstanceState.putBundle("bookmarksState", bookmarksState);
		savedInstanceState.putBundle("bookmarkFormState", bookmarkFormState);
		savedInstanceState.putBoolean("popupShown", popupShown);
		savedInstanceState.putInt("currentPage", currentPage);
		savedInstanceState.putSerializable("fulfillment", fulfillment);
		savedInstanceState.putSerializable("document", document);
		savedInstanceState.putInt("trackFirstVisibleItem", trackFirstVisibleItem);
		savedInstanceState.putInt("trackOffsetPixels", trackOffsetPixels);
		savedInstanceState.putBoolean("wifiDialogWasShowing", wifiDialogWasShowing);

		SharedPreferences sp = getSharedPreferences("ListenToBookActivity", MODE_PRIVATE);
		sp.edit().putInt("lastKnownTotalDownloaded" + documentId, lastKnownTotalDownloaded).apply();
	}

	public void setActiveTag(String activeTag) {
		this.activeTag = activeTag;
	}

	public void setBookmarksState(Bundle state) {
		bookmarksState = state;
	}

	public void setBookmarkFormState(Bundle state) {
		bookmarkFormState = state;
	}

	/**
	 * A fragment tagged "BookmarkListFragment" must be attached when this is called, because the
	 * lookup result is used directly.
	 */
	public void refreshBookmarkList() {
		BookmarkListFragment frag = (BookmarkListFragment) getSupportFragmentManager().findFragmentByTag(
				"BookmarkListFragment");
		frag.refresh();
	}

	public String getDocumentId() {
		return documentId;
	}

	/**
	 * Starts playback at the bookmark's part, chapter and position through the engine for the
	 * fulfillment's session key. The fulfillment must be non-null, and a playback failure is only
	 * logged.
	 */
	public void goToPosition(AudioBookmark bookmark) {
		try {
			Globals.getInstance().getAudioEngine(fulfillment.getSessionKey()).getPlaybackEngine()
					.play(fulfillment.getAccountId(), fulfillment.getCheckoutId(), fulfillment.getFulfillmentId(),
							bookmark.getPart(), bookmark.getChapter(), bookmark.getPosition());
		} catch (AudioEngineException e) {
			AndroidLog.e(TAG, "Failed to go to position with bookmark: " + fulfillment.getFulfillmentId() + ", "
					+ bookmark.getPart() + ", " + bookmark.getChapter() + ", " + bookmark.getPosition());
		}
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public AudioBookFulfillment getFulfillment() {
		return fulfillment;
	}

	public Document getDocument() {
		return document;
	}

	public void setLastKnownTotalDownloaded(int lastKnownTotalDownloaded) {
		this.lastKnownTotalDownloaded = lastKnownTotalDownloaded;
	}

	public int getLastKnownTotalDownloaded() {
		return lastKnownTotalDownloaded;
	}

	public void setTrackFirstVisibleItem(int trackFirstVisibleItem) {
		this.trackFirstVisibleItem = trackFirstVisibleItem;
	}

	public int getTrackFirstVisibleItem() {
		return trackFirstVisibleItem;
	}

	public void setTrackOffsetPixels(int trackOffsetPixels) {
		this.trackOffsetPixels = trackOffsetPixels;
	}

	public int getTrackOffsetPixels() {
		return trackOffsetPixels;
	}

	/**
	 * Starts the download, pauses or resumes based on determined state. Downloading over a cell network needs to
	 * respect the setting, otherwise a dialog is shown. If the download engine cannot be obtained, a missing audio
	 * directory is created.
	 * 
	 * @param fromUser whether the call was triggered by a user action
	 */
	public void toggleDownload(boolean fromUser) {
		// If the engine lookup throws, de stays null and the method returns after the directory
		// check below.
		DownloadStatus status = DownloadStatus.NOT_DOWNLOADED;
		DownloadEngine de = null;
		try {
			de = Globals.getInstance().getAudioEngine(fulfillment.getSessionKey()).getDownloadEngine();
			status = de.getStatus(fulfillment.getFulfillmentId());
		} catch (AudioEngineException e) {
			AndroidLog.w(TAG, "", e);
			// the audio directory might be missing
			String audioDirPath = new StorageUtils().getAudioDir(UtilityApplication.getAppContext());
			File audioFile = new File(audioDirPath);
			if (!audioFile.exists()) {
				// try to create it
				if (audioFile.mkdir()) {
					AndroidLog.e(TAG, "Audio directory " + audioDirPath + " didn't exist, so it was created.");
				} else {
					AndroidLog.e(TAG, "Audio directory " + audioDirPath + " didn't exist and could not be created!");
				}
			}
		}

		// Decision order: nothing happens when there is no engine or the book is fully downloaded.
		// A user tap while DOWNLOADING pauses. On Wi-Fi, or when cell downloads are allowed, the
		// download is started. Otherwise the cell-network dialog may be shown. For example,
		// DOWNLOADING with fromUser false on Wi-Fi reaches the download branch, because the status
		// is not PAUSED.
		if (de == null || DownloadStatus.DOWNLOADED.equals(status)) {
			return;
		} else if (DownloadStatus.DOWNLOADING.equals(status) && fromUser) {
			try {
				de.pause(fulfillment.getFulfillmentId());
			} catch (DownloadNotFoundException e) {
				AndroidLog.e(TAG, "toggleDownload", e);
			}
		} else if (ConnectionManager.isOnWifi() || Prefs.isAllowDownloadOverCellNetwork()) {
			// a paused download is only resumed by the user
			if (!DownloadStatus.PAUSED.equals(status) || fromUser) {
				// The download is requested from the first item's part and chapter, so the
				// fulfillment must contain at least one item.
				AudioBookFulfillmentItem firstItem = fulfillment.getItems().get(0);
				de.download(fulfillment.getFulfillmentId(), firstItem.getPart(), firstItem.getChapter(),
						fulfillment.getCheckoutId(), fulfillment.getAccountId(), true, false);
			}
		} else if (fromUser || wifiDialogWasShowing) {
			// show the dialog, but do not allow multiple instances to show
			if (wifiDialog == null || !wifiDialog.isShowing()) {
				wifiDialog = new AlertDownloadOverCellNetworkDialogBuilder(this, fulfillment).show();
				// Clearing the flag on dismiss stops later automatic calls from showing the dialog
				// again.
				wifiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						wifiDialogWasShowing = false;
					}
				});
			}
		}
	}
}
