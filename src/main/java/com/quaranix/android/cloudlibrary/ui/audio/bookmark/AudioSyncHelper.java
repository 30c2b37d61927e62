/*
 * Keeps each document's audio bookmarks as one JSON holder string in a SharedPreferences file
 * named "readBookPreferences" plus the document ID, under the key localBookmarks. Adding, editing
 * and removing each read the whole list, change one entry in memory, write the whole list back,
 * then start an AudioBookmarkTask for that entry. Removal only marks an entry as removed, and the
 * sanitized getter filters marked entries out. The last-played position is stored through the
 * inherited current-position setter, and then a SyncEngine is started for the document. Parse and
 * serialization failures are logged, not thrown.
 */
package com.quaranix.android.cloudlibrary.ui.audio.bookmark;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaranix.android.cloudlibrary.network.sync.threads.AudioBookmarkTask;
import com.quaranix.android.cloudlibrary.network.sync.threads.SyncEngine;
import com.quaranix.android.cloudlibrary.util.BookmarkHelper;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.datacontract.shared.AudioBookmark;
import com.utility.android.base.datacontract.shared.AudioBookmarkHolder;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.PojoMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Audio books help class that provides additional methods for the audio bookmarking synchronization.
 */
public class AudioSyncHelper extends BookmarkHelper
{
	private static final String TAG = "AudioSyncHelper";
	private static String LOCAL_BOOKMARKS = "localBookmarks";

    /**
     * Parses the inherited current-position string as a bookmark. Returns null when nothing is
     * stored, and also when the JSON parse throws, because the exception is logged and newBookmark
     * stays null.
     */
    public static AudioBookmark getCurrentPositionAsAudioBookmark(String ID)
	{
		String curPos = getCurrentPosition(ID);
        if(curPos == null) {
            return null;
        } else {
            AudioBookmark newBookmark = null;
            try {
                newBookmark = PojoMapper.fromJson(curPos, AudioBookmark.class);
            } catch (IOException e) {
                AndroidLog.printStackTrace(TAG, e);
            }
            return newBookmark;
        }
	}
	
	/**
	 * Always returns a non-null list. It is empty when nothing is stored, when the holder or its
	 * result is null, or when parsing throws any exception.
	 */
	private static ArrayList<AudioBookmark> getBookmarksFromPrefs(String ID) {
		ArrayList<AudioBookmark> bookmarks = new ArrayList<AudioBookmark>();
		SharedPreferences bookPrefs = UtilityApplication.getAppContext().getSharedPreferences("readBookPreferences" + ID, Context.MODE_PRIVATE);
		String bookmarkStr = bookPrefs.getString(LOCAL_BOOKMARKS, null);
		if(bookmarkStr != null) {
			try {
				AudioBookmarkHolder abh = PojoMapper.fromJson(bookmarkStr, AudioBookmarkHolder.class);
				if(abh != null && abh.getResult() != null) {
					bookmarks = abh.getResult();
				}
			} catch (Exception e) {
				AndroidLog.printStackTrace(TAG, e);
			}
		}
		return bookmarks;
	}
	
	/**
	 * Returns true only when the list is non-null, serialization succeeds and commit() reports
	 * success. commit() writes synchronously. A null list leaves the stored value unchanged.
	 */
	public static boolean saveBookmarks(String ID,ArrayList<AudioBookmark> bookmarks) {
		boolean saved = false;
		if(bookmarks != null) {
			SharedPreferences bookPrefs = UtilityApplication.getAppContext().getSharedPreferences("readBookPreferences" + ID, Context.MODE_PRIVATE);
			try {
				AudioBookmarkHolder abh = new AudioBookmarkHolder();
				abh.setResult(bookmarks);
				saved = bookPrefs.edit().putString(LOCAL_BOOKMARKS, PojoMapper.toJson(abh, false)).commit();
			} catch (IOException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
		}
		return saved;
	}
	
	public static AudioBookmark addOrEditBookmark(String ID ,AudioBookmark audioBookmark) {
		ArrayList<AudioBookmark> bookmarks = getBookmarksFromPrefs(ID);
		if(bookmarks == null) {
			bookmarks = new ArrayList<AudioBookmark>();
		}
		AudioBookmark existingBookmark = null;
		// A match is decided by equalsIgnoreNote, so an entry that differs only in its note counts
		// as the same bookmark. Only the first match is updated, in place.
		for(AudioBookmark bookmark : bookmarks) {
			if(bookmark.equalsIgnoreNote(audioBookmark)) {
				existingBookmark = bookmark;
				break;
			}
		}
		if(existingBookmark == null) {
			existingBookmark = audioBookmark;
			bookmarks.add(audioBookmark);
		} else {
			// Updating a match also clears its removed flag, which brings back an entry that was
			// soft-deleted. Marking it unsynced flags it for the sync task.
			existingBookmark.setNote(audioBookmark.getNote());
			existingBookmark.setSyncModifiedTime(audioBookmark.getSyncModifiedTime());
			existingBookmark.setRemoved(false);
			existingBookmark.setSynced(false);
		}
		// The list is saved before the task starts. The task gets the stored object, or the
		// caller's object for a new entry, and that object is also returned.
		saveBookmarks(ID, bookmarks);
		new AudioBookmarkTask(ID, existingBookmark).start();
		return existingBookmark;
	}
	
	public static void saveLastPlayedData(String documentId, int chapter, int part, int position){
		// The constructor takes part before chapter, which is the reverse of this method's
		// parameter order. The note is null.
		AudioBookmark bookmark = new AudioBookmark(part, chapter, position, null);
		try {
			setCurrentPositionAndUpdateTimeMilliseconds(documentId, PojoMapper.toJson(bookmark, false));
		} catch (IOException e1) {
			AndroidLog.printStackTrace(TAG,e1);
		}
		
		// The sync engine is started even when serialization above failed and no position was
		// stored.
		SyncEngine syncEngine = new SyncEngine(Prefs.getDocument(documentId),true);
		syncEngine.start();
	}
	

	/**
	 * Soft-deletes the first entry that matches by equalsIgnoreNote: it sets removed, clears the
	 * note and modified time, and marks the entry unsynced. It then saves the list, starts a sync
	 * task and returns that entry. Returns null when the list is empty or nothing matches.
	 */
	public static AudioBookmark removeBookmark(String ID, AudioBookmark audioBookmark) {
		ArrayList<AudioBookmark> bookmarks = getBookmarksFromPrefs(ID);
		if(bookmarks != null && !bookmarks.isEmpty()) {
			for(AudioBookmark bookmark : bookmarks) {
				if(audioBookmark.equalsIgnoreNote(bookmark)) {
					bookmark.setRemoved(true);
					bookmark.setNote(null);
					bookmark.setSyncModifiedTime(null);
					bookmark.setSynced(false);
					saveBookmarks(ID, bookmarks);
					new AudioBookmarkTask(ID, bookmark).start();
					return bookmark;
				}
			}
		}
		return null;
	}

	public static ArrayList<AudioBookmark> getBookmarkList(String ID) {
		return getBookmarksFromPrefs(ID);
	}
	
	public static ArrayList<AudioBookmark> getBookmarkListSanitized(String ID) {
		ArrayList<AudioBookmark> bookmarks = getBookmarksFromPrefs(ID);
		List<AudioBookmark> removedBookmarks = new ArrayList<AudioBookmark>();
		for(AudioBookmark bookmark : bookmarks) {
			if(bookmark.isRemoved())
				removedBookmarks.add(bookmark);
		}
		// Removed entries are collected first and dropped in a second loop. Removing them inside
		// the first for-each would throw ConcurrentModificationException.
		for(AudioBookmark bookmark : removedBookmarks) {
			bookmarks.remove(bookmark);
		}
		return bookmarks;
	}
}
