/*
 * Wraps a native DRM reading SDK behind a lazily created singleton. Its single-thread executor
 * runs every SDK call in order, and per-book download state is kept in private shared preferences.
 * Public entry points wrap their work in a Runnable or Callable, submit it to that executor and
 * block on the Future, so callers wait while the SDK sees only one thread. Getting the instance
 * first initializes the native layer and then refreshes activation records. Fulfilling a license
 * file registers a listener that records the downloaded file's location or an error, and the book
 * is then opened in the reader activity if a location was stored.
 */
package com.quaranix.book;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.peldevo.dlreader.jni.RMActivationRecord;
import com.peldevo.dlreader.jni.RMBook;
import com.peldevo.dlreader.jni.RMSDK_JNI;
import com.quaranix.book.util.BasePrefs;
import com.quaranix.book.util.DRMProcessorClient;
import com.quaranix.book.util.DRMProcessorClientAdapter;
import com.quaranix.book.util.DRMProcessorClientListener;
import com.quaranix.book.util.PausableExecutor;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.util.BaseFragmentHelper;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.logging.Diagnostics;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public  class ReadBook {
	public static final String TAG = "ReadBook";

	/**
	 * Created on the first getInstance call; submit always goes through getInstance, so every task
	 * shares this object's executor.
	 */
	private static ReadBook instance = null;

	final String appName = "CloudLibrary";
	final String clientVersion = "1.0";
	final String clientOS = "AndroidOS";

	private PausableExecutor executor = null;

	/**
	 * Non-null only after the native SDK has been initialized on the executor thread;
	 * isRMSDKInitialized relies on exactly that.
	 */
	private RMSDK_JNI m_jni=null;
	public RMBook rmBook = null;
	private static String LOCAL_FILE_NAME = "localFileName";
	/**
	 * Static so the static activateDevice can store the most severe activation error; it is reset
	 * to null at the start of each activation.
	 */
	protected static AdobeError error = null;

	protected DisplayMetrics dm = null;
	protected String localBookId =null;

	/**
	 * Unbounded, so submissions never block; tasks wait here while the worker thread is busy or
	 * paused.
	 */
	private LinkedBlockingQueue<Runnable> queue;


	public ReadBook() {
		if (queue == null) {
			queue = new LinkedBlockingQueue<>();
		}
		if (executor == null) {
			// Single worker thread so all RMSDK calls run sequentially
			executor = new PausableExecutor(1, 1, 0L, TimeUnit.NANOSECONDS, queue);
		}

		dm = UtilityApplication.getAppContext().getResources()
				.getDisplayMetrics();
	}

	public static synchronized ReadBook getInstance() {
		if (instance == null) {
			// Assigned before the SDK setup below, so the submit calls those steps make reach this
			// same object through the reentrant synchronized getInstance instead of building
			// another.
			instance = new ReadBook();
			if (!instance.isRMSDKInitialized()) {
				instance.initializeRMSDK();
			}

			// Runs on first creation only, blocking until the executor has refreshed the
			// activation list.
			instance.updateActivationRecords();
		}

		return instance;
	}

	public int compareLocations( final String loc1,final String loc2) {

		// Stays -1 when either location is null or the task throws.
		int retVal = -1;
		if (loc1 != null && loc2 != null) {
			Callable<Integer> compareLocations = new Callable<Integer>() {
				@Override
				public Integer call() {
					return rmBook.compareLocations(loc1, loc2);
				}
			};

			Future<Integer> compareLocFuture = submit(compareLocations);
			try {
				// Blocks the caller until the worker thread has run the comparison.
				retVal = compareLocFuture.get();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		return retVal;
	}


	public  void setBookID(String bookID) {
		localBookId = bookID;
	}

	//---------------------------------------------------
	// Book isDownloaded preference
	//---------------------------------------------------

	public static final String SHARED_PREFERENCES_NAME = "readBookPreferences";

	/**
	 * Each book has its own preference file named by appending its ID, e.g. ID "42" reads
	 * "readBookPreferences42"; an ID never written yields false.
	 */
	public static boolean isDownloaded( final String bookID) {

		Context context = UtilityApplication.getAppContext();
		SharedPreferences bookPrefs = context.getSharedPreferences(
				SHARED_PREFERENCES_NAME + bookID, Context.MODE_PRIVATE);
		return bookPrefs.getBoolean("isDownloaded", false);
	}

	@SuppressLint("CommitPrefEdits")
	public static void setDownloaded( final String bookID, boolean isDownloaded) {

		Context context = UtilityApplication.getAppContext();
		SharedPreferences bookPrefs = context.getSharedPreferences(
				SHARED_PREFERENCES_NAME + bookID, Context.MODE_PRIVATE);
		// commit writes synchronously, so a later isDownloaded on any thread sees the value.
		bookPrefs.edit().putBoolean("isDownloaded", isDownloaded).commit();
	}

	//---------------------------------------------------
	// Book Local File Name preference
	//---------------------------------------------------

	@SuppressLint("CommitPrefEdits")
	public static void setBookLocalFileName( final String bookID,
			String location) {

		Context context = UtilityApplication.getAppContext();
		SharedPreferences bookPrefs = context.getSharedPreferences(
				SHARED_PREFERENCES_NAME + bookID, Context.MODE_PRIVATE);
		bookPrefs.edit().putString(LOCAL_FILE_NAME, location).commit();

	}

	/**
	 * Returns null when no location was stored, or after a failed fulfillment stored null.
	 */
	public static String getBookLocalFileName( final String bookID) {

		Context context = UtilityApplication.getAppContext();
		SharedPreferences bookPrefs = context.getSharedPreferences(
				SHARED_PREFERENCES_NAME + bookID, Context.MODE_PRIVATE);
		return bookPrefs.getString(LOCAL_FILE_NAME, null);
	}

	public static AdobeError getError() {
		return error;
	}

	/**
	 * Builds a multi-line report with one block per activation record and a blank line after each.
	 * A record whose user ID matches the stored activation UUID gets " ** active **"; otherwise a
	 * record with the stored provider gets " *". On any exception the text built so far is
	 * returned, possibly empty.
	 */
	public String getActivationInfo() {

		String info = "";
		try {
			List<RMActivationRecord> records = DRMProcessorClient.getInstance()
					.getActivations();
			if (records != null) {
				String currentProvider = BasePrefs.getAdobeProvider();
				String currentUUID = BasePrefs.getUserActivationUUID();
				String sep = System.getProperty("line.separator");
				for (RMActivationRecord record : records) {
					info += "Provider: " + record.getAuthProvider();

					if (currentUUID != null
							&& currentUUID.equals(record.getUserID())) {
						info += " ** active **";
					} else if (currentProvider != null
							&& currentProvider.equals(record.getAuthProvider())) {
						info += " *";
					}

					info += sep;
					info += "UserName: " + record.getUsername();
					info += sep;
					info += "DeviceId: " + record.getDeviceID();
					info += sep;
					info += "UserId: " + record.getUserID();
					info += sep;
					info += sep;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Ensures the SDK is set up, then blocks until the activation request has been issued on the
	 * worker thread; the outcome arrives through the listener and is read with getError.
	 */
	public static void activateDevice() {
		ReadBook.getInstance();
		error = null;

		Runnable startActivationRunnable = new Runnable() {
			@Override
			public void run() {

				DRMProcessorClientListener drmListener = new DRMProcessorClientAdapter() {
					@Override
					public void onActivationFinished(Set<String> errorMessages) {
						// Reduces the reported messages to the single most severe error, then
						// removes the listener so it handles only this activation.
						error = AdobeError.mostSevereError(errorMessages);
						Log.e(TAG, "Device activation error returned: "
								+ Arrays.toString(errorMessages.toArray()));

						DRMProcessorClient.getInstance().unregisterListener(
								this);
					}

				};
				DRMProcessorClient.getInstance().registerListener(drmListener);

				final String vendorId = BasePrefs.getAdobeVendorId();
				// The activation password is the first eight characters of the global session
				// token.
				final String password = Globals.getInstance().getToken()
						.substring(0, 8);
				final String authProvider = BasePrefs.getAdobeProvider();
				AndroidLog
						.i(TAG, "Activating device!");
				AndroidLog
						.i(TAG, "vendorId: " + vendorId);
				AndroidLog
						.i(TAG, "authProvider: " + authProvider);

				DRMProcessorClient.getInstance().activateDevice(vendorId,
						password, authProvider);
			}
		};

		try {
			Future<?> startActivation = submit(startActivationRunnable);
			startActivation.get();

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Blocks until the client has refreshed its activation records on the worker thread.
	 */
	public void updateActivationRecords() {
		Runnable updateActivationRunnable = new Runnable() {
			@Override
			public void run() {
				DRMProcessorClient.getInstance().updateActivationRecords();
			}
		};
		try {
			Future<?> updateActivation = submit(updateActivationRunnable);
			updateActivation.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

	}

	private boolean isRMSDKInitialized() {
		return m_jni != null;
	}

	/**
	 * Display metrics are refreshed first because the native SDK is constructed with them.
	 */
	public void initializeRMSDK() {
		dm = UtilityApplication.getAppContext().getResources()
				.getDisplayMetrics();

		if (!isRMSDKInitialized()) {
			Runnable initialization = new Runnable() {
				@Override
				public void run() {
					Diagnostics.IsOnUIThread("Initialize RMSDK on UI Thread (Shouldn't be)");
					// Checked again on the worker thread, so a second initialization queued before
					// the first one ran creates nothing.
					if (m_jni == null) {
						m_jni = new RMSDK_JNI(UtilityApplication
								.getAppContext(), dm);
						m_jni.initRMSDK(appName, clientVersion, clientOS,
								Locale.getDefault().getLanguage());
					}
				}
			};
			try {
				Future<?> initialized = submit(initialization);
				initialized.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Submits a Runnable to do work on the ReadBook executor. The task will be
	 * delayed if the ReadBook is paused.
	 */
	public static Future<?> submit(Runnable r) {
		return getInstance().executor.submit(r);
	}

	/**
	 * Submits a Callable to do work on the ReadBook executor. The task will be
	 * delayed if the ReadBook is paused.
	 */
	public static <T> Future<T> submit(Callable<T> c) {
		return getInstance().executor.submit(c);
	}

	/**
	 * Records the catalog and document IDs on the singleton, runs fulfillment of the license file
	 * on the worker thread and waits for it. Afterwards it deletes the license file, opens the
	 * reader when a local location was stored for the document, and returns the listener's error,
	 * null if it recorded none. Any exception, including one from the reader launch, becomes an
	 * error built from its message.
	 */
	public static FulfillmentError fulfillACSM( final Fragment fragment,
			final String catalogId, final String documentId, final String filename) {
		ReadBook.getInstance().setBookID(catalogId);
		ReadBook.getInstance().setDocumentId(documentId);
		final FulfillmentListener listener = new FulfillmentListener(
				documentId);

		Runnable fulfillACSM = new Runnable() {
			@Override
			public void run() {

				DRMProcessorClient.getInstance().registerListener(listener);
				DRMProcessorClient.getInstance().setDisplayError(true);
				AndroidLog.i(TAG, "documentId:"
						+ documentId);
				AndroidLog
						.i(TAG, "Fulfilling book with:");
				AndroidLog.i(TAG,
						"catalog doc id: " + catalogId);
				AndroidLog.i(TAG, "filename:"
						+ filename);

				String userId = BasePrefs.getUserActivationUUID();
				// Without a stored activation UUID, falls back to matching an existing activation
				// by library card and provider, which may still give null.
				if (userId == null) {
					userId = attemptToFindAdobeUserIdFromExistingActivations();
				}

				AndroidLog.i(TAG, "userId: " + userId);

				DRMProcessorClient.getInstance().fulfillItem(catalogId,
						filename, userId);
			}
		};
		try {
			Future<?> fulfillBook = submit(fulfillACSM);
			fulfillBook.get();

			File acsmFile = new File(filename);
			if (acsmFile.exists()) {
				boolean isDeleted = acsmFile.delete();
				if (isDeleted) {
					AndroidLog.d(TAG,
							"ACSM file deleted successfully");
				} else {
					AndroidLog.i(TAG,
							"ACSM could not be deleted");
				}
			}

			// Keyed by document ID, the same key the listener uses when it stores the fulfilled
			// file's URI.
			String localFileName = getBookLocalFileName(documentId);
			if (localFileName != null) {
				ReadBook.readBook(fragment, catalogId, documentId);
			} else {
				AndroidLog.w(TAG,
						"Could not get local book file for documentId "
								+ documentId);
			}
		} catch (Exception e) {
			AndroidLog.printStackTrace(TAG, e);
			return AdobeError.fromError(e.getMessage());
		}

		return listener.getError();
	}

	/**
	 * Returns the user ID of the first activation whose username equals the stored library card
	 * and whose provider equals the stored provider, or null if none matches or no list is
	 * returned.
	 */
	private static String attemptToFindAdobeUserIdFromExistingActivations() {
		List<RMActivationRecord> records = DRMProcessorClient.getInstance()
				.getActivations();
		if (records != null) {
			for (RMActivationRecord record : records) {
				if (record.getUsername().equals(
						BasePrefs.getUserLibraryCard())
						&& record.getAuthProvider().equals(
								BasePrefs.getAdobeProvider())) {
					return record.getUserID();
				}
			}
		}

		return null;
	}

	public boolean isDeviceActivatedForUUID( String uuid ) {
		// A null or empty UUID falls back to the username match, so a device activated under the
		// library card still counts.
		if (uuid == null || uuid.isEmpty()) {
			AndroidLog.w(TAG,
					"User's uuid is null or empty.  Checking activations with username");
			return attemptToFindAdobeUserIdFromExistingActivations() != null;
		} else {
			List<RMActivationRecord> records = DRMProcessorClient
					.getInstance().getActivations();
			if (records != null) {
				for (RMActivationRecord record : records) {

					// Exact, case-sensitive comparison of each record's user ID with the given
					// UUID.
					if (record.getUserID().equals(uuid)) {
						return true;
					}
				}
			}

			return false;
		}
	}

	/**
	 * Captures the outcome of one fulfillment for one document and writes the result into that
	 * document's preferences.
	 */
	private static class FulfillmentListener extends DRMProcessorClientAdapter {
		String documentId = null;
		FulfillmentError error = null;

		public FulfillmentListener(String documentId) {
			this.documentId = documentId;
		}

		@Override
		public void onFulfillmentFinished(Set<String> errors,
				Uri fulfilledFileUri) {
			// Cleared first so a repeated callback reflects only its own result.
			error = null;

			fulfillmentFinished(errors, fulfilledFileUri);

			DRMProcessorClient.getInstance().unregisterListener(this);
		}

		protected void fulfillmentFinished(Set<String> errors,
				Uri fulfilledFileUri) {

			// Any reported error wins: the most severe one is kept and the stored location is
			// cleared.
			if (!errors.isEmpty()) {
				error = AdobeError.mostSevereError(errors);
				Log
						.e(TAG, "Error fulfilling book: " + error);
				ReadBook.setBookLocalFileName(documentId, null);
			} else {

				String fulfilledFileTitle = fulfilledFileUri.getLastPathSegment();
				// Only a last path segment ending in ".epub" or ".pdf" is accepted; e.g.
				// "book.epub" is stored, "book.acsm" gives the invalid-type error, and a URI with
				// no segment gives the download-failed error.
				if (fulfilledFileTitle == null
						|| !(fulfilledFileTitle.endsWith(".epub") || fulfilledFileTitle.endsWith(".pdf"))) {
					if (fulfilledFileTitle == null) {
						error = FulfillmentError
								.create("File download failed.  Please try again",
										FulfillmentError.Severity.ERROR, false);
						Log
								.e(TAG, "Error fulfilling book: " + error);
						ReadBook.setBookLocalFileName(documentId, null);
					} else {
						error = FulfillmentError
								.create("Downloaded file type ("
										+ fulfilledFileTitle
										+ ") is invalid.  Please contact support",
										FulfillmentError.Severity.ERROR, false);

						Log
								.e(TAG, "Error fulfilling book: " + error);
						ReadBook.setBookLocalFileName(documentId, null);
					}
				} else {
					// Stores the full URI string, and marks the document downloaded only on this
					// success path.
					ReadBook.setBookLocalFileName(documentId, fulfilledFileUri
							.toString());
					ReadBook.setDownloaded(documentId, true);
				}
			}
		}

		public FulfillmentError getError() {
			return error;
		}

	}

	/**
	 * Reads the stored location for the document and starts the reader activity from the worker
	 * thread, waiting until that launch has run; failures are only logged.
	 */
	public static void readBook(final Fragment fragment, final String catalogBookID,
			final String documentId) {
		ReadBook.getInstance().setBookID(catalogBookID);
		ReadBook.getInstance().setDocumentId(documentId);

		final String bookFileUri = getBookLocalFileName(documentId);

		Runnable createBook = new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {

				Intent readIntent = new Intent();

				readIntent.setClassName("com.zalneto.android.kindle",
						"com.quaranix.android.cloudlibrary.ui.read.ReadActivity");
				readIntent.putExtra("fileName", bookFileUri);
				readIntent.putExtra("bookid", catalogBookID);
				readIntent.putExtra("uri", Uri.fromFile(new File(bookFileUri)));

				// When the fragment cannot be used, the activity is started from the application
				// context, which requires the new-task flag.
				if (BaseFragmentHelper.IsFragmentTooBusyForUpdate(fragment)) {
					readIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					UtilityApplication.getAppContext()
					.startActivity(readIntent);
				}
				else
				{
					fragment.getActivity().startActivity(readIntent);
				}

			}
		};
		try {
			Future<?> startRead = submit(createBook);
			startRead.get();
		}
		catch (Exception e) {
			AndroidLog.printStackTrace(TAG, e);
		}
	}

	private void setDocumentId( String documentId ) {
		this.documentId = documentId;
	}

	/**
	 * Set by fulfillACSM and readBook; holds the most recent document ID on the shared instance.
	 */
	private String documentId = null;

	public String getDocumentId() {
		return documentId;
	}
}
