package com.quaranix.android.cloudlibrary.network;

import android.os.AsyncTask;

import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.interfaces.ILogin;

/**
 * Logs the stored patron in again after the server refused the session token, and tells the
 * listener once a new token is held. A failed login is only logged.
 */
public class ReAuthAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "ReAuthAsyncTask";

    private final ILogin listener;

    public ReAuthAsyncTask(ILogin listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            return DataFetcher.attemptToken();
        } catch (Exception e) {
            AndroidLog.printStackTrace(TAG, e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean loggedIn) {
        if (loggedIn) {
            listener.OnLogin();
        } else {
            AndroidLog.w(TAG, "Login again failed");
        }
    }
}
