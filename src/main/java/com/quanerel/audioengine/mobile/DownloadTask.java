/*
 * onPreExecute marks the chapter DOWNLOADING. doInBackground checks storage, works out the resume
 * offset and calls fetch. fetch gets the playlist, saves the chapter's path and streams the HTTP
 * body into the file, publishing progress. A normal finish goes to onPostExecute, which either
 * resets the status and reports the failure, or drops the task entry and reports completion or
 * continues. Cancellation goes to onCancelled instead, where the pause and give-up flags decide
 * between PAUSED and NOT_DOWNLOADED.
 */
package com.quanerel.audioengine.mobile;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.quanerel.audioengine.crypt.MrCrypto;
import com.quanerel.audioengine.exceptions.AudioEngineException;
import com.quanerel.audioengine.exceptions.ChapterNotFoundException;
import com.quanerel.audioengine.exceptions.ContentNotFoundException;
import com.quanerel.audioengine.mobile.util.AudioUtils;
import com.quanerel.audioengine.mobile.util.StorageUtils;
import com.quanerel.audioengine.model.AudioEngineError;
import com.quanerel.audioengine.model.Chapter;
import com.quanerel.audioengine.model.Content;
import com.quanerel.audioengine.model.DownloadStatus;
import com.quanerel.audioengine.model.Playlist;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import retrofit.RetrofitError;

/**
 * Downloads one chapter file into StorageUtils.getChapterFile, encrypted by the service in
 * 20480-byte chunks and stored as received. A partial file is resumed from its last whole chunk.
 * Events go to the DownloadEngine's listeners; when the chapter is done and continueToNext is set,
 * the engine is asked for the next chapter (see DownloadEngine.download).
 */
public class DownloadTask extends AsyncTask<Void, Integer, String> {

    private static final String TAG = "DownloadTask";
    /**
     * Sent with the playlist request as the chunk size. Also given to MrCrypto to get the
     * encrypted chunk size that resume offsets are rounded to.
     */
    private static final int CHUNK_SIZE = 20480;

    private final DownloadEngine mEngine;
    private final Content mContent;
    private final Chapter mChapter;
    private final String mCheckoutId;
    private final String mAccountId;
    private final Boolean mContinueToNext;
    private final Boolean mWrap;
    /**
     * Both flags are volatile because pause() and cancel() may be called from a thread other than
     * the one that reads them. They only pick the outcome in onCancelled. The copy loop itself
     * stops on isCancelled(), not on these flags.
     */
    private volatile boolean mPaused;
    private volatile boolean mGivenUp;

    public DownloadTask(DownloadEngine engine, Content content, Chapter chapter, String checkoutId, String accountId,
            Boolean continueToNext, Boolean wrap) {
        mEngine = engine;
        mContent = content;
        mChapter = chapter;
        mCheckoutId = checkoutId;
        mAccountId = accountId;
        mContinueToNext = continueToNext;
        mWrap = wrap;
    }

    /**
     * Marks the download as paused: when the task stops, the chapter becomes PAUSED and its partial
     * file is kept for resuming.
     */
    public void pause() {
        mPaused = true;
    }

    public boolean isPaused() {
        return mPaused;
    }

    /**
     * Marks the download as given up: when the task stops, its partial file is deleted.
     */
    public void cancel() {
        mGivenUp = true;
    }

    @Override
    protected void onPreExecute() {
        setStatus(DownloadStatus.DOWNLOADING);
    }

    /**
     * Returns null on success, else the failure message for the listeners.
     */
    @Override
    protected String doInBackground(Void... params) {
        // Publishing with no values signals the start. onProgressUpdate tells it apart by the
        // empty array.
        publishProgress();
        StorageUtils storageUtils = new StorageUtils();
        if (!storageUtils.checkAvailableStorage()) {
            return AudioEngineError.NO_STORAGE;
        }
        try {
            File file = storageUtils.getChapterFile(mEngine.getContext(), mChapter);
            // A null or non-positive size means unknown. The file is then always fetched, and its
            // final length is not checked.
            long size = mChapter.size != null ? mChapter.size : 0;
            int encryptedChunkSize = new MrCrypto(CHUNK_SIZE).getEncryptedChunkSize();
            // A file already at the expected size skips the network. Otherwise the offset is
            // rounded down to whole encrypted chunks. For example, a partial file of 2.5 chunks
            // resumes at the start of the third chunk, and the half chunk is dropped.
            if (size <= 0 || file.length() != size) {
                fetch(file, file.length() / encryptedChunkSize * encryptedChunkSize, size);
            }
            // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute. Returning here
            // keeps the chapter from being marked DOWNLOADED.
            if (isCancelled()) {
                return null;
            }
            // A short file after the stream ends is a failure. The partial file stays on disk, so
            // a later run resumes from it.
            if (size > 0 && file.length() != size) {
                QuanerelLog.e(TAG, "Downloaded " + file.length() + " of " + size + " bytes for " + mChapter);
                return AudioEngineError.DOWNLOAD_FAILED;
            }
            mEngine.setStatus(mChapter, DownloadStatus.DOWNLOADED);
            return null;
        } catch (RetrofitError e) {
            QuanerelLog.e(TAG, "Service error downloading " + mChapter + ": " + e.getMessage());
            return AudioEngineError.NETWORK_ERROR;
        } catch (IOException | AudioEngineException e) {
            QuanerelLog.e(TAG, "Error downloading " + mChapter + ": " + e.getMessage());
            // Only ChapterNotFoundException maps to CHAPTER_NOT_FOUND. Every other I/O or engine
            // error is reported as a network error.
            return e instanceof ChapterNotFoundException ? AudioEngineError.CHAPTER_NOT_FOUND : AudioEngineError.NETWORK_ERROR;
        }
    }

    /**
     * Gets the chapter's signed URL from the playlist and writes the file from the given offset on
     * (from 0 when the server ignores the range).
     */
    private void fetch(File file, long from, long size) throws IOException, AudioEngineException {
        String session = mEngine.getSession();
        AudioUtils audioUtils = new AudioUtils();
        Playlist playlist = audioUtils.getPlaylist(session, mChapter.contentId, mAccountId, mCheckoutId,
                DownloadEngine.ENCRYPTION_LOCATION, CHUNK_SIZE);
        Chapter entry = playlist.getChapter(mChapter.partNumber, mChapter.chapterNumber);
        if (entry == null) {
            throw new ChapterNotFoundException(mChapter + " is not in the playlist.");
        }
        // The signed path is stored on the in-memory chapter and in its database row before any
        // bytes are requested.
        mChapter.path = entry.path;
        ContentValues values = new ContentValues();
        values.put("path", entry.path);
        DaggerMobileEngineComponent.builder().mobileEngineModule(new MobileEngineModule(mEngine.getContext(), session))
                .build().persistenceEngine().update(mChapter, values);

        HttpURLConnection connection = (HttpURLConnection) audioUtils
                .buildURL(entry.path, session, DownloadEngine.ENCRYPTION_LOCATION, mCheckoutId, mAccountId).openConnection();
        // The Range header is sent only when resuming. With from at 0, a plain full request is
        // made.
        if (from > 0) {
            connection.setRequestProperty("Range", "bytes=" + from + "-");
        }
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + mChapter);
        }
        // A 206 means the server honoured the range, so writing continues at from. A 200 carries
        // the whole file, so writing restarts at 0.
        long written = code == HttpURLConnection.HTTP_PARTIAL ? from : 0;
        InputStream in = connection.getInputStream();
        RandomAccessFile out = null;
        try {
            out = new RandomAccessFile(file, "rw");
            // setLength trims everything past the write offset. That is the dropped partial chunk
            // when resuming, or the whole old file after a 200.
            out.setLength(written);
            out.seek(written);
            byte[] buffer = new byte[8192];
            int read;
            int lastPercent = -1;
            // isCancelled() is checked before each read, so a cancel stops the copy between
            // buffers. Bytes already written stay on disk.
            while (!isCancelled() && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                // For example, size 1000000 with 412345 bytes written gives 41. An update is
                // published only when the whole percent changes.
                int percent = size > 0 ? (int) (written * 100 / size) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    publishProgress(percent, contentProgress());
                }
            }
        } finally {
            if (out != null) {
                out.close();
            }
            in.close();
            connection.disconnect();
        }
    }

    private int contentProgress() {
        try {
            // Content-level progress comes from the engine. An unknown content counts as 0.
            return mEngine.getProgress(mContent.contentId);
        } catch (ContentNotFoundException e) {
            return 0;
        }
    }

    /**
     * No values: the download started; else chapter and content percentages.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values.length == 0) {
            mEngine.notifyDownloadStarted(mChapter);
        } else {
            mEngine.notifyDownloadProgress(mChapter, values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(String failure) {
        if (failure != null) {
            setStatus(DownloadStatus.NOT_DOWNLOADED);
            mEngine.notifyDownloadFailed(mChapter, failure);
            return;
        }
        // The entry goes first, so that download() below sees the chapter as DOWNLOADED and not
        // as in flight: it then reports this chapter complete and goes on to the next one.
        DownloadEngine.mDownloadTasks.remove(mEngine.getTaskId(mChapter));
        try {
            // When the whole content is DOWNLOADED, both chapter and content completion are
            // reported, and no further chapter is requested even if continueToNext is set.
            if (mEngine.getStatus(mContent.contentId) == DownloadStatus.DOWNLOADED) {
                mEngine.notifyDownloadComplete(mChapter);
                mEngine.notifyDownloadComplete(mContent);
            } else if (mContinueToNext) {
                mEngine.download(mContent.contentId, mChapter.partNumber, mChapter.chapterNumber, mCheckoutId, mAccountId,
                        mContinueToNext, mWrap);
            } else {
                mEngine.notifyDownloadComplete(mChapter);
            }
        } catch (ContentNotFoundException e) {
            QuanerelLog.e(TAG, e.getMessage());
            mEngine.notifyDownloadComplete(mChapter);
        }
    }

    @Override
    protected void onCancelled(String result) {
        // Pause wins when both flags are set, so the partial file is kept and the status becomes
        // PAUSED.
        if (mPaused) {
            setStatus(DownloadStatus.PAUSED);
            mEngine.notifyDownloadPaused(mChapter);
        } else {
            if (mGivenUp) {
                try {
                    // The result of delete is not checked; only an IOException while locating the
                    // file is logged.
                    new StorageUtils().getChapterFile(mEngine.getContext(), mChapter).delete();
                } catch (IOException e) {
                    QuanerelLog.e(TAG, "Could not delete partial file of " + mChapter);
                }
            }
            // Without give-up, the partial file stays on disk while the status reads
            // NOT_DOWNLOADED. A later download resumes from that file.
            setStatus(DownloadStatus.NOT_DOWNLOADED);
            mEngine.notifyDownloadCancelled(mChapter);
        }
    }

    /**
     * Status errors are logged rather than thrown, so the lifecycle callbacks keep running and
     * still notify the listeners.
     */
    private void setStatus(DownloadStatus status) {
        try {
            mEngine.setStatus(mChapter, status);
        } catch (ChapterNotFoundException e) {
            QuanerelLog.e(TAG, "Could not set " + status + " for " + mChapter);
        }
    }
}
