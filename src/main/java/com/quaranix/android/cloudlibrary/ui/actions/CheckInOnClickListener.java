/*
 * Checks in the document whose ID is the clicked view's tag through a CheckinAsyncTask. When the
 * task reports success, the button switches to its check-out form and the helper refreshes the
 * document. If the document details screen is open inside a FragmentChangeActivity, the document
 * fragment in content_frame is also hidden. Any failure puts the check-in form back on the button.
 */
package com.quaranix.android.cloudlibrary.ui.actions;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.quaranix.android.cloudlibrary.network.CheckinAsyncTask;
import com.quaranix.android.cloudlibrary.ui.documents.BaseDocumentFragment;
import com.quaranix.android.cloudlibrary.ui.navigation.FragmentChangeActivity;
import com.quaranix.android.cloudlibrary.ui.views.ShowAllButtonHelper;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetDocumentResponse;
import com.zalneto.android.kindle.R;

public class CheckInOnClickListener implements View.OnClickListener {
    private final boolean isInDocument;

    public CheckInOnClickListener(boolean isInDocument) {
        this.isInDocument = isInDocument;
    }

    @Override
    public void onClick(final View v) {
        v.setEnabled(false);
        final CheckinAsyncTask t = new CheckinAsyncTask(v.getContext(),
                v.getTag().toString()) {
            @Override
            public void onPostExecute(GetDocumentResponse result) {
                super.onPostExecute(result);
                // A null result, a null payload or any error counts as failure, and the button
                // returns to its check-in form for the same placement.
                if (result == null || result.getResult() == null
                        || result.getError() != null) {
                    ShowAllButtonHelper.setActionButtonCheckIn((Button) v, isInDocument);
                } else {
                    ShowAllButtonHelper.setActionButtonCheckOut((Button) v);
                    ShowAllButtonHelper.refresh(v.getContext(), result.getResult());
                    // Both conditions are needed: the Globals flag says the details screen is
                    // showing, and the instanceof check keeps the cast below from failing.
                    if (Globals.getInstance().isDocumentDetailsOpen()
                            && _context instanceof FragmentChangeActivity) {
                        FragmentChangeActivity fca = (FragmentChangeActivity) _context;
                        Fragment f = fca.getSupportFragmentManager().findFragmentById(
                                R.id.content_frame);
                        // Only a BaseDocumentFragment in content_frame is hidden; any other
                        // fragment there is left alone.
                        if (f != null && f instanceof BaseDocumentFragment) {
                            BaseDocumentFragment bdf = (BaseDocumentFragment) f;
                            bdf.hideDocument();
                        }
                    }
                }
            }
        };
        t.start();
        ShowAllButtonHelper.setupButtonTransition(v);
    }
}
