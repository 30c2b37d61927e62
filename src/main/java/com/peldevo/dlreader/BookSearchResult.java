/*
 * Holds one search hit: a text range given by start and end location strings, plus a page number
 * and a styled snippet of the surrounding text for display.
 */
package com.peldevo.dlreader;

import android.text.SpannableString;
import android.util.Log;

import com.quaranix.book.util.TextRange;

public final class BookSearchResult extends TextRange {
    private static final String TAG = "DL Reader [SearchResult] ";
    private int pageNumber;
    private SpannableString context;
    
    public BookSearchResult(String startLocationPassedIn, String endLocationPassedIn, int pageNumberPassedIn,
                     SpannableString contextPassedIn) throws IllegalArgumentException {
        super(startLocationPassedIn, endLocationPassedIn);
        Log.v(TAG, TAG);
        // The stored page is one more than the value passed in, so a passed 0 is reported by
        // getPageNumber as 1.
        pageNumber = pageNumberPassedIn + 1;
        setContext(contextPassedIn);
    }

    /**
     * @return the page number
     */
    public int getPageNumber() {
        return pageNumber;
    }
    
    public SpannableString getContext() {
        return context;
    }

    /**
     * A null snippet is replaced by an empty SpannableString; since the constructor goes through
     * here, getContext never returns null.
     */
    public void setContext(SpannableString spannableString) {
        if( spannableString != null ) {
            context = spannableString;
        } else {
            context = new SpannableString("");
        }
    }
}
