/*
 * Adds the document whose ID is the clicked view's tag to the wish list through a
 * PlaceWishAsyncTask. Only when the reply has no error and carries a document does the button
 * switch to its remove-from-wish-list form and the helper refresh that document. Otherwise nothing
 * changes and no dialog appears.
 */
package com.quaranix.android.cloudlibrary.ui.actions;

import android.view.View;
import android.widget.Button;

import com.quaranix.android.cloudlibrary.network.PlaceWishAsyncTask;
import com.quaranix.android.cloudlibrary.ui.views.ShowAllButtonHelper;
import com.utility.android.base.datacontract.response.WishDocumentResponse;

public class PlaceWishOnClickListener implements View.OnClickListener {
    private final boolean isInDocument;

    public PlaceWishOnClickListener(boolean isInDocument) {
        this.isInDocument = isInDocument;
    }

    @Override
    public void onClick(final View v) {
        v.setEnabled(false);
        final PlaceWishAsyncTask t = new PlaceWishAsyncTask(v.getContext(),
                v.getTag().toString()) {
            @Override
            public void onPostExecute(WishDocumentResponse result) {
                super.onPostExecute(result);
                if (result != null && result.getError() == null && result.getResult() != null
                        && result.getResult().getDocument() != null) {
                    ShowAllButtonHelper.setActionButtonRemoveFromWishList((Button) v, isInDocument);
                    ShowAllButtonHelper.refresh(v.getContext(), result.getResult().getDocument());
                }
            }
        };
        t.start();
        // As in the hold listeners, the transition is set up after the task has started.
        ShowAllButtonHelper.setupButtonTransition(v);
    }
}
