/*
 * Re-fits the library logo each time the logo area is laid out, passing the bitmap's original
 * width and height plus the area's new size to ImageUtil.adjustLogoLayout.
 */
package com.quaranix.android.cloudlibrary.ui.navigation;

import android.view.View;

import com.quaranix.android.cloudlibrary.util.share.ImageUtil;

class LogoLayoutChangeListener implements View.OnLayoutChangeListener {
    private final LeftNavLogoTask logoTask;
    private final View logoArea;
    private final int width;
    private final int height;

    LogoLayoutChangeListener(LeftNavLogoTask logoTask, View logoArea, int width, int height) {
        this.logoTask = logoTask;
        this.logoArea = logoArea;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        // The new size comes from the new bounds, e.g. left 0 and right 240 give a width of 240.
        // The old bounds are ignored.
        ImageUtil.adjustLogoLayout(logoArea, logoTask.fragment.logo, width, height, right - left, bottom - top);
    }
}
