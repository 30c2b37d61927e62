package com.brilatec.android.mmm.ui;

import android.support.v4.app.FragmentActivity;

import com.utility.android.base.logging.AnalyticsUtil;

/**
 * Base of the app's secondary screens. Back is first offered to handleBack, and the time the
 * screen is shown is counted.
 */
public abstract class MMMFragmentActivity extends FragmentActivity {

    /**
     * @return true when the screen consumed Back; by default it does not
     */
    public boolean handleBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsUtil.activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsUtil.activityStop(this);
    }
}
