package com.quaranix.android.cloudlibrary.ui.documents;

/**
 * Told when a BaseDocumentFragment hides its document pop-in.
 */
public interface OnClosedListener {
    void onClosed();
}
