/*
 * Keeps each book's bookmarks as one JSON list in a per-book SharedPreferences file, and starts
 * server tasks for changes when the app is online. Each operation reloads the whole list, edits it
 * in memory and writes it all back through saveBookmarks, so nothing is cached between calls.
 * Positions are compared with ReadBook's compareLocations, and ranges are inclusive at both ends.
 * addBookmark first calls removeLocalBookmark, so a new mark replaces a stored one that starts
 * inside its range. Offline, removeBookmark stores the cleared mark again as unsynced.
 */
package com.quaranix.android.cloudlibrary.ui.read.bookmark;

import android.content.SharedPreferences;

import com.quaranix.android.cloudlibrary.network.sync.threads.DeleteReadingBookmarkTask;
import com.quaranix.android.cloudlibrary.network.sync.threads.ReadBookmarkTask;
import com.quaranix.android.cloudlibrary.util.BookmarkHelper;
import com.quaranix.book.ReadBook;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.datacontract.shared.ReadingBookmark;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.ConnectionManager;
import com.utility.android.base.network.PojoMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Class in charge of all the book bookmark management.
 * 
 */
public class ReadingSyncHelper extends BookmarkHelper {
    public static final String TAG = "ReadingSyncHelper";

    /**
     * Rebuilds each decoded string map as a ReadingBookmark by copying every key. The result is
     * never null: a missing preference gives an empty list, and an exception is logged rather than
     * thrown.
     */
    private static ArrayList<ReadingBookmark> getBookmarksFromPrefs(String bookID) {
        ArrayList<ReadingBookmark> bookmarks = new ArrayList<ReadingBookmark>();
        // Mode 0 is Context.MODE_PRIVATE. The book ID in the file name gives each book its own
        // store, which HighlightSyncHelper shares under a different key.
        SharedPreferences bookPrefs = UtilityApplication.getAppContext().getSharedPreferences("readBookPreferences" + bookID, 0);

        String bookmarkStr = bookPrefs.getString(LOCAL_BOOKMARKS, null);
        if (bookmarkStr != null) {
            AndroidLog.d(TAG, "Bookmarks: " + bookmarks);

            try {
                ArrayList<HashMap<String, String>> hashes = PojoMapper.fromJson(bookmarkStr, ArrayList.class);
                if (hashes != null) {
                    for (HashMap<String, String> hash : hashes) {
                        ReadingBookmark rb = new ReadingBookmark();
                        Set<String> keys = hash.keySet();
                        for (String key : keys)
                            rb.put(key, hash.get(key));
                        bookmarks.add(rb);
                    }
                }
            } catch (Exception e) {
                AndroidLog.printStackTrace(TAG, e);
            }

        }
        return bookmarks;
    }

    /**
     * Overwrites the whole stored list. commit writes synchronously and returns whether the write
     * succeeded; any exception is printed and also yields false.
     */
    public static boolean saveBookmarks(String bookID, ArrayList<ReadingBookmark> bookmarks) {
        boolean saved = false;
        try {
            SharedPreferences bookPrefs = UtilityApplication.getAppContext().getSharedPreferences("readBookPreferences" + bookID, 0);
            saved = bookPrefs.edit().putString(LOCAL_BOOKMARKS, PojoMapper.toJson(bookmarks, false)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return saved;
    }

    /**
     * Upserts a bookmark. Example: a stored mark at start 15 with note "a", and a new mark
     * spanning 10..20 with note "b". The result is the stored object with note "b", a new modified
     * time, and sync true only when online and updateServer hold. With no match, the new object is
     * appended unchanged.
     */
    public static ReadingBookmark addBookmark(String ID, ReadingBookmark readingBookmark, boolean updateServer) {

        // This call already deletes and saves the matched entry, so the list loaded next lacks it
        // and re-adding cannot duplicate it.
        ReadingBookmark mark = removeLocalBookmark(ID, readingBookmark);

        // If the bookmark doesn't exist we make a new one.
        ArrayList<ReadingBookmark> bookmarks = getBookmarksFromPrefs(ID);
        if (bookmarks != null) {
            if (mark == null) {
                mark = readingBookmark;
                bookmarks.add(mark);
            } else {
                bookmarks = getBookmarksFromPrefs(ID);
                mark.put("bookmark_note", readingBookmark.get("bookmark_note"));
                mark.setModifiedTimeSync();
                if(ConnectionManager.getInstance().isAppOnlineMode() && updateServer)
            		mark.setSync(true);
            	else
            		mark.setSync(false);
                bookmarks.add(mark);
            }

            // The local save happens whatever the connectivity; the server task starts only when
            // both updateServer and online mode hold.
            saveBookmarks(ID, bookmarks);

            if(updateServer && ConnectionManager.getInstance().isAppOnlineMode())
            {
	            //try to sync the server 
	            ReadBookmarkTask saveBookmark = new ReadBookmarkTask(mark,ID);
	            saveBookmark.start();
            }

        } else {
            mark = null;
        }

        return mark;
    }

    /**
     * Removes, saves and returns the first stored bookmark whose start lies within the given
     * bookmark's start..end. For 10..20, a stored start of 10, 15 or 20 matches and 9 does not.
     * Returning right after the removal ends the loop, so only one entry goes per call.
     */
    public static ReadingBookmark removeLocalBookmark(String ID, ReadingBookmark readingBookmark) {
        // Go through the existing bookmarks, If the new one is within range of an existing we erase the old.

        ArrayList<ReadingBookmark> bookmarks = getBookmarksFromPrefs(ID);
        if (bookmarks != null) {
            for (ReadingBookmark bookmark : bookmarks) {
                if (ReadBook.getInstance().compareLocations(bookmark.get("bookmark_start"), readingBookmark.get("bookmark_start")) >= 0
                        && ReadBook.getInstance().compareLocations(bookmark.get("bookmark_start"), readingBookmark.getEndLocation()) <= 0) {
                    bookmarks.remove(bookmark);
                    saveBookmarks(ID, bookmarks);
                    return bookmark;
                }
            }
        }

        return null;

    }

    /**
     * The constructor gets no end position, so the range that removeLocalBookmark tests depends on
     * getEndLocation for this object.
     */
    public static ReadingBookmark addBookmark(String bookID, String page, String screenStartPos, String note, String content, boolean updateServer) {
        return addBookmark(bookID, new ReadingBookmark(page, screenStartPos, note, content), updateServer);
    }

    /**
     * Deletes the first bookmark whose start lies in the screen range and reports whether one
     * matched. Unlike checkBookmark, it ignores the mark's end.
     */
    public static boolean removeBookmark(String bookID, String screenStartPos, String screenEndPos) {
        // Go through the existing bookmarks and erase the first one within the screen range.

        ArrayList<ReadingBookmark> bookmarks = getBookmarksFromPrefs(bookID);
        if (bookmarks != null) {
            for (ReadingBookmark mark : bookmarks) {
                if (ReadBook.getInstance().compareLocations(mark.get("bookmark_start"), screenStartPos) >= 0
                        && ReadBook.getInstance().compareLocations(mark.get("bookmark_start"), screenEndPos) <= 0) {
                    bookmarks.remove(mark);
                    saveBookmarks(bookID, bookmarks);
                    //delete it from the server!
                    mark.clearDocumentProperties();
                    
                    // Online, the delete task gets the cleared mark. Offline, the mark goes back
                    // into storage instead of being dropped.
                    if(ConnectionManager.getInstance().isAppOnlineMode())
                    {
                    	DeleteReadingBookmarkTask deleteBookmark = new DeleteReadingBookmarkTask(mark, bookID);
                    	deleteBookmark.start();
                    }
                    else
                    {
                    	mark.setSync(false);
                    	// With updateServer false, addBookmark starts no ReadBookmarkTask for the
                    	// cleared mark.
                    	addBookmark(bookID, mark, false);//keep the cleared bookmark locally as not synced
                    }
                    
                    
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Counts only zero-length marks, whose start equals their end, that start inside the screen
     * range. For screen 100..200, a mark at 150 ending at 150 matches; one ending at 160 is
     * skipped.
     */
    public static boolean checkBookmark(String bookID, String screenStartPos, String screenEndPos) {
        // Check for a mark whose start equals its end within the screen range.

        ArrayList<ReadingBookmark> bookmarks = getBookmarksFromPrefs(bookID);
        if (bookmarks != null) {
            for (ReadingBookmark mark : bookmarks) {
                if (ReadBook.getInstance().compareLocations(mark.get("bookmark_start"), mark.getEndLocation()) == 0 && ReadBook.getInstance().compareLocations(mark.get("bookmark_start"), screenStartPos) >= 0
                        && ReadBook.getInstance().compareLocations(mark.get("bookmark_start"), screenEndPos) <= 0) {

                    AndroidLog.d(TAG, "checkBookmark - mark found!---------------------------------");

                    AndroidLog.d(TAG, "Mark Start Location: " + mark.get("bookmark_start"));
                    AndroidLog.d(TAG, "Mark Note: " + mark.getNote());

                    AndroidLog.d(TAG, "Screen Start Location: " + screenStartPos);
                    AndroidLog.d(TAG, "Screen End Location: " + screenEndPos);

                    AndroidLog.d(TAG, "checkBookmark - end mark found!---------------------------------");

                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Get All bookmarks for a book as an ArrayList.
     * 
     * @param bookID
     *            Book to get the bookmarks from.
     * @return ArrayList with book bookmarks.
     */
    public static ArrayList<ReadingBookmark> getBookmarkList(String bookID) {
        return getBookmarksFromPrefs(bookID);
    }

    /**
     * get a bookmark using a page location.
     * 
     * @param bookID
     *            Book to look in.
     * @param screenStartPos
     *            Start page view location.
     * @param screenEndPos
     *            End page view location.
     * @return The bookmark if found, null otherwise.
     */
    public static ReadingBookmark getBookmark(String bookID, String screenStartPos, String screenEndPos) {

        AndroidLog.i(TAG, "getBookmark BookID: " + bookID + " screenStartPos: " + screenStartPos + " screenEndPos " + (screenEndPos != null ? screenEndPos : "empty"));

        // See if the bookmark is within range or matches an existing bookmark.

        ArrayList<ReadingBookmark> bookmarks = getBookmarksFromPrefs(bookID);
        if (bookmarks != null) {
            for (ReadingBookmark bookmark : bookmarks) {
                // Uses the same start-in-range test as removeBookmark, so the first match in saved
                // order is the bookmark that removeBookmark would delete.
                if (ReadBook.getInstance().compareLocations(bookmark.get("bookmark_start"), screenStartPos) >= 0 && ReadBook.getInstance().compareLocations(bookmark.get("bookmark_start"), screenEndPos) <= 0) {

                    AndroidLog.d(TAG, "getBookmark - mark found!---------------------------------");

                    AndroidLog.d(TAG, "Mark Start Location: " + bookmark.get("bookmark_start"));
                    AndroidLog.d(TAG, "Mark Note: " + bookmark.getNote());

                    AndroidLog.d(TAG, "Screen Start Location: " + screenStartPos);
                    AndroidLog.d(TAG, "Screen End Location: " + screenEndPos);

                    AndroidLog.d(TAG, "getBookmark - end mark found!---------------------------------");

                    return bookmark;
                }
            }

        }

        // Also reached when nothing is stored for the book, since the loaded list is then empty.
        return null;
    }


}
