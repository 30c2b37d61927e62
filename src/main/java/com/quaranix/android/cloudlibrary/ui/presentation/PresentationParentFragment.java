/*
 * Hosts the featured presentations screen. It sets the activity title to the featured string when
 * created and supplies a new PresentationFragment as the top fragment for BaseDocumentFragment.
 */
package com.quaranix.android.cloudlibrary.ui.presentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quaranix.android.cloudlibrary.ui.documents.BaseDocumentFragment;
import com.zalneto.android.kindle.R;

public class PresentationParentFragment extends BaseDocumentFragment {

    public static final String TAG = "PresentationParentFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // stuff for the top bar
        getActivity().setTitle(R.string.featured);
    }

    @Override
    public Fragment getTopFragment() {
        return new PresentationFragment();
    }
}
