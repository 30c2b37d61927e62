/*
 * Opens the reading screen for the document whose ID is the view's tag. It starts a
 * DocumentAsyncTask for that ID, sets the read-book preference, and shows a new
 * MyBooksParentFragment whose arguments carry the ID under "documentId".
 */
package com.quaranix.android.cloudlibrary.ui.actions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quaranix.android.cloudlibrary.network.DocumentAsyncTask;
import com.quaranix.android.cloudlibrary.ui.mybooks.MyBooksParentFragment;
import com.quaranix.android.cloudlibrary.ui.navigation.FragmentChangeActivity;
import com.quaranix.android.cloudlibrary.ui.views.ShowAllButtonHelper;
import com.quaranix.android.cloudlibrary.util.Prefs;

public class ContinueReadingOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        ShowAllButtonHelper.setupButtonTransition(v);
        v.setEnabled(false);
        String documentId = v.getTag().toString();
        FragmentChangeActivity fca = (FragmentChangeActivity) v.getContext();
        DocumentAsyncTask dat = new DocumentAsyncTask(v.getContext(),
                documentId);
        // The task's result is not used here, and the screen switch below does not wait for the
        // task to finish.
        dat.start();
        Prefs.setReadBook(true);
        Fragment frag = new MyBooksParentFragment();
        Bundle b = new Bundle();
        b.putString("documentId", documentId);
        frag.setArguments(b);
        fca.switchContentToChild(frag, "MyBooksParentFragment");
    }
}
