/*
 * On a background thread, doInBackground finds the chapter's file through
 * StorageUtils.getChapterFile, deletes it and then has the DownloadEngine clear the chapter's
 * status. It returns a failure string, where null means success. onPostExecute runs on the main
 * thread and reports that one outcome to every registered download listener.
 */
package com.quanerel.audioengine.mobile;

import android.os.AsyncTask;

import com.quanerel.audioengine.mobile.util.StorageUtils;
import com.quanerel.audioengine.model.AudioEngineError;
import com.quanerel.audioengine.model.Chapter;

import java.io.File;
import java.io.IOException;

/**
 * Deletes one downloaded chapter file and resets the chapter to NOT_DOWNLOADED, then tells the
 * download listeners.
 */
public class DeleteChapterTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "DeleteChapterTask";

    private final DownloadEngine mEngine;
    private final String mSession;
    private final Chapter mChapter;

    public DeleteChapterTask(DownloadEngine engine, String session, String contentId, Integer partNumber, Integer chapterNumber) {
        mEngine = engine;
        mSession = session;
        // The task works from the three ids alone, and the listener calls pass the same three
        // back.
        mChapter = new Chapter(contentId, partNumber, chapterNumber);
    }

    /**
     * Returns null on success, else the failure message.
     */
    @Override
    protected String doInBackground(Void... params) {
        try {
            File file = new StorageUtils().getChapterFile(mEngine.getContext(), mChapter);
            // A missing file counts as already deleted, so the status is still cleared. Only an
            // existing file that fails to delete stops the task.
            if (file.exists() && !file.delete()) {
                return AudioEngineError.DELETE_FAILED;
            }
        } catch (IOException e) {
            QuanerelLog.e(TAG, "Exception deleting " + mChapter + " of session " + mSession + ": " + e.getMessage());
            return AudioEngineError.DELETE_FAILED;
        }
        // clearStatus runs only after the file is gone, so a failed delete leaves the stored
        // status as it was.
        mEngine.clearStatus(mChapter.contentId, mChapter.partNumber, mChapter.chapterNumber);
        return null;
    }

    @Override
    protected void onPostExecute(String failure) {
        // Every listener gets the same outcome, chosen by whether failure is null.
        for (int x = 0; x < DownloadEngine.mDownloadListeners.size(); x++) {
            if (failure == null) {
                DownloadEngine.mDownloadListeners.get(x).deleteCompleted(mChapter.contentId, mChapter.partNumber, mChapter.chapterNumber);
            } else {
                DownloadEngine.mDownloadListeners.get(x).deleteFailed(mChapter.contentId, mChapter.partNumber, mChapter.chapterNumber, failure);
            }
        }
    }
}
