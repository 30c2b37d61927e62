/*
 * Uploads a document's last read position on a low-priority thread. run puts the timestamp first,
 * then either unpacks an audiobook position from JSON into part, sequence and position properties
 * or sends the text position as it is, and passes them all with the global token. Exceptions
 * raised while mapping or sending are logged and reported through
 * NetworkChangeReceiver.bookmarkSyncFailed.
 */
package com.quaranix.android.cloudlibrary.network.sync.threads;

import com.quaranix.android.cloudlibrary.network.CloudApi;
import com.quaranix.android.cloudlibrary.recievers.NetworkChangeReceiver;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.shared.AudioBookmark;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.PojoMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ReadLastPositionTask extends Thread {

	public static final String TAG = "ReadLastPositionTask";

	/**
	 * For audiobooks this holds AudioBookmark JSON; otherwise it is sent unchanged as the
	 * position.
	 */
	private String lastPositionRead;
	private long lastPositionTS;
	private String documentId;
	private final boolean audiobook;

	public ReadLastPositionTask(String lastPositionRead, long lastPositionTS,
			String documentId, boolean audiobook) {
		super();
		setPriority(MIN_PRIORITY);
		this.lastPositionTS = lastPositionTS;
		this.lastPositionRead = lastPositionRead;
		this.documentId = documentId;
		this.audiobook = audiobook;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> props = new HashMap<String, String>();
			// A timestamp of 1500 becomes the string 1500 for both book types.
			props.put("lastPosition_timestamp", String.valueOf(lastPositionTS));
			if (audiobook) {
				AudioBookmark bookmark = PojoMapper.fromJson(lastPositionRead,
						AudioBookmark.class);
				props.put("lastPosition_part",
						String.valueOf(bookmark.getPart()));
				// The chapter is sent under the sequence key.
				props.put("lastPosition_sequence",
						String.valueOf(bookmark.getChapter()));
				props.put("lastPosition_position",
						String.valueOf(bookmark.getPosition()));
			} else {
				props.put("lastPosition_position", lastPositionRead);
			}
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
