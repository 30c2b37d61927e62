/*
 * Clears one reading bookmark's cloud properties. run builds five property keys from the
 * bookmark's start value, maps each to null and sends the map with the global token. A thrown
 * exception is logged and reported through NetworkChangeReceiver.bookmarkSyncFailed, while success
 * returns early and skips that report.
 */
package com.quaranix.android.cloudlibrary.network.sync.threads;

import com.quaranix.android.cloudlibrary.network.CloudApi;
import com.quaranix.android.cloudlibrary.recievers.NetworkChangeReceiver;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.shared.ReadingBookmark;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DeleteReadingBookmarkTask extends Thread {
	
	public static final String TAG = "ReadBookmarkTask";
	
	private ReadingBookmark bookmark;
    private String documentId;
	
	/**
	 * The priority is not lowered here, so the thread keeps the priority inherited from the thread
	 * that creates it.
	 */
	public DeleteReadingBookmarkTask(ReadingBookmark bookmark, String documentId) {
		super();
        this.bookmark = bookmark;
        this.documentId = documentId;
	}

	@Override
	public void run() {
		super.run();
		try {
			 Map<String, String> props = new HashMap<String, String>();
	            // Every key shares the prefix built from bookmark_start, so a start of 42 yields
	            // bookmark_42_timestamp, bookmark_42_progress and so on.
	            props.put("bookmark_" + bookmark.get("bookmark_start")
	                    + "_timestamp", null);
	            props.put("bookmark_" + bookmark.get("bookmark_start")
	                    + "_progress", null);
	            props.put("bookmark_" + bookmark.get("bookmark_start")
	                    + "_context", null);
	            props.put("bookmark_" + bookmark.get("bookmark_start") + "_note",
	                    null);
	            props.put("bookmark_" + bookmark.get("bookmark_start") + "_name",
	                    null);
	            CloudApi.changeDocumentUserProperties(Globals.getInstance().getToken(), documentId, true, props);
			return;
		} catch (IOException e) {
			AndroidLog.printStackTrace(TAG, e);
		} catch (Exception e) {
			AndroidLog.printStackTrace(TAG, e);
		}
		NetworkChangeReceiver.bookmarkSyncFailed();
	}
}
