/*
 * On click, starts a ConnectionRestoredTask with the fragment's activity as context. That task
 * runs the check and, on a false result, switches the app online and restarts the main activity.
 */
package com.quaranix.android.cloudlibrary.ui.navigation;

import android.view.View;

import com.quaranix.android.cloudlibrary.network.ConnectionRestoredAsyncTask;
import com.utility.android.base.logging.AndroidLog;

class OfflineRestoreClickListener implements View.OnClickListener {
    private final OfflineLeftNavFragment fragment;

    OfflineRestoreClickListener(OfflineLeftNavFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AndroidLog.i("OfflineLeftNavFragment", "Connection has been restored");
        ConnectionRestoredAsyncTask isOnline = new ConnectionRestoredTask(this, fragment.getActivity());
        // Run the async call
        isOnline.start();
    }
}
