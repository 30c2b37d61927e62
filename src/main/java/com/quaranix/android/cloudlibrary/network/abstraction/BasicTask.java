package com.quaranix.android.cloudlibrary.network.abstraction;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.quaranix.android.cloudlibrary.network.ConnectionRestoredAsyncTask;
import com.quaranix.android.cloudlibrary.ui.BaseActivity;
import com.quaranix.android.cloudlibrary.util.FragmentHelper;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.logging.Diagnostics;
import com.utility.android.base.network.ConnectionManager;
import com.utility.android.base.network.NetworkQueueController;

/**
 * A task similar to the AsyncTask class, which wraps an AsyncTask and delegates its callbacks to this class
 * 
 * @param <T>
 *            The return type of the doInBackground function that happens on a background thread
 */
public abstract class BasicTask<T> {

    /**
     * TAG for logging purposes in this class
     */
    private static final String TAG = "BasicTask";

    /**
     * The context of the task
     */
    protected Context _context;

    /**
     * AsyncTask wrapped by this task
     */
    protected AsyncTask<Void, Void, T> task;

    /**
     * Base function to override in the extending class. This function will run on a background thread
     * @return the result of the task
     */
    protected abstract T doInBackground();

    /**
     * Starts the task
     */
    public void start() {
        // An AsyncTask can be executed only once, so each start builds a new one. This lets the
        // same BasicTask be started again, as happens after a re-login.
        task = new AsyncTask<Void, Void, T>() {

            @Override
            protected T doInBackground(Void... params) {
                // Runs on a background thread. The pre- and post-execute callbacks run on the main
                // thread.
                return BasicTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(T result) {
                super.onPostExecute(result);
                BasicTask.this.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BasicTask.this.onPreExecute();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                BasicTask.this.cleanUpAfterCancel();
            }
        };

        // From Honeycomb on, plain execute runs tasks one at a time. Naming the thread pool keeps
        // them parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            AndroidLog.d(TAG, "Start with thread pool executor");
            AsyncTaskInstrumentation.executeOnExecutor(task, AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            AndroidLog.d(TAG, "Start with serial executor");
            AsyncTaskInstrumentation.execute(task, new Void[0]);
        }
    }

    /**
     * Runs only when the wrapped task finishes without being cancelled. A cancelled task goes to
     * onCancelled, which only undoes the setup made in onPreExecute.
     */
    public void onPostExecute(T result) {
        String tag = TAG;
        // Uses the subclass tag so the trace key matches the one started in onPreExecute.
        if (this instanceof WebResponseAsyncTask) {
            tag = ((WebResponseAsyncTask<T>) this).getTag();
        }
        Diagnostics.StopMethodTracingByKey(tag, tag, tag + " took: ");
        NetworkQueueController.getInstance().DecrementNQCount();
        if ((this._context != null) && (this._context instanceof BaseActivity)) {
            // The progress indicator is only touched when the activity is able to take fragments.
            if (!FragmentHelper.isActivityTooBusyToGetFragment((BaseActivity) _context)) {
                ((BaseActivity) this._context).setProgressBarIndeterminateVisibility(false);
            }
        }
        AndroidLog.d(TAG, "onPostExecute: Base Web Async Task");
    }

    public void onPreExecute() {
        String tag = TAG;
        if (this instanceof WebResponseAsyncTask) {
            WebResponseAsyncTask<T> webTask = (WebResponseAsyncTask<T>) this;
            tag = webTask.getTag();

            ConnectionManager cm = ConnectionManager.getInstance();
            // Offline mode cancels the request before doInBackground runs.
            // ConnectionRestoredAsyncTask is exempt so it can still run while the app is offline.
            if (cm.isAppOfflineMode() && !(this instanceof ConnectionRestoredAsyncTask)) {
                AndroidLog.d(TAG, "Application is in offline mode, so not making web request");
                task.cancel(true);
            }
        }

        // The steps below still run after a cancel above. The trace started here is stopped by key
        // in onPostExecute, or in onCancelled for a cancelled task.
        Diagnostics.StartMethodTracingByKey(tag, tag);
        NetworkQueueController.getInstance().IncrementNQCount();
        if ((this._context != null) && (this._context instanceof BaseActivity)) {
            if (!FragmentHelper.isActivityTooBusyToGetFragment((BaseActivity) _context)) {
                ((BaseActivity) this._context).setProgressBarIndeterminateVisibility(true);
            }
        }
        AndroidLog.d(TAG, "onPreExecute: Base Web Async Task");
    }

    private void cleanUpAfterCancel() {
        String tag = TAG;
        if (this instanceof WebResponseAsyncTask) {
            tag = ((WebResponseAsyncTask<T>) this).getTag();
        }
        Diagnostics.StopMethodTracingByKey(tag, tag, tag + " took: ");
        NetworkQueueController.getInstance().DecrementNQCount();
        if ((this._context != null) && (this._context instanceof BaseActivity)) {
            if (!FragmentHelper.isActivityTooBusyToGetFragment((BaseActivity) _context)) {
                ((BaseActivity) this._context).setProgressBarIndeterminateVisibility(false);
            }
        }
    }
}
