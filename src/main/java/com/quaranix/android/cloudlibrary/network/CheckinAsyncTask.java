/*
 * Returns a loaned document once the user confirms in a dialog, then refreshes local state and
 * fetches the catalog document again. onPreExecute shows the dialog, whose buttons set two
 * volatile flags that doInBackground polls. After confirmation the task finds the matching loan,
 * handles audiobook playback, notifications and downloads, clears reading progress, returns the
 * loan, and refreshes the reading list and presentation cache. Null comes back on cancel, a
 * missing loan, a playing audiobook, a failed response or an exception.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.quanerel.audioengine.exceptions.DownloadNotFoundException;
import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.ui.dialog.CheckinDialog;
import com.quaranix.android.cloudlibrary.ui.dialog.DocumentRatingDialog;
import com.quaranix.android.cloudlibrary.ui.views.MMMAlertDialog;
import com.quaranix.android.cloudlibrary.util.AudioUtil;
import com.quaranix.android.cloudlibrary.util.BookMaintenance;
import com.quaranix.android.cloudlibrary.util.ContentTypeHelper;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.cache.CacheManager;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GenericResponse;
import com.utility.android.base.datacontract.response.GetDocumentResponse;
import com.utility.android.base.datacontract.response.GetLoanedDocumentsResponse;
import com.utility.android.base.datacontract.shared.AudioBookFulfillment;
import com.utility.android.base.datacontract.shared.LoanedDocument;
import com.utility.android.base.logging.AndroidLog;
import com.zalneto.android.kindle.R;

import java.io.IOException;

/**
 * Checks in the loaned document.
 * 
 */
@SuppressWarnings("nls")
public class CheckinAsyncTask extends WebResponseAsyncTask<GetDocumentResponse> {
	private String documentId;
	private static final String TAG = "CheckinAsyncTask";
	/**
	 * Written by the dialog's button listeners on the UI thread and read by the polling loop on
	 * the worker thread, so both flags are volatile.
	 */
	private volatile boolean confirmed = false;
	private volatile boolean cancelled = false;

	public CheckinAsyncTask(final Context context, final String value) {
		super(context);
		this.documentId = value;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();

		// The worker only gets past its wait once a dialog button sets a flag, so the context must
		// be a FragmentActivity for the check-in to proceed.
		if (_context instanceof FragmentActivity) {
			DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					confirmed = true;
				}
			};

			DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					cancelled = true;
				}
			};

			final CheckinDialog dialog = new CheckinDialog(yesListener,
					noListener);
			// The document ID doubles as the dialog's fragment tag.
			dialog.show(((FragmentActivity) _context)
					.getSupportFragmentManager(), documentId);
		}
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected GetDocumentResponse doInBackground() {
		GetDocumentResponse webResponse = null;
		try {
			// wait for the user to confirm or cancel
			while (!confirmed && !cancelled) {
				try {
					// Polls every 500 ms; an interrupt is logged and the loop keeps waiting.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					AndroidLog.printStackTrace(getTag(), e);
				}
			}

			if (cancelled) {
				return null;
			}

			String returnDocumentId = "";

			final GetLoanedDocumentsResponse loanedResponse = CloudApi
					.getLoanedDocuments(Globals.getInstance().getToken());
			GenericResponse returnLoanedDocumentResponse = null;
			LoanedDocument loanDocToReturn = null;

			// The ID given may match either the loan's catalog ID or its loaned document ID. The
			// first loan matching either one wins, and its loaned document ID is what gets sent
			// back to the server.
			for (final LoanedDocument document : loanedResponse.getResult()) {
				if (document.getCatalogDocumentID().equals(documentId)
						|| document.getDocument().getDocumentID()
								.equals(documentId)) {
					AndroidLog.i(TAG,
							"Catalog Document Id: "
									+ document.getCatalogDocumentID());
					AndroidLog.i(TAG, "Loaned Document Id: "
							+ document.getDocument().getDocumentID());
					AndroidLog.i(TAG, "Master Document Id: "
							+ document.getDocument().getDocumentMasterID());
					returnDocumentId = document.getDocument().getDocumentID();
					loanDocToReturn = document;
					break;
				}
			}

			if (loanDocToReturn == null) {
				// the document is no longer among the user's loans
				String title = _context
						.getString(R.string.checkin_doc_not_found_title);
				String msg = _context
						.getString(R.string.checkin_doc_not_found_message);

				MMMAlertDialog.displayErrorMessage(_context, title, msg, MMMAlertDialog.NO_ACTION);

				return null;
			}

			if (ContentTypeHelper.isAudiobook(loanDocToReturn.getDocument())) {
				final AudioBookFulfillment audioFulfillment = Prefs
						.getAudioFulfillment(documentId);
				// The audio checks run only when a fulfillment was saved under this ID; without
				// one, no playback check or download cancel happens here.
				if (audioFulfillment != null) {
					// If the audiobook is currently playing, don't check in
					if (Globals.getInstance().isAudioPlaying(
							audioFulfillment.getSessionKey(),
							audioFulfillment.getFulfillmentId())) {
						String title = _context
								.getString(R.string.checkin_audio_currently_playing_title);
						String msg = _context
								.getString(R.string.checkin_audio_currently_playing_message);

						MMMAlertDialog.displayErrorMessage(_context, title,
								msg, MMMAlertDialog.NO_ACTION);

						return null;
					}

					// if a notification has been posted for this audiobook's
					// download, cancel it immediately
					AudioUtil.getNotificationManager().cancel(
							documentId.hashCode());
					// The playback notification is cancelled too, whichever audiobook it belongs
					// to.
					AudioUtil.getNotificationManager().cancel(AudioUtil.PLAY_NOTIFICATION_ID);

					// if there is a download pending, cancel it
					try {
						Globals.getInstance()
								.getAudioEngine(
										audioFulfillment.getSessionKey())
								.getDownloadEngine()
								.cancel(audioFulfillment.getFulfillmentId());
					} catch (DownloadNotFoundException e) {
						// A DownloadNotFoundException from the cancel is only logged, so the
						// check-in carries on.
						AndroidLog
								.v(TAG,
										"Failed trying to cancel a downloading audiobook with documentId: "
												+ documentId
												+ " and fulfillmentId: "
												+ audioFulfillment
														.getFulfillmentId()
												+ ". This is usually OK");
					}
				}
			}

			// Reading progress is removed and the optional rating dialog shown before the return
			// request, so both happen even if the server then rejects the return.
			if (!returnDocumentId.isEmpty()) {
				Prefs.removeBookReadingProgress(returnDocumentId);

				// if the user is supposed to rate the book on check in, show a
				// book rating popup
				if (Prefs.isShowRatingAfterCheckin()) {
					DocumentRatingDialog dialog = new DocumentRatingDialog();
					// The rating dialog is keyed by the catalog ID rather than the loaned document
					// ID.
					dialog.show(((FragmentActivity) _context)
							.getSupportFragmentManager(), loanDocToReturn
							.getCatalogDocumentID());
				}

				returnLoanedDocumentResponse = CloudApi.returnLoanedDocument(
						Globals.getInstance().getToken(), returnDocumentId);
			}

			// The reading list and presentation cache are refreshed before either response is
			// checked, so this local work happens even when the return failed.
			BookMaintenance.updateReadingList();
			CacheManager.clearCache("PRESENTATION_CACHE");
			webResponse = CloudApi.getDocument(Globals.getInstance().getToken(),
					loanDocToReturn.getCatalogDocumentID());

			// The audio cleanup below runs only when both responses pass, so a failed return
			// leaves the audiobook files in place.
			if (returnLoanedDocumentResponse == null
					|| !checkResponse(returnLoanedDocumentResponse, true)
					|| webResponse == null || !checkResponse(webResponse, true)) {
				return null;
			}

			if (ContentTypeHelper.isAudiobook(webResponse.getResult())) {
				// Looked up by the loaned document ID here, while the earlier lookup used the ID
				// the task was built with; the two differ when a catalog ID was passed in.
				final AudioBookFulfillment audioFulfillment = Prefs
						.getAudioFulfillment(loanDocToReturn.getDocument()
								.getDocumentID());

				if (audioFulfillment != null) {
					final String fulfillmentId = audioFulfillment
							.getFulfillmentId();
					// if the audiobook is playing, stop it
					if (ContentTypeHelper.isAudiobook(loanDocToReturn
							.getDocument())) {
						// Playback is stopped only if this fulfillment is the one playing; the
						// files are deleted below either way.
						if (Globals.getInstance().isAudioPlaying(
								audioFulfillment.getSessionKey(),
								fulfillmentId)) {
							Globals.getInstance()
									.getAudioEngine(
											audioFulfillment.getSessionKey())
									.getPlaybackEngine().stop();
						}
					}

					// remove any audiobook files that might exist
					BookMaintenance.deleteAudiobook(audioFulfillment);
				}
			}

			return webResponse;
		} catch (final IOException e) {
			AndroidLog.printStackTrace(getTag(), e);
			dealWithNetworkTimeoutOrDisconnect(getWebServiceMode());
		} catch (final Exception e) {
			AndroidLog.printStackTrace(getTag(), e);
		}
		return null;
	}

	@Override
	protected int getWebServiceMode() {
		return OFFLINE_MODE_WEBSERVICE;
	}

}
