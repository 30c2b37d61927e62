package com.quaranix.android.cloudlibrary.ui.read.bookmark;

import android.content.SharedPreferences;

import com.quaranix.android.cloudlibrary.network.sync.threads.DeleteReadingHighlightTask;
import com.quaranix.android.cloudlibrary.network.sync.threads.ReadHighlightTask;
import com.quaranix.android.cloudlibrary.util.BookmarkHelper;
import com.quaranix.book.ReadBook;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.datacontract.shared.ReadingHighlight;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.ConnectionManager;
import com.utility.android.base.network.PojoMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Class in charge of all the book highlight management.
 * 
 */
public class HighlightSyncHelper extends BookmarkHelper {

    /**
     * Highlights share the per-book preferences file with bookmarks but are stored under their own
     * key. This returns an empty list when nothing is stored. If parsing fails, the error is
     * logged and any entries read before the failure are kept.
     */
    private static ArrayList<ReadingHighlight> getHighlightsFromPrefs(String bookID) {
        ArrayList<ReadingHighlight> highlights = new ArrayList<ReadingHighlight>();

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences bookPrefs = UtilityApplication.getAppContext().getSharedPreferences("readBookPreferences" + bookID, 0);

        String bookmarkStr = bookPrefs.getString("localHighlights", null);
        if (bookmarkStr != null) {

            try {
                // The JSON comes back as plain string maps, and each one is copied key by key into
                // a new ReadingHighlight.
                ArrayList<HashMap<String, String>> hashes = PojoMapper.fromJson(bookmarkStr, ArrayList.class);
                if (hashes != null) {
                    for (HashMap<String, String> hash : hashes) {
                        ReadingHighlight rb = new ReadingHighlight();
                        Set<String> keys = hash.keySet();
                        for (String key : keys)
                            rb.put(key, hash.get(key));
                        highlights.add(rb);
                    }
                }
            } catch (Exception e) {
                AndroidLog.printStackTrace("BookmarkHelper", e);
            }
        }
        return highlights;
    }

    /**
     * commit() writes synchronously and reports success. Serialization or write errors yield
     * false.
     */
    public static boolean saveHighlights(String bookID, ArrayList<ReadingHighlight> highlights) {
        boolean saved = false;
        try {
            SharedPreferences bookPrefs = UtilityApplication.getAppContext().getSharedPreferences("readBookPreferences" + bookID, 0);
            saved = bookPrefs.edit().putString("localHighlights", PojoMapper.toJson(highlights, false)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return saved;
    }

    /**
     * Stores a highlight, merging it with an existing one that it covers. A matching old entry is
     * removed and saved first, so the list read next no longer holds it and re-adding cannot
     * duplicate it. Returns the stored mark.
     */
    public static ReadingHighlight addHighlight(String ID, ReadingHighlight readingHighlight, boolean updateServer) {

        ReadingHighlight mark = removeLocalHighlight(ID, readingHighlight);

        // If the bookmark doesn't exist we make a new one.
        ArrayList<ReadingHighlight> highlights = getHighlightsFromPrefs(ID);
        if (highlights != null) {
            if (mark == null) {
                mark = readingHighlight;
                highlights.add(mark);
            } else {
                // On a merge, the old entry keeps its own range and content; only the note is
                // taken from the incoming highlight.
                highlights = getHighlightsFromPrefs(ID);
                mark.put("bookmark_note", readingHighlight.get("bookmark_note"));
                mark.setModifiedTimeSync();
                // A merged mark is flagged as synced only when a server update is requested and
                // the app is online.
                if(ConnectionManager.getInstance().isAppOnlineMode() && updateServer)
            		mark.setSync(true);
            	else
            		mark.setSync(false);
                
                highlights.add(mark);
            }

            saveHighlights(ID, highlights);

            // The local save happens first, so the highlight is kept even if the server task
            // fails.
            if(updateServer && ConnectionManager.getInstance().isAppOnlineMode())
            {
            	//try to sync the server 
            	ReadHighlightTask saveHighlight = new ReadHighlightTask(mark, ID);
    			saveHighlight.start();
            }

        } else {
            mark = null;
        }

        return mark;
    }

    /**
     * Removes and returns the first stored highlight that has a non-zero length and lies wholly
     * inside the given one (old start >= new start, old end <= new end). Returns null if none
     * matches.
     */
    public static ReadingHighlight removeLocalHighlight(String ID, ReadingHighlight readingHighlight) {
        // Go through the existing bookmarks, If the new one is within range of an existing we erase the old.

        ArrayList<ReadingHighlight> highlights = getHighlightsFromPrefs(ID);
        if (highlights != null) {
            for (ReadingHighlight highlight : highlights) {
                // Zero-length marks (start equals end) are skipped so that they are never merged
                // into a highlight.
                if (ReadBook.getInstance().compareLocations(highlight.get("bookmark_start"), highlight.getEndLocation()) != 0
                        && ReadBook.getInstance().compareLocations(highlight.get("bookmark_start"), readingHighlight.get("bookmark_start")) >= 0
                        && ReadBook.getInstance().compareLocations(highlight.getEndLocation(), readingHighlight.getEndLocation()) <= 0) {
                    // Returning right after the removal keeps the for-each loop from throwing
                    // ConcurrentModificationException.
                    highlights.remove(highlight);
                    saveHighlights(ID, highlights);
                    return highlight;
                }
            }
        }

        return null;

    }

    public static ReadingHighlight addHighlight(String bookID, String page, String screenStartPos, String screenEndPos, String note, String content, boolean updateServer) {
        return addHighlight(bookID, new ReadingHighlight(ReadingHighlight.BookmarkType.HIGHLIGHT, page, screenStartPos, screenEndPos, note, content), updateServer);
    }

    /**
     * Deletes the first non-zero-length highlight lying fully inside the screen range. Returns
     * true if one was found.
     */
    public static boolean removeHighlight(String bookID, String screenStartPos, String screenEndPos) {

        // Go through the existing highlights and erase the first one within the screen range.

        ArrayList<ReadingHighlight> highlights = getHighlightsFromPrefs(bookID);
        if (highlights != null) {
            for (ReadingHighlight mark : highlights) {
                if (ReadBook.getInstance().compareLocations(mark.get("bookmark_start"), mark.getEndLocation()) != 0
                        && ReadBook.getInstance().compareLocations(mark.get("bookmark_start"), screenStartPos) >= 0
                        && ReadBook.getInstance().compareLocations(mark.getEndLocation(), screenEndPos) <= 0) {
                    highlights.remove(mark);
                    saveHighlights(bookID, highlights);
                    //delete it from the server!
                    mark.clearDocumentProperties();
                    
                    // When online, the server delete task gets the mark. When offline, the mark is
                    // stored again locally, unsynced.
                    if(ConnectionManager.getInstance().isAppOnlineMode())
                    {
                    	DeleteReadingHighlightTask deleteHighlight = new DeleteReadingHighlightTask(mark,bookID);
                    	deleteHighlight.start();
                    }
                    else
                    {
                    	mark.setSync(false);
                    	addHighlight(bookID, mark, false);//keep the cleared highlight locally as not synced
                    }
                        
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only zero-length marks are considered, and only their start is tested against the screen
     * range, both ends inclusive.
     */
    public static boolean checkBookmark(String bookID, String screenStartPos, String screenEndPos) {
        // Check for a mark whose start equals its end within the screen range.

        ArrayList<ReadingHighlight> highlights = getHighlightsFromPrefs(bookID);
        if (highlights != null) {
            for (ReadingHighlight mark : highlights) {
                if (ReadBook.getInstance().compareLocations(mark.get("bookmark_start"), mark.getEndLocation()) == 0 && ReadBook.getInstance().compareLocations(mark.get("bookmark_start"), screenStartPos) >= 0
                        && ReadBook.getInstance().compareLocations(mark.get("bookmark_start"), screenEndPos) <= 0) {

                    AndroidLog.d("BookmarkHelper", "checkBookmark - mark found!---------------------------------");

                    AndroidLog.d("BookmarkHelper", "Mark Start Location: " + mark.get("bookmark_start"));
                    AndroidLog.d("BookmarkHelper", "Mark Note: " + mark.getNote());

                    AndroidLog.d("BookmarkHelper", "Screen Start Location: " + screenStartPos);
                    AndroidLog.d("BookmarkHelper", "Screen End Location: " + screenEndPos);

                    AndroidLog.d("BookmarkHelper", "checkBookmark - end mark found!---------------------------------");

                    return true;
                }
            }
        }

        return false;

    }

    /**
     * Get All highlights for a book as an ArrayList.
     * 
     * @param bookID
     *            Book to get the highlights from.
     * @return ArrayList with book highlights.
     */
    public static ArrayList<ReadingHighlight> getHighlightList(String bookID) {
        return getHighlightsFromPrefs(bookID);
    }

    /**
     * get a highlight using a page location.
     * 
     * @param bookID
     *            Book to look in.
     * @param hitPos
     *            Location to check if within the start or end of a highlight.
     * @return The highlight if found, null otherwise.
     */
    public static ReadingHighlight getHighlight(String bookID, String hitPos) {
        // Returns the first highlight in stored order whose range contains hitPos, both ends
        // inclusive.
        AndroidLog.i("BookmarkHelper", "getHighlight BookID: " + bookID + " hitPos: " + (hitPos != null ? hitPos : "empty"));

        // See if the highlight is within range or matches the start or end of an existing highlight.

        ArrayList<ReadingHighlight> highlights = getHighlightsFromPrefs(bookID);
        if (highlights != null) {
            for (ReadingHighlight highlight : highlights) {
                if (ReadBook.getInstance().compareLocations(hitPos, highlight.get("bookmark_start")) >= 0 && ReadBook.getInstance().compareLocations(hitPos, highlight.getEndLocation()) <= 0) {
                    return highlight;
                }
            }
        }

        return null;
    }

    /**
     * Get an array list with all the highlights in a page.
     * 
     * @param bookID
     *            Book to look in.
     * @param screenStartPos
     *            Page view start location.
     * @param screenEndPos
     *            Page view end location.
     * @return The array list with the highlights in the page, empty if none found.
     */
    public static ArrayList<ReadingHighlight> getHighlights(String bookID, String screenStartPos, String screenEndPos) {

        // Collects only highlights with a non-zero length that lie fully inside the screen range.
        // A highlight crossing a screen edge is left out.
        AndroidLog.i("BookmarkHelper", "getHighlights BookID: " + bookID + " screenStartPos: " + screenStartPos + " screenEndPos " + (screenEndPos != null ? screenEndPos : "empty"));

        // See if the highlights are within range or matches the start and end of an existing screen view.

        ArrayList<ReadingHighlight> highlightList = null;
        ArrayList<ReadingHighlight> bookmarks = getHighlightsFromPrefs(bookID);

        if (bookmarks != null) {
            highlightList = new ArrayList<ReadingHighlight>();

            for (ReadingHighlight mark : bookmarks) {
                if (ReadBook.getInstance().compareLocations(mark.get("bookmark_start"), mark.getEndLocation()) != 0
                        && ReadBook.getInstance().compareLocations(mark.get("bookmark_start"), screenStartPos) >= 0
                        && ReadBook.getInstance().compareLocations(mark.getEndLocation(), screenEndPos) <= 0) {
                    highlightList.add(mark);
                }
            }
        }

        return highlightList;

    }
}
