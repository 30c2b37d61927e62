/*
 * Shared constants: preference file name, font size key and default index, plus key strings for a
 * book id and a URI.
 */
package com.peldevo.dlreader;

public class ReadGlobals {
    public static final int DEFAULT_FONT_SIZE_INDEX = 7;
    public static final String SHARED_PREFERENCES_NAME = "viewerPreferences";
    public static final String FONT_SIZE_PREF = "fontSize";
    public static final String BOOK_ID = "bookid";
    public static final String URI = "uri";

}
