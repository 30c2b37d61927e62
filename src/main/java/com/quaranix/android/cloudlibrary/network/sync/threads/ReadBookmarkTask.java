/*
 * Uploads one reading bookmark on a low-priority thread. run copies five of the bookmark's values
 * into document user properties whose keys are prefixed by the bookmark's start value, then sends
 * them with the global token. An exception is logged and reported through
 * NetworkChangeReceiver.bookmarkSyncFailed, while success returns early.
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

public class ReadBookmarkTask extends Thread {

	public static final String TAG = "ReadBookmarkTask";

	private ReadingBookmark bookmark;
	private String documentId;

	public ReadBookmarkTask(ReadingBookmark bookmark, String documentId) {
		super();
		setPriority(Thread.MIN_PRIORITY);
		this.bookmark = bookmark;
		this.documentId = documentId;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> props = new HashMap<String, String>();
			// With bookmark_start 42, modified_time_sync is sent as bookmark_42_timestamp,
			// bookmark_page as bookmark_42_progress and bookmark_content as bookmark_42_context.
			props.put(
					"bookmark_" + bookmark.get("bookmark_start") + "_timestamp",
					bookmark.get("modified_time_sync"));
			props.put(
					"bookmark_" + bookmark.get("bookmark_start") + "_progress",
					bookmark.get("bookmark_page"));
			props.put(
					"bookmark_" + bookmark.get("bookmark_start") + "_context",
					bookmark.get("bookmark_content"));
			props.put("bookmark_" + bookmark.get("bookmark_start") + "_note",
					bookmark.get("bookmark_note"));
			// The _name key carries the bookmark_type value, not a separate name.
			props.put("bookmark_" + bookmark.get("bookmark_start") + "_name",
					bookmark.get("bookmark_type"));
			CloudApi.changeDocumentUserProperties(Globals.getInstance().getToken(),
					documentId, true, props);
			return;
		} catch (IOException e) {
			AndroidLog.printStackTrace(TAG, e);
		} catch (Exception e) {
			AndroidLog.printStackTrace(TAG, e);
		}
		NetworkChangeReceiver.bookmarkSyncFailed();
	}
}
