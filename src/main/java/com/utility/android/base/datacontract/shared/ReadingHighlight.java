package com.utility.android.base.datacontract.shared;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * This is a class that holds all the data that a highlight has.
 */
public class ReadingHighlight extends ReadingBookmark {

    private static final long serialVersionUID = 6294982056496870441L;

    /**
     * This is the label for a highlight.
     */
    public static final String LABEL = "highlight_";

    public ReadingHighlight() {
        super();

        // super() has already stored the bookmark type, and this overwrites it.
        put(TYPE, BookmarkType.HIGHLIGHT);
    }

    /**
     * Instanciates a new highlight given its type, page, start and end
     * points, note and content.
     * 
     * @param bookmarkType
     *            The type of bookmark.
     * @param page
     *            The page of the highlight.
     * @param startLocation
     *            The start location of the highlight.
     * @param endLocation
     *            The end location of the highlight.
     * @param note
     *            The note.
     * @param content
     *            The content of the highlight.
     */
    public ReadingHighlight(final String bookmarkType, final String page, final String startLocation,
            final String endLocation, final String note, final String content) {
        // The type is stored as passed and is not forced to highlight.
        super(bookmarkType, page, startLocation, note, content);

        setEndLocation(endLocation);
    }

    @Override
    @JsonIgnore
    public String getEndLocation() {
        // END_LOCATION is built from ReadingBookmark.LABEL, so the key is bookmark_end. This
        // class's own LABEL, highlight_, does not affect it.
        return this.get(END_LOCATION);
    }

    @JsonIgnore
    public void setEndLocation(String endLocation) {
        put(END_LOCATION, endLocation);
    }

}
