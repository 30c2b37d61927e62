/*
 * Takes the document whose ID is the clicked view's tag off the wish list through a
 * RemoveWishAsyncTask. On a reply with a result and no error, the button returns to its
 * add-to-wish-list form and the helper refreshes the returned document. Other replies change
 * nothing.
 */
package com.quaranix.android.cloudlibrary.ui.actions;

import android.view.View;
import android.widget.Button;

import com.quaranix.android.cloudlibrary.network.RemoveWishAsyncTask;
import com.quaranix.android.cloudlibrary.ui.views.ShowAllButtonHelper;
import com.utility.android.base.datacontract.response.GetDocumentResponse;

public class RemoveWishOnClickListener implements View.OnClickListener {
    private final boolean isInDocument;

    public RemoveWishOnClickListener(boolean isInDocument) {
        this.isInDocument = isInDocument;
    }

    @Override
    public void onClick(final View v) {
        // The view is disabled first so repeated taps cannot send another removal while this one
        // is running.
        v.setEnabled(false);
        final RemoveWishAsyncTask t = new RemoveWishAsyncTask(v.getContext(),
                v.getTag().toString()) {
            @Override
            public void onPostExecute(GetDocumentResponse result) {
                super.onPostExecute(result);
                if (result != null && result.getResult() != null && result.getError() == null) {
                    ShowAllButtonHelper.setActionButtonAddToWishList((Button) v, isInDocument);
                    ShowAllButtonHelper.refresh(v.getContext(), result.getResult());
                }
            }
        };
        t.start();
        ShowAllButtonHelper.setupButtonTransition(v);
    }
}
