// Stand-in for the reading engine's content iterator: a cursor over an RMBook's text.
package com.peldevo.dlreader.jni;

public final class RMContentIterator {
    private final RMBook book;
    private int position;

    RMContentIterator(RMBook book, int position) {
        this.book = book;
        this.position = position;
    }

    public void release() {
        // Nothing native to free.
    }

    public RMLocation getCurrentLocation() {
        return new RMLocation(book, position);
    }

    /**
     * Returns the character after the cursor and moves past it; "" at the end of the book.
     */
    public String next(int flags) {
        String text = book.text();
        if (position >= text.length()) {
            return "";
        }
        return String.valueOf(text.charAt(position++));
    }

    /**
     * Returns the character before the cursor and moves before it; "" at the start of the book.
     */
    public String previous(int flags) {
        if (position <= 0) {
            return "";
        }
        return String.valueOf(book.text().charAt(--position));
    }

    public String getNextNCharsAndCollapseWhitespace(int count) {
        StringBuilder result = new StringBuilder();
        String text = book.text();
        while (result.length() < count && position < text.length()) {
            append(result, text.charAt(position++));
        }
        return result.toString();
    }

    public String getPreviousNCharsAndCollapseWhitespace(int count) {
        StringBuilder result = new StringBuilder();
        String text = book.text();
        while (result.length() < count && position > 0) {
            append(result, text.charAt(--position));
        }
        return result.reverse().toString();
    }

    private static void append(StringBuilder result, char c) {
        boolean space = Character.isWhitespace(c);
        if (space && result.length() > 0 && result.charAt(result.length() - 1) == ' ') {
            return;
        }
        result.append(space ? ' ' : c);
    }
}
