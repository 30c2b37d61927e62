/*
 * Reacts to connectivity broadcasts by blocking or allowing image-loader network downloads. When a
 * network is present, it retries failed audio downloads, starts one SyncEngine thread per cached
 * loaned document, and clears the sync-failure flag. If the app is in offline mode and the network
 * is back, it tests the connection and may reopen the main screen. The static bookmarkSyncFailed
 * flag is set by bookmarkSyncFailed() and cleared in onReceive. Both paths then call
 * toggleEnabled(), so the component's enabled state always matches the current reasons for
 * listening.
 */
package com.quaranix.android.cloudlibrary.recievers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quanerel.audioengine.exceptions.AudioEngineException;
import com.quanerel.audioengine.mobile.AudioEngine;
import com.quanerel.audioengine.mobile.DownloadEngine;
import com.quaranix.android.cloudlibrary.network.ConnectionRestoredAsyncTask;
import com.quaranix.android.cloudlibrary.network.sync.threads.SyncEngine;
import com.quaranix.android.cloudlibrary.ui.navigation.FragmentChangeActivity;
import com.quaranix.android.cloudlibrary.ui.read.ReadActivity;
import com.quaranix.android.cloudlibrary.util.AudioUtil;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilatec.android.mmm.ui.audio.ListenToBookActivity;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetLoanedDocumentsResponse;
import com.utility.android.base.datacontract.shared.AudioBookFulfillment;
import com.utility.android.base.datacontract.shared.AudioBookFulfillmentItem;
import com.utility.android.base.datacontract.shared.Document;
import com.utility.android.base.datacontract.shared.LoanedDocument;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.ConnectionManager;

import java.util.List;

/**
 * Receiver that whilst enabled retries failed audio downloads and syncs
 * loaned documents with the server when a network connection is detected.
 * It is enabled while the app is in offline mode, audio downloads have
 * failed or a bookmark sync has failed.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
	private static final String TAG = "NetworkChangeReceiver";

	/**
	 * One of three reasons to keep the receiver enabled; it is set by bookmarkSyncFailed() and
	 * cleared after a round of sync threads is started.
	 */
	private static boolean bookmarkSyncFailed = false;

	// Enables or disables this receiver based on whether there is any reason why it should be enabled
	public static void toggleEnabled() {
		int enabled;
		// Disabled only when all three reasons are absent. For example, if the app is not in
		// offline mode, the failed-id list is empty and the flag is false, the receiver is
		// disabled; if any one of these holds, it is enabled.
		if(!ConnectionManager.getInstance().isAppOfflineMode() && AudioUtil.getFailedContentIds().isEmpty() && !bookmarkSyncFailed){
			AndroidLog.v(TAG, "Disabling network change receiver");
			enabled = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		}else{
			AndroidLog.v(TAG, "Enabling network change receiver");
			enabled = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		}

		Context context = UtilityApplication.getAppContext();
		PackageManager pm = context.getPackageManager();
		ComponentName receiver = new ComponentName(context, NetworkChangeReceiver.class);
		// DONT_KILL_APP keeps the running process alive while the component state changes.
		pm.setComponentEnabledSetting(receiver, enabled, PackageManager.DONT_KILL_APP);		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// A network that is still connecting counts as online.
			boolean isOnline = activeNetwork != null
					&& activeNetwork.isConnectedOrConnecting();

			AndroidLog.d(TAG, "Got a network state change. Online: " + isOnline);
			ImageLoader.getInstance().denyNetworkDownloads(!isOnline);
			if (isOnline) {
				// Retry failed fulfillments
				if(ConnectionManager.isOnWifi() || Prefs.isAllowDownloadOverCellNetwork()){
										
					for(String id : AudioUtil.getFailedContentIds()){						
						// The failed content id is mapped to a document id first, because
						// fulfillments are stored by document id.
						String documentId = Prefs.getAudioFulfillmentIdToDocId(id);
						AudioBookFulfillment fulfillment = Prefs.getAudioFulfillment(documentId);
						if(fulfillment != null){							
							try {
								AudioEngine audioEngine = Globals.getInstance().getAudioEngine(fulfillment.getSessionKey());
								if(audioEngine != null){
									DownloadEngine de = audioEngine.getDownloadEngine();
									if(de != null){
										// The download restarts from the part and chapter of the
										// fulfillment's first item.
										AudioBookFulfillmentItem item = fulfillment.getItems().get(0);
										de.download(fulfillment.getFulfillmentId(), item.getPart(), item.getChapter(), 
												fulfillment.getCheckoutId(), fulfillment.getAccountId(), true, false);
									}									
								}
							} catch (AudioEngineException e) {
								AndroidLog.printStackTrace(TAG, e);
							}							
						}						
					}
				}
				
				// Bookmarks
				GetLoanedDocumentsResponse loanedDocs = Prefs.getLoanedDocuments();
				// Each document gets its own thread; SyncEngine itself skips null documents and
				// those that are not loaned.
				if((loanedDocs != null) && (loanedDocs.getResult() != null)){
					for(LoanedDocument loanedDoc : loanedDocs.getResult()){
						Document doc = loanedDoc.getDocument();
						new SyncEngine(doc).start();
					}
				}
								
				// Cleared once the threads have been started, not once they finish.
				bookmarkSyncFailed = false;

				// Recomputes the enabled state now that the sync flag is cleared; any remaining
				// failed downloads or offline mode keep the receiver on.
				toggleEnabled();
			} 
			// Check for connection restore
			if(ConnectionManager.getInstance().isAppOfflineMode()){
				AndroidLog.i(TAG, "Application is offline mode.");
				if(isOnline){
					AndroidLog.i(TAG, "Connection has been restored");

					// Find out which activity is in front
					ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningTaskInfo> taskList = mgr.getRunningTasks(Integer.MAX_VALUE);
					// The first running task is treated as the one in front.
					ComponentName cn = taskList.get(0).topActivity;
					String activity = cn.getShortClassName();
					final boolean isReading = activity.equals(ReadActivity.class.getName()) || activity.equals(ListenToBookActivity.class.getName());
					// If it is online and we are not reading then attempt to refresh and continue
					if(cn.getPackageName().equalsIgnoreCase(context.getPackageName())){							
						new ConnectionRestoredAsyncTask(context){
							@Override
							public void onPostExecute(Boolean failed) {
								super.onPostExecute(failed);
								AndroidLog.i(TAG, "Results from is online test: "+failed.toString());
								// A false result means the connection test passed. The app
								// switches to online mode and, unless a read or listen activity is
								// in front, restarts FragmentChangeActivity in a fresh cleared
								// task.
								if(!failed){
									ConnectionManager.getInstance().setAppOnlineMode();
									
									if(!isReading){
										Intent intent = new Intent(_context, FragmentChangeActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
										_context.startActivity(intent);
										return;
									}
								}
							}
						}.start();
					}
				}				
			}
		}
	}

	/**
	 * Marks a failed sync and enables the receiver, so the next connectivity change resyncs every
	 * cached loaned document.
	 */
	public static void bookmarkSyncFailed(){
		bookmarkSyncFailed = true;

		toggleEnabled();
	}

}
