package com.quaranix.android.cloudlibrary.ui;

/**
 * A screen shown at the root of the main content frame. On Back it either lets the activity open
 * the left navigation, or handles Back itself.
 */
public interface RootView {

    /**
     * @return true when Back may open the left navigation on this screen
     */
    boolean isReadyToOpenNav();

    /**
     * @return true when the screen consumed Back
     */
    boolean handleBack();
}
