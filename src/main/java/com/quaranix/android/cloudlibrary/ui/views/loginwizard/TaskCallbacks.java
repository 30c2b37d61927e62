package com.quaranix.android.cloudlibrary.ui.views.loginwizard;

/**
 * An interface for the callback of async tasks
 */
public interface TaskCallbacks {

    abstract void onPreExecute();

    /**
     * Receives progress as an int percentage; this interface enforces no range on it.
     */
    abstract void onProgressUpdate(int percent);

    abstract void onCancelled();

    abstract void onPostExecute();
}
