package com.quaranix.android.cloudlibrary.network.abstraction;

import android.content.Context;

import com.utility.android.base.logging.AndroidLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A WebResponseAsyncTask which tracks which exclusive tasks are currently running. If the same Exclusive Task is
 * called again while one is still running, it will cancel the currently running task and start a new task.
 * 
 * @param <T>
 *            The type that the doInBackground task will return
 */
public abstract class ExclusiveWebResponseAsyncTask<T> extends WebResponseAsyncTask<T> {

    /**
     * The TAG for the class, used for logging purposes
     */
    private static final String TAG = "ExclusiveAsyncTask";

    /**
     * List that contains all currently running exclusive web response tasks in the application
     */
    public static List<ExclusiveWebResponseAsyncTask<?>> exclusiveTasks = new ArrayList<ExclusiveWebResponseAsyncTask<?>>();

    /**
     * Constructor must be used by a super constructor
     * 
     * @param context
     *            The context of the current activity
     */
    public ExclusiveWebResponseAsyncTask(Context context) {
        super(context);
    }

    /**
     * When the default WebResponseAsyncTask calls onPreExecute, this function will check whether another Exclusive
     * Task of the same type is running. If so, it is cancelled.
     */
    @Override
    public void onPreExecute() {
        // The static list is only touched from onPreExecute and onPostExecute, which AsyncTask
        // runs on the main thread.
        Iterator<ExclusiveWebResponseAsyncTask<?>> iterator = exclusiveTasks.iterator();
        while (iterator.hasNext()) {
            ExclusiveWebResponseAsyncTask<?> x = iterator.next();
            // This matches when the listed task's class is this task's class or a superclass of
            // it. A subclass start therefore cancels a parent-type task, but not the other way
            // round.
            if (x.getClass().isInstance(this)) {
                AndroidLog.d(TAG, "Found another exclusive task of the same type (" + this.getClass().getSimpleName() + ") running. Canceling it ...");
                x.cancel(true);
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                iterator.remove();
            }
        }
        // The task is listed before super.onPreExecute, which may cancel it for offline mode. A
        // cancelled task never reaches onPostExecute, so it stays listed until a later matching
        // start removes it.
        exclusiveTasks.add(this);
        super.onPreExecute();
    }

    /**
     * When the default WebResponseAsyncTask calls onPostExecute, this will remove this task from the exclusive task
     * list
     */
    @Override
    public void onPostExecute(T result) {
        // Removal uses equals, which compares identity unless a subclass overrides it.
        exclusiveTasks.remove(this);
        super.onPostExecute(result);
    }
}
