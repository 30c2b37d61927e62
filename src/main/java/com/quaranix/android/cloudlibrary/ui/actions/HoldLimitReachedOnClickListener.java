/*
 * Tapping shows an error dialog with the hold-limit title and message, passing NO_ACTION. It sends
 * no request and does not disable the view.
 */
package com.quaranix.android.cloudlibrary.ui.actions;

import android.view.View;

import com.quaranix.android.cloudlibrary.ui.views.MMMAlertDialog;
import com.zalneto.android.kindle.R;

public class HoldLimitReachedOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(final View v) {
        String title = v.getContext().getString(R.string.hold_limit_reached_title);
        String message = v.getContext().getString(R.string.hold_limit_reached);
        MMMAlertDialog.displayErrorMessage(v.getContext(), title, message, MMMAlertDialog.NO_ACTION);
    }
}
