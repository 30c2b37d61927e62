/*
 * Borrows the document whose ID is the clicked view's tag through a CheckoutAsyncTask. On success
 * it sets the read-book preference and switches to a MyBooksParentFragment for the new loan. When
 * FragmentHelper reports that the activity is too busy for a fragment change, it registers a
 * post-rotation transition in Globals with the document ID instead. On an error it shows a failure
 * dialog with the server message, unless the activity is too busy.
 */
package com.quaranix.android.cloudlibrary.ui.actions;

import android.view.View;

import com.quaranix.android.cloudlibrary.network.CheckoutAsyncTask;
import com.quaranix.android.cloudlibrary.ui.dialog.ActionFailedDialogBuilder;
import com.quaranix.android.cloudlibrary.ui.mybooks.MyBooksParentFragment;
import com.quaranix.android.cloudlibrary.ui.navigation.FragmentChangeActivity;
import com.quaranix.android.cloudlibrary.ui.views.ShowAllButtonHelper;
import com.quaranix.android.cloudlibrary.util.FragmentHelper;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.LoanDocumentResponse;
import com.zalneto.android.kindle.R;

public class CheckOutOnClickListener implements View.OnClickListener {

    protected static final String TAG = "CheckOutOnClickListener";

    public CheckOutOnClickListener() {
    }

    @Override
    public void onClick(View v) {
        v.setEnabled(false);
        // Unlike the hold and wish listeners, this one sets up the transition before the task
        // starts.
        ShowAllButtonHelper.setupButtonTransition(v);
        final CheckoutAsyncTask t = new CheckoutAsyncTask(v.getContext(),
                v.getTag().toString()) {
            @Override
            public void onPostExecute(LoanDocumentResponse result) {
                super.onPostExecute(result);
                // A null result or a null task context ends the callback with no change to the UI.
                if(result != null && _context != null){
                    // This cast assumes the task's context is a FragmentChangeActivity.
                    FragmentChangeActivity fca = (FragmentChangeActivity) _context;
                    if (result.getError() == null) {
                        if(!FragmentHelper
                                .isActivityTooBusyToGetFragment(fca)){
                            Prefs.setReadBook(true);
                            MyBooksParentFragment frag = MyBooksParentFragment
                                    .getInstance(result.getResult()
                                            .getDocument()
                                            .getDocumentID());
                            fca.switchContent(frag, "MyBooksParentFragment");
                        }else{
                            // When the activity cannot take a fragment change now, the document ID
                            // is registered in Globals under 5555 rather than being dropped.
                            Globals.getInstance().registerPostRotationTransition(
                                    5555,
                                    result.getResult()
                                    .getDocument()
                                    .getDocumentID());
                        }
                    } else {
                        // If the activity is busy, the error is not shown at all.
                        if(!FragmentHelper
                                .isActivityTooBusyToGetFragment(fca)){
                        new ActionFailedDialogBuilder(_context,
                                R.string.problem_borrowing_book, result.getError().getMsg()).show();
                        }
                    }
                }
            }
        };
        t.start();
    }
}
