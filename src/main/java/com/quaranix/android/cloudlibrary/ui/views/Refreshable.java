package com.quaranix.android.cloudlibrary.ui.views;

import com.utility.android.base.datacontract.shared.Document;

/**
 * A list screen that can redraw its content, as a whole or for one changed document.
 */
public interface Refreshable {

    void refresh();

    void refresh(Document doc);
}
