/*
 * Cancels the hold on the document whose ID is the clicked view's tag through a
 * RemoveHoldAsyncTask. When the reply has a result and no error, the button returns to its
 * add-to-hold form and the helper refreshes the document. Any other reply leaves the view
 * unchanged.
 */
package com.quaranix.android.cloudlibrary.ui.actions;

import android.view.View;
import android.widget.Button;

import com.quaranix.android.cloudlibrary.network.RemoveHoldAsyncTask;
import com.quaranix.android.cloudlibrary.ui.views.ShowAllButtonHelper;
import com.utility.android.base.datacontract.response.GetDocumentResponse;
import com.utility.android.base.logging.AndroidLog;

public class RemoveFromHoldOnClickListener implements View.OnClickListener {
    private static final String TAG = "RemoveFromHoldOnClickListener";
    private final boolean isInDocument;

    public RemoveFromHoldOnClickListener(boolean isInDocument) {
        this.isInDocument = isInDocument;
    }

    @Override
    public void onClick(final View v) {
        AndroidLog.d(TAG, "Removing item from hold");

        final RemoveHoldAsyncTask t = new RemoveHoldAsyncTask(v.getContext(),
                v.getTag().toString()) {
            @Override
            public void onPostExecute(GetDocumentResponse result) {
                super.onPostExecute(result);
                AndroidLog.d(TAG, "Item successfully removed, need to update the view now");
                // The refresh is given the whole result, because a GetDocumentResponse result is
                // passed straight to refresh, whereas the hold reply needs getDocument() first.
                if (result != null && result.getResult() != null && result.getError() == null) {
                    AndroidLog.d(TAG, "Updating the view");
                    ShowAllButtonHelper.setActionButtonAddToHoldList((Button) v, isInDocument);
                    ShowAllButtonHelper.refresh(v.getContext(), result.getResult());
                }
            }
        };
        t.start();
        ShowAllButtonHelper.setupButtonTransition(v);
    }
}
