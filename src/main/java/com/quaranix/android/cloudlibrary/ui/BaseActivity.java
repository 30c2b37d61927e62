package com.quaranix.android.cloudlibrary.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.utility.android.base.cache.Globals;
import com.utility.android.base.logging.AnalyticsUtil;

/**
 * Base of the app's main screens: a fragment activity with an indeterminate progress indicator
 * that the web tasks switch on and off, counting the time it is shown and when it was last paused.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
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

    @Override
    public void onPause() {
        Globals.setLastOnPauseTimestamp(System.currentTimeMillis());
        super.onPause();
    }
}
