package com.utility.android.base.datacontract.shared;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * This is a base class for all bookmark entities
 * 
 * @see HashMap
 */
public class ReadingBookmark extends HashMap<String, String> implements
        Serializable {

    /**
     * The bookmark subclasses used to distinguish between different types of
     * bookmarks
     * 
     */
    public static final class BookmarkType {
        /**
         * The bookmark which only contains a position but no location
         */
        public static final String POSITION = "position";
        /**
         * The regular bookmark with a start location and note
         */
        public static final String BOOKMARK = "bookmark";
        /**
         * The highlight bookmark which has a start and an end location and a
         * note
         */
        public static final String HIGHLIGHT = "highlight";
    }

    /**
     * Every value, including the synced flag and the timestamp, is held as a string in the map
     * itself.
     */
    private static final long serialVersionUID = 554580L;

    /**
     * This is the label for a bookmark, used as the prefix of its keys.
     */
    public static final String LABEL = "bookmark_";
    /**
     * This is the key to the start location of a bookmark.
     */
    public static final String START_LOCATION = LABEL + "start";
    /**
     * This is the key to the end location of a bookmark (only used by
     * highlights).
     */
    protected static final String END_LOCATION = LABEL + "end";
    /**
     * This is the key to the page number.
     */
    public static final String PAGE = LABEL + "page";
    /**
     * This is the key to the type of bookmark
     */
    public static final String TYPE = LABEL + "type";
    /**
     * This is the key to the content.
     */
    public static final String CONTENT = LABEL + "content";
    /**
     * This is the key to the note.
     */
    public static final String NOTE = LABEL + "note";
    /**
     * HashMap access key to whether the bookmark is synced.
     */
    public static final String SYNCED = "synced";
    /**
     * HashMap access key to the bookmark sync timestamp.
     */
    public static final String MODIFIED_TIME_SYNC = "modified_time_sync";

    /**
     * The default bookmark constructor to initialize the type to bookmark
     */
    public ReadingBookmark() {
        // Only the type is set here, with no timestamp or synced entry. getSyncModifiedTime
        // therefore returns 0 and isSynced returns false until those entries are put.
        put(TYPE, BookmarkType.BOOKMARK);
    }

    /**
     * Instantiates a new bookmark given its page, start point, note and
     * content.
     * 
     * @param page
     *            The page of the bookmark.
     * @param startLocation
     *            The start location of the bookmark.
     * @param note
     *            The note.
     * @param content
     *            The content of the bookmark.
     */
    public ReadingBookmark(final String page, final String startLocation,
            final String note, final String content) {
        this(BookmarkType.BOOKMARK, page, startLocation, note, content);
    }

    /**
     * Instantiates a new bookmark given its type, page, start point, note and
     * content.
     * 
     * @param type
     *            The type of bookmark
     * @param page
     *            The page of the bookmark.
     * @param startLocation
     *            The start location of the bookmark.
     * @param note
     *            The note.
     * @param content
     *            The content of the bookmark.
     */
    public ReadingBookmark(final String type, final String page,
            final String startLocation, final String note, final String content) {
        super();
        // This stores the current time in epoch seconds, not milliseconds.
        setModifiedTimeSync();
        put(TYPE, type);
        put(START_LOCATION, startLocation);
        put(PAGE, page);
        // Null arguments are stored as null values, so containsKey is true even when the value is
        // null.
        put(NOTE, note);
        put(CONTENT, content);
        // This is stored as the string false, and isSynced parses it back.
        put(SYNCED, String.valueOf(false));
    }

    /**
     * This clears the bookmark of all user input material (notes and content)
     */
    public void clearDocumentProperties() {
        // Type, page, locations, synced flag and timestamp are kept.
        this.remove(CONTENT);
        this.remove(NOTE);
    }

    /**
     * Compares the start and end locations of both bookmarks, ignoring the
     * note.
     */
    public boolean equalsIgnoreNote(final ReadingBookmark mark) {
        boolean result;

        // Start locations are compared ignoring case, and two null starts match regardless of
        // their end locations. End locations are compared only when either side has a non-empty
        // end, so null and empty count as the same. mark must not be null.
        if (this.get(START_LOCATION) == null
                && mark.get(START_LOCATION) == null) {
            result = true;
        } else if (this.get(START_LOCATION) != null
                && mark.get(START_LOCATION) != null
                && this.get(START_LOCATION).equalsIgnoreCase(
                        mark.get(START_LOCATION))) {
            Log.e("BookMaintenance",
                    "this: " + this.get(START_LOCATION));
            Log.e("BookMaintenance",
                    "mark: " + mark.get(START_LOCATION));

            if (((this.get(END_LOCATION) != null && !(this.get(END_LOCATION))
                    .isEmpty()) || (mark.get(END_LOCATION) != null && !(mark
                    .get(END_LOCATION)).isEmpty()))) {
                if ((this.get(END_LOCATION) != null)
                        && (mark.get(END_LOCATION) != null)
                        && this.get(END_LOCATION)
                                .equalsIgnoreCase(mark
                                        .get(END_LOCATION))) {
                    Log.e("BookMaintenance", "Evaulated to true");
                    result = true;
                } else {
                    Log.e("BookMaintenance", "Evaulated to false");
                    result = false;
                }
            } else {
                Log.e("BookMaintenance", "Evaulated to true");
                result = true;
            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public String put(String key, String value) {
        // Timestamp writes go through setModifiedTimeSync(String), which calls super.put. If that
        // method called this put instead, the two would recurse without end.
        return MODIFIED_TIME_SYNC.equals(key) ? setModifiedTimeSync(value)
                : super.put(key, value);
    }

    @JsonIgnore
    public void setSync(boolean synced) {
        put(SYNCED, String.valueOf(synced));
    }

    @JsonIgnore
    public boolean isSynced() {
        String value = super.get(SYNCED);
        // A missing value, or anything other than true in any case, gives false.
        return value != null && Boolean.parseBoolean(value);
    }

    @JsonIgnore
    public String getKey() {
        // This returns null when there is no start. Otherwise it returns the start alone, or the
        // start followed directly by the end with no separator; for example, a and b give ab.
        if (this.get(START_LOCATION) == null
                || (this.get(START_LOCATION)).isEmpty()) {
            return null;
        } else {
            if (this.get(END_LOCATION) == null
                    || (this.get(END_LOCATION)).isEmpty()) {
                return this.get(START_LOCATION);

            } else {
                return this.get(START_LOCATION)
                        + this.get(END_LOCATION);
            }
        }
    }

    @JsonIgnore
    public String getEndLocation() {
        return this.get(START_LOCATION);
    }

    @JsonIgnore
    public String getNote() {
        return this.get(NOTE);
    }

    /**
     * The sync timestamp is stored in seconds and returned in milliseconds.
     */
    @JsonIgnore
    public long getSyncModifiedTime() {
        String v = this.get(MODIFIED_TIME_SYNC);
        // Seconds are converted to milliseconds, so 1234 becomes 1234000. A non-numeric value
        // throws NumberFormatException.
        return v == null ? 0 : Long.parseLong(v) * 1000;
    }

    /**
     * This bypasses the overridden put and stores epoch seconds; for example, 1234567 ms is stored
     * as 1234.
     */
    public String setModifiedTimeSync() {
        return super.put(MODIFIED_TIME_SYNC,
                String.valueOf(System.currentTimeMillis() / 1000));
    }

    public String setModifiedTimeSync(String value) {
        return super.put(MODIFIED_TIME_SYNC, value);
    }

    /**
     * This uses the same matching rules as the ReadingBookmark overload, taking the other side's
     * start and end directly and without logging.
     */
    public boolean equalsIgnoreNote(final String startLocation,
            final String endLocation) {
        if (this.get(START_LOCATION) == null && startLocation == null) {
            return true;
        }
        if (this.get(START_LOCATION) == null || startLocation == null) {
            return false;
        }
        if (!this.get(START_LOCATION).equalsIgnoreCase(startLocation)) {
            return false;
        }
        if ((this.get(END_LOCATION) != null && !(this.get(END_LOCATION))
                .isEmpty())
                || (endLocation != null && !endLocation.isEmpty())) {
            if (this.get(END_LOCATION) == null || endLocation == null) {
                return false;
            }
            if (!this.get(END_LOCATION).equalsIgnoreCase(endLocation)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        String s = "";
        // Entries come out in HashMap iteration order, which is unspecified.
        for (Map.Entry<String, String> entry : this.entrySet()) {
            String key = entry.getKey();

            s += "Key: " + key + ", " + this.get(key) + "\n";
        }
        return s;
    }
}
