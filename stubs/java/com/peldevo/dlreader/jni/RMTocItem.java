// Stand-in for the reading engine's table-of-contents entry: a title, the location it leads to
// and its sub-entries, read by RMBook from the book's NCX or navigation document.
package com.peldevo.dlreader.jni;

import java.util.ArrayList;
import java.util.List;

public final class RMTocItem {
    private String title;
    private String location;
    final List<RMTocItem> children = new ArrayList<RMTocItem>();

    RMTocItem(String title, String location) {
        this.title = title;
        this.location = location;
    }

    public void release() {
        // Nothing native to free.
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getChildCount() {
        return children.size();
    }

    public RMTocItem getChild(int index) {
        return children.get(index);
    }
}
