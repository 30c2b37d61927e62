/*
 * Base for background tasks that call the feed service. It supplies a helper that fetches a new
 * bearer token and stores it in Prefs, and a start method that runs the task only when
 * ConnectionManager reports the device online. It also holds the trace field that instrumentation
 * sets through _nr_setTrace. Subclasses call updateTwitterBearerToken from doInBackground, so the
 * token request runs off the main thread.
 */
package com.quaranix.android.cloudlibrary.network.abstraction;

import android.os.AsyncTask;
import android.os.Build;

import com.quaranix.android.cloudlibrary.network.WebService;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.tracing.Trace;
import com.utility.android.base.datacontract.response.GetTwitterBearerTokenResponse;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.ConnectionManager;

public abstract class BaseTwitterAsyncTask<T> extends AsyncTask<Void, Void, T> implements TraceFieldInterface {

    private static final String TAG = "BaseTwitterAsyncTask";

    public Trace _nr_trace;

    /**
     * Never throws: a failed request is logged.
     */
    protected void updateTwitterBearerToken() {
        GetTwitterBearerTokenResponse response = null;
        AndroidLog.d(TAG, "Updating twitter bearer token");
        try {
            response = WebService.getTwitterBearerToken();
        } catch (Exception e) {
            AndroidLog.w(TAG, "Error occured while updating twitter bearer token:");
            AndroidLog.printStackTrace(TAG, e);
        }
        // Only a non-null response replaces the stored token; after an exception the previous
        // value stays.
        if (response != null) {
            AndroidLog.d(TAG, "Got twitter bearer token");
            Prefs.setTwitterBearerToken(response.getToken());
        }
    }

    public void start() {
        // When offline the task is never executed, so neither doInBackground nor onPostExecute
        // runs and the caller gets no result.
        if (ConnectionManager.isOnline()) {
            AndroidLog.d("Async Task", "Start with Serial Executor");
            // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
            // executor is chosen to let them run in parallel; older versions fall back to execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                AsyncTaskInstrumentation.executeOnExecutor(this, AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                AsyncTaskInstrumentation.execute(this, new Void[0]);
            }
        }
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            this._nr_trace = trace;
        } catch (Exception e) {
        }
    }
}
