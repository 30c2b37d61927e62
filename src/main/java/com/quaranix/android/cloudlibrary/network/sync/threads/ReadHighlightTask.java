/*
 * Uploads one highlight on a low-priority thread. run copies five fields plus the end location
 * into highlight-prefixed document user properties keyed by the start value, then sends them with
 * the global token. The keys are the same ones that DeleteReadingHighlightTask sets to null.
 * Exceptions are logged and reported through NetworkChangeReceiver.bookmarkSyncFailed, while
 * success returns before that report.
 */
package com.quaranix.android.cloudlibrary.network.sync.threads;

import com.quaranix.android.cloudlibrary.network.CloudApi;
import com.quaranix.android.cloudlibrary.recievers.NetworkChangeReceiver;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.shared.ReadingHighlight;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ReadHighlightTask extends Thread {
	
	public static final String TAG = "ReadHighlightTask";
	
	/**
	 * Although named bookmark, this field holds a ReadingHighlight, whose getEndLocation supplies
	 * the extra property.
	 */
	private ReadingHighlight bookmark;
	private String documentId;
	
	public ReadHighlightTask(ReadingHighlight bookmark, String documentId) {
		super();
		setPriority(MIN_PRIORITY);
        this.bookmark = bookmark;
        this.documentId = documentId;
	}

	@Override
	public void run() {
		super.run();
		try {
			 Map<String, String> props = new HashMap<String, String>();
	            // A start of 7 gives highlight_7_timestamp from modified_time_sync and
	            // highlight_7_progress from bookmark_page.
	            props.put("highlight_" + bookmark.get("bookmark_start")
	                    + "_timestamp", bookmark.get("modified_time_sync"));
	            props.put("highlight_" + bookmark.get("bookmark_start")
	                    + "_progress", bookmark.get("bookmark_page"));
	            props.put("highlight_" + bookmark.get("bookmark_start")
	                    + "_context", bookmark.get("bookmark_content"));
	            props.put("highlight_" + bookmark.get("bookmark_start") + "_note",
	                    bookmark.get("bookmark_note"));
	            // As with bookmarks, the _name key takes the bookmark_type value.
	            props.put("highlight_" + bookmark.get("bookmark_start") + "_name",
	                    bookmark.get("bookmark_type"));
	            props.put("highlight_" + bookmark.get("bookmark_start") + "_endLocation",
	                    bookmark.getEndLocation());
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
