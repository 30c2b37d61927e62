package com.quaranix.android.cloudlibrary.network;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.logging.AndroidLog;

/**
 * Loads a library's logo from the image server. Subclasses show it in onPostExecute, which gets
 * null when the logo could not be loaded.
 */
public class LibraryLogoAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    private static final String TAG = "LibraryLogoAsyncTask";

    private final String libraryId;
    private final DisplayImageOptions options;

    public LibraryLogoAsyncTask(String libraryId, DisplayImageOptions options) {
        this.libraryId = libraryId;
        this.options = options;
    }

    /**
     * The logo's address: the image server with the library id.
     */
    private static String getLogoURL(String libraryId) {
        return Globals.getInstance().getAppConfig().getImageURL() + "?libraryid=" + Uri.encode(libraryId);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            return ImageLoader.getInstance().loadImageSync(getLogoURL(libraryId), options);
        } catch (Exception e) {
            AndroidLog.printStackTrace(TAG, e);
        }
        return null;
    }

    public void start() {
        AsyncTaskInstrumentation.executeOnExecutor(this, AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
