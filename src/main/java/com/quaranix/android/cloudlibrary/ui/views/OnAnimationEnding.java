package com.quaranix.android.cloudlibrary.ui.views;

/**
 * Told when an AnimatingLinearLayout's animation has ended.
 */
public interface OnAnimationEnding {
    void animationEnded();
}
