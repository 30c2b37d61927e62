/*
 * IPaginatedListView subclass that adds no behavior of its own; its three constructors only
 * forward to the superclass, including the Context-and-AttributeSet form that XML layout inflation
 * uses.
 */
package com.quaranix.android.cloudlibrary.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.quaranix.android.uipaginatedlistlibrary.IPaginatedListView;

public class ScrollListeningPaginatedListView extends IPaginatedListView {

    public ScrollListeningPaginatedListView(Context context) {
        super(context);
    }

    public ScrollListeningPaginatedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListeningPaginatedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
