/*
 * doInBackground builds its own PersistenceEngine through a new Dagger component. It deletes media
 * through StorageUtils.deleteMedia and then removes the stored rows, for one content or for all of
 * them. Its failure message, where null means success, reaches onPostExecute on the main thread.
 * onPostExecute turns that into deleteFailed, deleteAllCompleted or deleteCompleted for each
 * listener.
 */
package com.quanerel.audioengine.mobile;

import android.os.AsyncTask;

import com.quanerel.audioengine.exceptions.AudioEngineException;
import com.quanerel.audioengine.mobile.util.StorageUtils;
import com.quanerel.audioengine.model.Content;

/**
 * Deletes the downloaded files and the stored rows of one audiobook, or of every downloading or
 * downloaded audiobook when the content id is null, then tells the download listeners.
 */
public class DeleteContentTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "DeleteContentTask";

    private final DownloadEngine mEngine;
    private final String mSession;
    private final String mContentId;

    public DeleteContentTask(DownloadEngine engine, String session, String contentId) {
        mEngine = engine;
        mSession = session;
        mContentId = contentId;
    }

    /**
     * Returns null on success, else the failure message.
     */
    @Override
    protected String doInBackground(Void... params) {
        // A fresh component is built on each run, from the engine's context and this task's
        // session.
        PersistenceEngine persistenceEngine = DaggerMobileEngineComponent.builder()
                .mobileEngineModule(new MobileEngineModule(mEngine.getContext(), mSession))
                .build().persistenceEngine();
        StorageUtils storageUtils = new StorageUtils();
        try {
            // The rows supply the list of content to delete. So each content's media is deleted
            // before clear() wipes the rows; clearing first would leave nothing to iterate.
            if (mContentId == null) {
                for (Content content : persistenceEngine.getDownloadingAndDownloadedContent()) {
                    storageUtils.deleteMedia(mEngine.getContext(), content, false);
                }
                persistenceEngine.clear();
            } else {
                Content content = persistenceEngine.get(mContentId);
                // Media go before the row. An AudioEngineException from any step returns its
                // message and skips the steps after it.
                storageUtils.deleteMedia(mEngine.getContext(), content, false);
                persistenceEngine.delete(content);
            }
        } catch (AudioEngineException e) {
            QuanerelLog.e(TAG, "Exception deleting " + (mContentId == null ? "all content" : mContentId) + ": " + e.getMessage());
            return e.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String failure) {
        for (int x = 0; x < DownloadEngine.mDownloadListeners.size(); x++) {
            // For a failed delete-all run, deleteFailed receives a null content id.
            if (failure != null) {
                DownloadEngine.mDownloadListeners.get(x).deleteFailed(mContentId, failure);
            } else if (mContentId == null) {
                DownloadEngine.mDownloadListeners.get(x).deleteAllCompleted();
            } else {
                DownloadEngine.mDownloadListeners.get(x).deleteCompleted(mContentId);
            }
        }
    }
}
