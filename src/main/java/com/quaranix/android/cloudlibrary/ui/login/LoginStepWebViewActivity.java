/*
 * Hosts a LoginStepWebViewFragment in content_frame, titled with the enter_library_info string.
 * The fragment is found by its tag and is added only when it is missing or not attached, so
 * recreating the activity keeps a single copy.
 */
package com.quaranix.android.cloudlibrary.ui.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brilatec.android.mmm.ui.MMMFragmentActivity;
import com.zalneto.android.kindle.R;

public class LoginStepWebViewActivity extends MMMFragmentActivity {
    public static final String TAG = "LoginStepWebViewActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        setTitle(getString(R.string.enter_library_info));
        // If the fragment already exists and it has been added, don't recreate it.
        final String TAG = "LoginStepWebViewFragment";

        // The fragment manager keeps fragments across recreation, so the lookup finds the one
        // added earlier.
        Fragment loginStepWebViewFragment = getSupportFragmentManager().findFragmentByTag(TAG);
        // A new fragment is created and added only when none is found or the found one is not
        // added.
        if (loginStepWebViewFragment == null || !loginStepWebViewFragment.isAdded()) {
            loginStepWebViewFragment = new LoginStepWebViewFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, loginStepWebViewFragment, TAG)
                    .commit();
        }
    }

}
