/*
 * Pushes one audio bookmark to the cloud on a low-priority background thread. run sends the
 * bookmark's map as document user properties under the global token, and any exception is logged
 * and reported through NetworkChangeReceiver.bookmarkSyncFailed.
 */
package com.quaranix.android.cloudlibrary.network.sync.threads;

import com.quaranix.android.cloudlibrary.network.CloudApi;
import com.quaranix.android.cloudlibrary.recievers.NetworkChangeReceiver;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.shared.AudioBookmark;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

public class AudioBookmarkTask extends Thread{
	
	public static final String TAG = "AudioBookmarkAsyncTask";
	
	private AudioBookmark bookmark;
    private String documentId;
	
	public AudioBookmarkTask(String documentId,AudioBookmark bookmark) {
		super();
		setPriority(MIN_PRIORITY);
        this.bookmark = bookmark;
        this.documentId = documentId;
	}

	@Override
	public void run() {
		super.run();
		try {
			CloudApi.changeDocumentUserProperties(Globals.getInstance().getToken(), documentId, true, bookmark.getMap());
			// Returning right after the call keeps the failure report below from running when the
			// upload succeeds.
			return;
		} catch (IOException e) {
			AndroidLog.printStackTrace(TAG, e);
		} catch (Exception e) {
			AndroidLog.printStackTrace(TAG, e);
		}
		NetworkChangeReceiver.bookmarkSyncFailed();
	}
}
