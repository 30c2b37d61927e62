/*
 * Places a hold on the document whose ID is the clicked view's tag by running a PlaceHoldAsyncTask
 * and reacting in its onPostExecute callback. On success the button switches to its
 * remove-from-hold form and ShowAllButtonHelper refreshes the returned document. On an error or an
 * empty result a failure dialog is shown.
 */
package com.quaranix.android.cloudlibrary.ui.actions;

import android.view.View;
import android.widget.Button;

import com.quaranix.android.cloudlibrary.network.PlaceHoldAsyncTask;
import com.quaranix.android.cloudlibrary.ui.dialog.ActionFailedDialogBuilder;
import com.quaranix.android.cloudlibrary.ui.views.ShowAllButtonHelper;
import com.utility.android.base.datacontract.response.HoldDocumentResponse;
import com.zalneto.android.kindle.R;

public class AddToHoldListOnClickListener implements View.OnClickListener {
    /**
     * Passed on to ShowAllButtonHelper so the new button form matches whether the button sits
     * inside a document view.
     */
    private final boolean isInDocument;

    public AddToHoldListOnClickListener(boolean isInDocument) {
        this.isInDocument = isInDocument;
    }

    @Override
    public void onClick(final View v) {
        // The view is disabled before the request starts so repeated taps cannot queue more hold
        // requests.
        v.setEnabled(false);
        final PlaceHoldAsyncTask t = new PlaceHoldAsyncTask(v.getContext(),
                v.getTag().toString()) {
            @Override
            public void onPostExecute(HoldDocumentResponse result) {
                super.onPostExecute(result);
                // A null result makes no change to the UI.
                if (result != null) {
                    if (result.getResult() != null && result.getError() == null) {
                        ShowAllButtonHelper.setActionButtonRemoveFromHoldList((Button) v, isInDocument);
                        ShowAllButtonHelper.refresh(v.getContext(), result.getResult()
                                .getDocument());
                    } else {
                        // The dialog shows the server's error message when there is one, and
                        // otherwise the generic problem_holding_book text.
                        new ActionFailedDialogBuilder(_context,
                                R.string.problem_holding_book, result.getError() != null
                                        ? result.getError().getMsg()
                                        : _context.getString(R.string.problem_holding_book)).show();
                    }
                }
            }
        };
        t.start();
        ShowAllButtonHelper.setupButtonTransition(v);
    }
}
