// Stand-in for the reading engine's location handle: a character offset in an RMBook's text.
package com.peldevo.dlreader.jni;

public final class RMLocation {
    final RMBook book;
    final int offset;

    RMLocation(RMBook book, int offset) {
        this.book = book;
        this.offset = offset;
    }

    /**
     * Native location handles come only from PDF word boundaries, which this stand-in does not
     * render, so no handle is valid.
     */
    public RMLocation(long handle) {
        throw new IllegalArgumentException("Unknown location handle " + handle);
    }

    public void release() {
        // Nothing native to free.
    }

    /**
     * The 0-based page this location is on, in the book's current layout.
     */
    public double getPagePosition() {
        return book.pageOf(offset);
    }

    public String getBookmark() {
        return RMBook.bookmark(offset);
    }

    public int compareTo(RMLocation another) {
        return Integer.signum(offset - another.offset);
    }
}
