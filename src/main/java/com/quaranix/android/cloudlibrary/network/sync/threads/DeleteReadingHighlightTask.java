/*
 * Clears one highlight's cloud properties. run maps six highlight keys, built from the bookmark's
 * start value, to null and sends them as document user properties under the global token. Any
 * exception is logged and reported through NetworkChangeReceiver.bookmarkSyncFailed, while success
 * returns before that report.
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

public class DeleteReadingHighlightTask extends Thread {
	
	public static final String TAG = "DeleteReadingHighlightTask";
	
	private ReadingBookmark bookmark;
	private String documentId;
	
	/**
	 * No priority is set here, so the thread runs at the priority inherited from the thread that
	 * creates it.
	 */
	public DeleteReadingHighlightTask(ReadingBookmark bookmark, String documentId) {
		super();
        this.bookmark = bookmark;
        this.documentId = documentId;
	}

	@Override
	public void run() {
		super.run();
		try {
			 Map<String, String> props = new HashMap<String, String>();
	            props.put("highlight_" + bookmark.get("bookmark_start")
	                    + "_timestamp", null);
	            props.put("highlight_" + bookmark.get("bookmark_start")
	                    + "_progress", null);
	            props.put("highlight_" + bookmark.get("bookmark_start")
	                    + "_context", null);
	            props.put("highlight_" + bookmark.get("bookmark_start") + "_note",
	                    null);
	            props.put("highlight_" + bookmark.get("bookmark_start") + "_name",
	                    null);
	            // This sixth key is not in the bookmark variant and matches the end location key
	            // that ReadHighlightTask writes; a start of 7 gives highlight_7_endLocation.
	            props.put("highlight_" + bookmark.get("bookmark_start") + "_endLocation",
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
