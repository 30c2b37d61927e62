/*
 * When the base connectivity task finishes with a false result, switches the app to online mode
 * and relaunches the main activity as the root of a fresh task. A true result is only logged.
 */
package com.quaranix.android.cloudlibrary.ui.navigation;

import android.content.Context;
import android.content.Intent;

import com.quaranix.android.cloudlibrary.network.ConnectionRestoredAsyncTask;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.ConnectionManager;

class ConnectionRestoredTask extends ConnectionRestoredAsyncTask {
    final OfflineRestoreClickListener listener;

    ConnectionRestoredTask(OfflineRestoreClickListener listener, Context context) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onPostExecute(java.lang.Boolean failed) {
        super.onPostExecute(failed);
        AndroidLog.i("OfflineLeftNavFragment", "Results from isonline test: " + failed.toString());
        if (!failed) {
            // Mark connection as up
            ConnectionManager.getInstance().setAppOnlineMode();
            // Restart the main activity in a fresh task
            Intent newActivityIntent = new Intent(_context, FragmentChangeActivity.class);
            newActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // CLEAR_TASK only takes effect together with NEW_TASK. Together they clear the task
            // that will hold the activity before it starts, so earlier activities are not left on
            // the back stack.
            newActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            _context.startActivity(newActivityIntent);
        }
    }
}
