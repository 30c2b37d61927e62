package com.quaranix.android.cloudlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.utility.android.base.UtilityApplication;
import com.utility.android.base.logging.AndroidLog;

public class BookmarkHelper {
	public static final String TAG = "BookmarkHelper";
	
	public static final String LOCAL_HIGHLIGHTS = "localHighlights";
	
	/**
	 * These strings are the stored preference keys. Changing one leaves values saved under the old
	 * key unreadable.
	 */
	public static String CURRENT_POSITION = "currentReadingPos";
	public static String CURRENT_READING_POSITION_TIMESTAMP = "currentReadingPosTS";
	public static String BACKUP_POSITION = "backupReadingPos";
	public static String LOCAL_BOOKMARKS = "localBookmarks";

	
	
	/* EPub Bookmark methods */
    /**
     * Stores the current reading position for a given document.
     * @param ID The ID of the document.
     * @param location The reading position to store.
     */
	public static void setCurrentPosition(String ID, String location) {
		
		// Each document gets its own preferences file named "readBookPreferences" plus its ID.
		// Every key for a book lives there.
		SharedPreferences prefs = UtilityApplication.getAppContext().getSharedPreferences("readBookPreferences" + ID, Context.MODE_PRIVATE);
		
		// apply() updates memory at once and writes to disk in the background, so an immediate
		// read sees the new value.
		prefs.edit().putString(CURRENT_POSITION, location).apply();
	}
	
	public static String getCurrentPosition(String ID) {
		
		SharedPreferences prefs = UtilityApplication.getAppContext().getSharedPreferences("readBookPreferences" + ID, Context.MODE_PRIVATE);
		
		return prefs.getString(CURRENT_POSITION, null);
	}
	
	public static void setBackupPosition(String ID, String location) {
		
		SharedPreferences prefs = UtilityApplication.getAppContext().getSharedPreferences("readBookPreferences" + ID, Context.MODE_PRIVATE);
		
		prefs.edit().putString(BACKUP_POSITION, location).apply();
	}
	
	
    public static String getBackupPosition(String ID) {
		
		SharedPreferences prefs = UtilityApplication.getAppContext().getSharedPreferences("readBookPreferences" + ID, Context.MODE_PRIVATE);
		
		return prefs.getString(BACKUP_POSITION, null);
	}
	
    /*
     *  These methods also store the date-last-read timestamp along with the position.
     */
    public static void setCurrentPositionAndUpdateTimeSeconds(String contentId, String location) {
    	// Seconds and milliseconds are stored under the same key. Readers can tell them apart only
    	// by size: about 10 digits versus 13.
    	long unixTimestampSeconds = System.currentTimeMillis() / 1000L;
    	AndroidLog.d(TAG, "Setting current position (seconds) for " + contentId + " at location " + location + " at time " + unixTimestampSeconds);
    	setCurrentPosition(contentId, location);
		// Position and timestamp are saved by two separate apply() calls, not as one atomic edit.
		setCurrentPositionTimestamp(contentId, unixTimestampSeconds);
	}
    
    public static void setCurrentPositionAndUpdateTimeMilliseconds(String contentId, String location) {
    	long unixTimestampMillis = System.currentTimeMillis();
    	AndroidLog.d(TAG, "Setting current position (milliseconds) for " + contentId + " at location " + location + " at time " + unixTimestampMillis);
    	setCurrentPosition(contentId, location);
		setCurrentPositionTimestamp(contentId, unixTimestampMillis);
	}
	
    /** Takes a Unix timestamp.  As long as it's consistent, it should be fine either way. */
	public static void setCurrentPositionTimestamp(String ID, long timeStamp) {
		
		SharedPreferences prefs = UtilityApplication.getAppContext().getSharedPreferences("readBookPreferences" + ID, Context.MODE_PRIVATE);
		
		// Stored as a string. getCurrentPositionTimestamp() parses it back.
		prefs.edit().putString(CURRENT_READING_POSITION_TIMESTAMP, String.valueOf(timeStamp)).apply();
	}
	
	/** Returns a Unix timestamp.  As long as it's consistent, it should be fine either way. */
    public static long getCurrentPositionTimestamp(String ID) {
		
		SharedPreferences prefs = UtilityApplication.getAppContext().getSharedPreferences("readBookPreferences" + ID, Context.MODE_PRIVATE);
		
		// Returns 0 when no timestamp is stored. A stored value that is not numeric makes
		// parseLong throw.
		return Long.parseLong(prefs.getString(CURRENT_READING_POSITION_TIMESTAMP, "0"));
	}
    
    
}
