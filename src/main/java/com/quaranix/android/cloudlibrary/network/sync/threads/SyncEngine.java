package com.quaranix.android.cloudlibrary.network.sync.threads;

import android.content.Intent;

import com.quaranix.android.cloudlibrary.ui.audio.bookmark.AudioSyncHelper;
import com.quaranix.android.cloudlibrary.ui.read.bookmark.HighlightSyncHelper;
import com.quaranix.android.cloudlibrary.ui.read.bookmark.ReadingSyncHelper;
import com.quaranix.android.cloudlibrary.util.ContentTypeHelper;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.datacontract.shared.AudioBookmark;
import com.utility.android.base.datacontract.shared.Document;
import com.utility.android.base.datacontract.shared.ReadingBookmark;
import com.utility.android.base.datacontract.shared.ReadingHighlight;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.PojoMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Checks for differences between supplied {@link Document} bookmarks/highlights
 * and the cache copies.
 */
public class SyncEngine extends Thread {

	/**
	 * Broadcast action sent when a document's last position is replaced from the server.
	 */
	public static final String SYNC_BROADCAST = "com.quaranix.android.cloudlibrary.syncupdate";
	/**
	 * The extra key is the same string as the action; receivers read the document id under this
	 * name.
	 */
	public static final String SYNC_BROADCAST_DOCUMENT_ID_KEY = SYNC_BROADCAST;
	public static final String TAG = "SyncEngine";
	private Document doc;
	
	/**
	 * When true, bookmarks and highlights are skipped and only the last read position is synced.
	 */
	private boolean onlySyncLastRead;

	public SyncEngine (Document doc) {
		super();
		// NORM_PRIORITY - 2 gives priority 3, so sync work yields to the UI and normal threads.
		setPriority(Thread.NORM_PRIORITY - 2);
		this.doc = doc;
	}
	
	public SyncEngine (Document doc, boolean onlySyncLastRead) {
		super();
		this.onlySyncLastRead = onlySyncLastRead;
		setPriority(Thread.NORM_PRIORITY - 2);
		this.doc = doc;
	}

	@Override
	public void run() {
		super.run();

		// Only loaned documents are synced; a null document does nothing.
		if ((doc != null) && doc.isLoaned()) {
			if (ContentTypeHelper.isAudiobook(doc)) {				
				audioSync();
			} else {
				readSync();
			}			
		}
	}	
	
	private void audioSync(){
		if (!onlySyncLastRead) {
			audioBookmarkSync();		
		} 
		lastPositionSync();
	}
	
	/**
	 * Bookmarks and highlights are merged before the last position is compared.
	 */
	private void readSync(){
		if (!onlySyncLastRead) {
			readBookmarkSync();
			readHighlightSync();
		}
		lastPositionSync();
		
	}

	// If the highlight differs from what is on the server we replace it.
	// If it does not exist on the server we add it.
	private void readHighlightSync() {
		if (doc != null) {
			ArrayList<ReadingHighlight> serverHighlights = doc.getReadingHighlights();
			// Each server highlight is matched to at most one local highlight by equalsIgnoreNote.
			// Times tie or server newer: the server copy is kept. Local newer: the local copy is
			// posted.
			ArrayList<ReadingHighlight> localHighlights = HighlightSyncHelper.getHighlightList(doc.getDocumentID());

			ArrayList<ReadingHighlight> whatToKeep = new ArrayList<ReadingHighlight>();
			HashSet<String> foundLocalHighlights = new HashSet<String>();

			if (serverHighlights != null && localHighlights != null) {

				// The purpose of these nested loops is to figure out which
				// items from the server list exist in the client list and
				// vice-versa
				for (ReadingHighlight serverHighlight : serverHighlights) {
					boolean serverHighlightExists = false;
					for (ReadingHighlight localHighlight : localHighlights) {
						if (serverHighlight.equalsIgnoreNote(localHighlight)) {
							serverHighlightExists = true;
							foundLocalHighlights.add(localHighlight.getKey());

							long serverModTime = serverHighlight.getSyncModifiedTime();
							long clientModTime = localHighlight.getSyncModifiedTime();

							// A newer local highlight is posted either way, but it goes into the
							// saved list only when it has a note.
							if (clientModTime > serverModTime) {
								localHighlight.setSync(true);
								if(localHighlight.getNote() != null)
									whatToKeep.add(localHighlight);
								ReadHighlightTask readHighlightTask = new ReadHighlightTask(
										localHighlight, doc.getDocumentID());
								readHighlightTask.start();
							} else if (clientModTime == serverModTime) {
								serverHighlight.setSync(true);
								whatToKeep.add(serverHighlight);
							} else if (clientModTime < serverModTime) {
								serverHighlight.setSync(true);
								whatToKeep.add(serverHighlight);
							}
							break;
						}
					}
					// Server highlights with no local match are always kept and marked synced.
					if (serverHighlightExists == false) {
						serverHighlight.setSync(true);
						whatToKeep.add(serverHighlight);
					}
				}
			}

			// Any local items that don't currently exist on the server need to
			// be posted
			if (localHighlights != null) {
				for (ReadingHighlight localHighlight : localHighlights) {
					// Unmatched local highlights already marked synced are left out of whatToKeep,
					// so saving drops them from the cache. Unsynced ones are posted and kept only
					// when they have a note.
					if (!foundLocalHighlights.contains(localHighlight.getKey())) {
						// The item does not exist in the server list so check
						// if
						// we already synced it
						if (!localHighlight.isSynced()) {
							if(localHighlight.getNote() != null){								
								localHighlight.setSync(true);
								whatToKeep.add(localHighlight);
								ReadHighlightTask readHighlightTask = new ReadHighlightTask(localHighlight, doc.getDocumentID());
								readHighlightTask.start();
							}
						}
					}
				}
			}
			// The cache is overwritten with whatToKeep. With a null server list, only unsynced
			// local items with notes survive. With a null local list, an empty list is saved.
			HighlightSyncHelper.saveHighlights(doc.getDocumentID(), whatToKeep);
		}
	}

	private void lastPositionSync() {
		if (doc != null) {
			long serverLastPositionReadTime = doc.getLastPositionTS();

			boolean isAudiobook = ContentTypeHelper.isAudiobook(doc);
			// Audiobook timestamps below 10,000,000,000 are taken as seconds. A real millisecond
			// time is always larger, so 1,500,000,000 s becomes 1,500,000,000,000 ms.
			if (serverLastPositionReadTime < 10000000000L && isAudiobook) {
				AndroidLog.w(TAG, "Received a last read time of " + serverLastPositionReadTime
						+ " (seconds) for documentId " + doc.getDocumentID()
						+ ". Converting to milliseconds");
				serverLastPositionReadTime *= 1000;
			}
			long clientLastPositionReadTime = ReadingSyncHelper
					.getCurrentPositionTimestamp(doc.getDocumentID());

			String clientLastPostionRead = ReadingSyncHelper.getCurrentPosition(doc.getDocumentID());
			String serverLastPositionRead = doc.getLastPositionRead();

			// The server wins only when strictly newer. The old local position is first stored as
			// a backup so it can be restored.
			if (serverLastPositionReadTime > clientLastPositionReadTime) {
				if (serverLastPositionRead != null && !serverLastPositionRead.isEmpty()) {
					ReadingSyncHelper.setBackupPosition(doc.getDocumentID(), clientLastPostionRead);
					AndroidLog.d(TAG,
							"Server had newer position updating local last position");
					if (isAudiobook) {
						Integer part = doc.getLastPartRead();
						Integer chapter = doc.getLastChapterRead();
						// If the server position is not an integer, playback starts at position 0
						// of the given part and chapter.
						Integer position = 0;
						try {
							position = Integer.parseInt(serverLastPositionRead);
						} catch (Exception ex) {
							AndroidLog.w(TAG,"Unable to parse server position. This was likely caused by an older Android app");
							AndroidLog.w(TAG, serverLastPositionRead);
						}

						AudioBookmark bookmark = new AudioBookmark(part, chapter,
								position);
						try {
							ReadingSyncHelper.setCurrentPositionAndUpdateTimeMilliseconds(doc
									.getDocumentID(), PojoMapper.toJson(bookmark, false));
						} catch (IOException e) {
							AndroidLog.printStackTrace(TAG, e);
						}
					} else {
						ReadingSyncHelper.setCurrentPositionAndUpdateTimeSeconds(
								doc.getDocumentID(), serverLastPositionRead);
					}
					
				}
				// The broadcast is sent whenever the server time is newer, even when the server
				// position was empty and nothing was written.
				AndroidLog.d(TAG, "Broadcasting last position change");
				// Broadcast the document id whose position changed
				Intent i = new Intent();
				i.putExtra(SYNC_BROADCAST_DOCUMENT_ID_KEY, doc.getDocumentID());
				i.setAction(SYNC_BROADCAST);
				UtilityApplication.getAppContext().sendBroadcast(i);
			} else if (serverLastPositionReadTime == clientLastPositionReadTime) {
				AndroidLog.d(TAG,
						"Document " + doc.getDocumentID() + " have the same lastPositionReadTimes");
			} else {
				// Client has newer last position update server
				// Make sure we have a position set locally
				if (clientLastPositionReadTime > 0
						&& clientLastPostionRead != null && !clientLastPostionRead.isEmpty()){
					AndroidLog.d(TAG, "Client has newer last position updating server");
					new ReadLastPositionTask(clientLastPostionRead,
							clientLastPositionReadTime, doc.getDocumentID(), isAudiobook).start();
				}
			}
		}
	}

	// If the bookmark differs from what is on the server we replace it.
	// If it does not exist on the server we add it.
	private void readBookmarkSync() {
		if (doc != null) {
			ArrayList<ReadingBookmark> serverBookmarks = doc.getReadingBookmarks();
			ArrayList<ReadingBookmark> localBookmarks = ReadingSyncHelper.getBookmarkList(doc.getDocumentID());

			ArrayList<ReadingBookmark> whatToKeep = new ArrayList<ReadingBookmark>();
			HashSet<String> foundLocalBookmarks = new HashSet<String>();

			if (serverBookmarks != null && localBookmarks != null) {

				// The purpose of these nested loops is to figure out which
				// items from the server list exist in the client list and
				// vice-versa
				for (ReadingBookmark serverBM : serverBookmarks) {
					boolean serverBMExist = false;
					for (ReadingBookmark localBM : localBookmarks) {
						// Same merge as highlights, except a newer local bookmark is always kept,
						// with or without a note.
						if (serverBM.equalsIgnoreNote(localBM)) {
							serverBMExist = true;
							foundLocalBookmarks.add(localBM.getKey());

							long serverBMModTime = serverBM.getSyncModifiedTime();
							long clientBMModTime = localBM.getSyncModifiedTime();

							if (clientBMModTime > serverBMModTime) {
								localBM.setSync(true);
								whatToKeep.add(localBM);
								ReadBookmarkTask readBookmarkTask = new ReadBookmarkTask(localBM, doc.getDocumentID());
								readBookmarkTask.start();
							} else if (clientBMModTime == serverBMModTime) {
								serverBM.setSync(true);
								whatToKeep.add(serverBM);
							} else if (clientBMModTime < serverBMModTime) {
								serverBM.setSync(true);
								whatToKeep.add(serverBM);
							}
							break;
						}
					}
					if (serverBMExist == false) {
						serverBM.setSync(true);
						whatToKeep.add(serverBM);
					}
				}
			}

			// Any local items that don't currently exist on the server need to
			// be posted
			if (localBookmarks != null) {
				for (ReadingBookmark localBM : localBookmarks) {
					if (!foundLocalBookmarks.contains(localBM.getKey())) {
						// Unmatched synced local bookmarks are dropped from the cache; unsynced
						// ones are posted and kept.
						if (!localBM.isSynced()) {
							localBM.setSync(true);
							whatToKeep.add(localBM);
							new ReadBookmarkTask(localBM, doc.getDocumentID()).start();
						}
					}
				}
			}
			ReadingSyncHelper.saveBookmarks(doc.getDocumentID(), whatToKeep);
		}			
	}
	
	// If the bookmark differs from what is on the server we replace it.
	// If it does not exist on the server we add it.
	private void audioBookmarkSync() {

		if (doc != null) {
			ArrayList<AudioBookmark> serverBookmarks = doc.getAudioBookmarks();
			ArrayList<AudioBookmark> localBookmarks = AudioSyncHelper.getBookmarkList(doc.getDocumentID());

			ArrayList<AudioBookmark> whatToKeep = new ArrayList<AudioBookmark>();
			HashSet<String> foundLocalBookmarks = new HashSet<String>();

			if (serverBookmarks != null && localBookmarks != null) {

				// The purpose of these nested loops is to figure out which
				// items from the server list exist in the client list and
				// vice-versa
				for (AudioBookmark serverBM : serverBookmarks) {
					boolean serverBMExist = false;
					for (AudioBookmark localBM : localBookmarks) {
						if (serverBM.equalsIgnoreNote(localBM)) {
							serverBMExist = true;
							// Match keys include the note although matching ignores it, so the
							// second pass looks up the same chapter,note,position string.
							foundLocalBookmarks.add(localBM.getChapter() + ","
									+ localBM.getNote() + "," + localBM.getPosition());

							// A missing or non-numeric server modified time counts as -1.
							long serverBMModTime = -1;
							try {
								serverBMModTime = Long.parseLong(serverBM.getSyncModifiedTime());
							} catch (NumberFormatException e) {
								AndroidLog.w(TAG, "Unable to parse server bookmark modified time");
							}
							// A local bookmark without a numeric modified time counts as -1, so the server
							// copy wins unless the local one is removed.
							long clientBMModTime = -1;

							if (localBM.getSyncModifiedTime() != null) {
								try {
									clientBMModTime = Long.parseLong(localBM.getSyncModifiedTime());
								} catch (NumberFormatException e) {
									AndroidLog.w(TAG, "Unable to parse local bookmark modified time");
								}
							}

							// A removed local bookmark is always posted so the removal reaches the
							// server, whatever the timestamps.
							if (clientBMModTime > serverBMModTime
									|| localBM.isRemoved()) {
								if(localBM.getNote() != null)
									whatToKeep.add(localBM);
								new AudioBookmarkTask(doc.getDocumentID(), localBM).start();
							} else if (clientBMModTime == serverBMModTime) {
								serverBM.setSynced(true);
								whatToKeep.add(serverBM);
							} else if (clientBMModTime < serverBMModTime) {
								serverBM.setSynced(true);
								whatToKeep.add(serverBM);
							}
							break;
						}
					}
					if (serverBMExist == false) {
						serverBM.setSynced(true);
						whatToKeep.add(serverBM);
					}
				}
			}

			// Any local items that don't currently exist on the server need to
			// be posted
			if (localBookmarks != null) {
				for (AudioBookmark localBM : localBookmarks) {
					if (!foundLocalBookmarks.contains(localBM.getChapter() + ","
							+ localBM.getNote() + "," + localBM.getPosition())) {
						// The item does not exist in the server list so check
						// if
						// we already synced it
						if (!localBM.isSynced()) {
							localBM.setSynced(true);
							whatToKeep.add(localBM);
							new AudioBookmarkTask(doc.getDocumentID(), localBM).start();
						}
					}
				}
			}
			AudioSyncHelper.saveBookmarks(doc.getDocumentID(), whatToKeep);
		}
	}

}
