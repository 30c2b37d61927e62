// Stand-in for the reading engine's link record: where a link sits on the page, its type (1 is a
// location in the book) and its target.
package com.peldevo.dlreader.jni;

import android.graphics.RectF;

public final class RMLinkInfo {
    private final RectF[] rects;
    private final int type;
    private final String data;

    public RMLinkInfo(RectF[] rects, int type, String data) {
        this.rects = rects;
        this.type = type;
        this.data = data;
    }

    public RectF[] getRects() {
        return rects;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
