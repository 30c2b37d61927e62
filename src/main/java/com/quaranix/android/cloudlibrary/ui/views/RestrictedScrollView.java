/*
 * ScrollView that will not scroll toward a focused TwoWayGridViewPaginated. When such a grid takes
 * focus, the request is only logged and not passed to ScrollView, so its
 * scroll-the-focused-child-into-view step is skipped.
 */
package com.quaranix.android.cloudlibrary.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.utility.android.base.logging.AndroidLog;

/**
 * Creates a scroll view which can restrict requests from children if they are
 * a specified type
 */
public class RestrictedScrollView extends ScrollView {

    private static final String TAG = "RestrictedScrollView";

    public RestrictedScrollView(Context context) {
        super(context);
    }

    public RestrictedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RestrictedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        if(focused instanceof TwoWayGridViewPaginated) {
            AndroidLog.i(TAG, "TwoWayGridViewPaginated");
        } else {
            // Every other focused view gets the normal ScrollView handling.
            super.requestChildFocus(child, focused);
        }
    }
}
