/*
 * Shows the offline popup's title and message in a dialog when the view is tapped, using the
 * reading-list fragment for its strings and host activity.
 */
package com.quaranix.android.cloudlibrary.ui.mybooks;

import android.view.View;

import com.quaranix.android.cloudlibrary.ui.views.MMMAlertDialog;
import com.zalneto.android.kindle.R;

class OfflinePopupClickListener implements View.OnClickListener {

    final MyBooksReadingFragment fragment;

    OfflinePopupClickListener(MyBooksReadingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final String title = fragment.getString(R.string.mybooks_offline_popup_title);
        final String message = fragment.getString(R.string.mybooks_offline_popup_message);
        // NO_ACTION is passed, and the dialog shows the system info icon.
        MMMAlertDialog.displayErrorMessage(fragment.getActivity(), title, message, MMMAlertDialog.NO_ACTION,
                android.R.drawable.ic_dialog_info);
    }
}
