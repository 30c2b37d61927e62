/*
 * Manages chapter downloads of audio content on Android. It finds content and chapters in a local
 * persistence engine, loading missing content over the network first, and starts one background
 * DownloadTask per chapter. Those tasks are kept in a shared table keyed by content-part-chapter
 * ids. Pause, cancel, delete, status and progress requests work against that table, the stored
 * chapter statuses and the chapter files on disk. Tasks report back through the notify methods,
 * which drop the task's table entry and forward the event to every registered listener. A download
 * request can chain on to following chapters and, once, wrap back to the first chapter, by calling
 * download again for each.
 */
package com.quanerel.audioengine.mobile;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quanerel.audioengine.ContentEngine;
import com.quanerel.audioengine.CoreEngineComponent;
import com.quanerel.audioengine.CoreEngineModule;
import com.quanerel.audioengine.DaggerCoreEngineComponent;
import com.quanerel.audioengine.DownloadListener;
import com.quanerel.audioengine.exceptions.AudioEngineException;
import com.quanerel.audioengine.exceptions.ChapterNotFoundException;
import com.quanerel.audioengine.exceptions.ContentNotFoundException;
import com.quanerel.audioengine.exceptions.DownloadNotFoundException;
import com.quanerel.audioengine.mobile.util.StorageUtils;
import com.quanerel.audioengine.model.AudioEngineError;
import com.quanerel.audioengine.model.Chapter;
import com.quanerel.audioengine.model.Content;
import com.quanerel.audioengine.model.DownloadStatus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import retrofit.RetrofitError;

import rx.Observer;

public class DownloadEngine implements com.quanerel.audioengine.DownloadEngine {

    private static final String TAG = "DownloadEngine";

    public static final String CLIENT_ENCRYPTION = "0";
    public static final String ENCRYPTION_LOCATION = "1";
    public static final String SERVER_ENCRYPTION = "1";

    /**
     * Static, so every DownloadEngine instance shares it. The first constructor call creates it
     * and it is kept afterwards, so listeners registered on one instance also receive events
     * raised by another.
     */
    protected static ArrayList<DownloadListener> mDownloadListeners;
    /**
     * Also static and shared. It maps ids from getTaskId to started tasks, running or stopped.
     * While an entry exists, download() treats that chapter as busy and starts no new task. In
     * this class, entries are removed by the failed, complete, cancelled and paused notify methods
     * and by verifyDownloadStatus.
     */
    public static Hashtable<String, DownloadTask> mDownloadTasks;

    private Context mContext;
    private String mSession;
    private PersistenceEngine mPersistenceEngine;

    private ContentEngine mContentEngine;

    private StorageUtils mStorageUtils;

    public DownloadEngine(Context context, String session) {
        this.mContext = context;
        this.mSession = session;

        // The null checks keep an existing table when a later instance is created, so tasks
        // already started stay tracked.
        if (mDownloadTasks == null) {
            mDownloadTasks = new Hashtable<>();
        }

        if (mDownloadListeners == null) {
            mDownloadListeners = new ArrayList<>();
        }

        //initializing ContentEngine
        CoreEngineComponent coreEngineComponent = DaggerCoreEngineComponent
                .builder()
                .coreEngineModule(new CoreEngineModule(mSession, null, null))
                .build();
        // The content engine receives the session through its module, with the other two module
        // arguments left null. downloadAfterLoad uses it to fetch content that is not stored
        // locally.
        mContentEngine = coreEngineComponent.contentEngine();

        //initializing Persistence Engine
        MobileEngineComponent mobileEngineComponent = DaggerMobileEngineComponent
                .builder()
                .mobileEngineModule(new MobileEngineModule(mContext, mSession))
                .build();

        // The persistence engine holds content, chapters and their download statuses. It is built
        // with the context and session as they are now and is not rebuilt when either setter is
        // called later.
        mPersistenceEngine = mobileEngineComponent.persistenceEngine();

        mStorageUtils = new StorageUtils();
    }

    public String getSession() {
        return mSession;
    }

    /**
     * Passes the new session on to the content engine, so later loads in downloadAfterLoad use it.
     * The persistence engine keeps the session it was built with.
     */
    public void setSession(String session) {
        this.mSession = session;

        if (mContentEngine != null) {
            mContentEngine.setSessionId(mSession);
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Replaces the context used for chapter file lookups and for clearStatus. The persistence
     * engine built in the constructor keeps the context it was given.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * A listener already in the list is ignored, so each listener is called once per event even if
     * registered twice.
     */
    public void register(DownloadListener listener) {
        if (!mDownloadListeners.contains(listener)) {
            mDownloadListeners.add(listener);
        }
    }

    public void unregister(DownloadListener listener) {
        if (mDownloadListeners.contains(listener)) {
            mDownloadListeners.remove(listener);
        }
    }

    /**
     * Resolves the chapter and reconciles its stored status with the task table and the file on
     * disk. It then takes one of three branches: start a task for a chapter not yet downloaded or
     * paused, skip a chapter already in progress, or report a finished chapter as complete. The
     * last two branches may recurse to the next chapter when continueToNext is set.
     */
    @Override
    public void download(String contentId, Integer partNumber, Integer chapterNumber,
            String checkoutId,
            String accountId, Boolean continueToNext, Boolean wrap) {
        Content content;
        Chapter chapter;
        // Stays NOT_DOWNLOADED when the chapter cannot be read from persistence, so the catch path
        // below falls through to starting a new task.
        DownloadStatus currentStatus = DownloadStatus.NOT_DOWNLOADED;

        if (partNumber == null) {
            throw new IllegalArgumentException("Part number cannot be null.");
        }
        if (chapterNumber == null) {
            throw new IllegalArgumentException("Chapter number cannot be null.");
        }

        Log.i(TAG, "Request to download " + contentId + ", " + partNumber + ", " + chapterNumber
                + " for account " + accountId);

        try {
            content = mPersistenceEngine.get(contentId);
            chapter = mPersistenceEngine.get(contentId, partNumber, chapterNumber);

            // Must run before getStatus. It may rewrite a stale DOWNLOADING or DOWNLOADED status
            // to NOT_DOWNLOADED and drop cancelled or paused tasks from the table, and the status
            // read next sees that result.
            verifyDownloadStatus(chapter);

            currentStatus = getStatus(contentId, partNumber, chapterNumber);
            QuanerelLog.d(TAG, currentStatus.name());
        } catch (ContentNotFoundException | ChapterNotFoundException e) {

            // The content may still be stored when only the chapter lookup failed. Reading it
            // again decides between fetching the whole content and looking the chapter up inside
            // it.
            try {
                content = mPersistenceEngine.get(contentId);
            } catch (ContentNotFoundException e1) {
                QuanerelLog.d(TAG, "Loading missing content.");
                // Hands off to an asynchronous load, which calls download again with the same
                // arguments once the content has been stored. This call therefore returns without
                // starting anything.
                downloadAfterLoad(contentId, partNumber, chapterNumber, checkoutId, accountId,
                        continueToNext, wrap);
                return;
            }

            try {
                // A chapter missing from the content cannot be downloaded, so listeners get a
                // failure for a Chapter built only from the requested ids.
                chapter = content.getChapter(partNumber, chapterNumber);
            } catch (ChapterNotFoundException cnfe) {
                notifyDownloadFailed(new Chapter(contentId, partNumber, chapterNumber),
                        cnfe.getMessage());
                return;
            }
        }

        // The task-table check stops a second request for the same chapter from starting a
        // duplicate task while the first is still registered. This holds even when the stored
        // status says PAUSED or NOT_DOWNLOADED.
        if ((currentStatus == DownloadStatus.NOT_DOWNLOADED
                || currentStatus == DownloadStatus.PAUSED)
                && !mDownloadTasks.containsKey(getTaskId(chapter))) {

            DownloadTask task;
            task = new DownloadTask(this, content, chapter, checkoutId, accountId, continueToNext,
                    wrap);
            // The task runs on the shared AsyncTask thread pool, so several chapters can download
            // at once. continueToNext and wrap are handed to the task, and this branch itself does
            // not move on to another chapter.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            QuanerelLog
                    .d(TAG, "Adding download task for " + chapter.contentId + "-" + chapter.partNumber + "-" + chapter.chapterNumber);
            mDownloadTasks.put(getTaskId(chapter), task);
        } else if (currentStatus == DownloadStatus.DOWNLOADING || mDownloadTasks
                .containsKey(getTaskId(chapter))) {
            // The chapter is already being handled, so the request passes straight to the next
            // chapter. Example: chapters 1-1, 1-2 and 1-3 follow each other; 1-1 is DOWNLOADED,
            // 1-2 has a task and 1-3 is NOT_DOWNLOADED. A request for 1-1 with continueToNext
            // reports 1-1 complete, skips 1-2 here and starts a task for 1-3.
            if (continueToNext) {
                try {
                    Chapter nextChapter = content.getNextChapter(partNumber, chapterNumber);
                    download(nextChapter.contentId, nextChapter.partNumber,
                            nextChapter.chapterNumber,
                            checkoutId, accountId, continueToNext, wrap);
                } catch (ChapterNotFoundException e) {
                    // Reaching the last chapter while skipping ends the chain; wrapping is only
                    // tried in the DOWNLOADED branch.
                    QuanerelLog.w(TAG,
                            "ChapterNotFoundException trying to get next chapter!");
                }
            }
        } else if (currentStatus == DownloadStatus.DOWNLOADED) {

            // A finished chapter is reported complete again on every request for it. Reporting it
            // also removes any leftover task entry for that chapter.
            QuanerelLog.i(TAG, "Sending download complete notification for " + chapter);
            // file is already downloaded
            notifyDownloadComplete(chapter);

            try {
                boolean endOfDownloads = false;

                // The content-level status check stops the chain once every chapter is DOWNLOADED.
                // A fully stored content then does not walk all remaining chapters just to re-send
                // completion events.
                if (continueToNext && getStatus(contentId) != DownloadStatus.DOWNLOADED) {
                    QuanerelLog.i(TAG, "Continuing for next chapter if possible.");
                    try {
                        Chapter nextChapter = content.getNextChapter(partNumber, chapterNumber);
                        QuanerelLog.i(TAG,
                                "Next chapter is " + nextChapter + ". Making download request.");
                        download(nextChapter.contentId, nextChapter.partNumber,
                                nextChapter.chapterNumber,
                                checkoutId, accountId, continueToNext, wrap);
                    } catch (ChapterNotFoundException e) {
                        // No chapter follows this one; the flag lets the wrap step below restart
                        // from the first chapter.
                        endOfDownloads = true;
                        QuanerelLog.e(TAG,
                                "No next chapter found for " + content + " and " + chapter);
                    }
                }

                // Wrapping happens only after the last chapter has been reached and some chapter
                // is still not DOWNLOADED. It restarts at the first chapter, and that pass does
                // not wrap again.
                if (wrap && endOfDownloads && getStatus(contentId) != DownloadStatus.DOWNLOADED) {
                    QuanerelLog.i(TAG, "Wrapping download request!");

                    // The restarted chain begins with the usual checks at the first chapter. It
                    // skips forward past chapters that are already DOWNLOADED or in progress until
                    // it reaches one it can start.
                    download(contentId, content.getFirstChapter().partNumber,
                            content.getFirstChapter().chapterNumber, checkoutId, accountId,
                            continueToNext, false);
                }
            } catch (ContentNotFoundException e) {
                // A missing content here only prints the trace; the request ends without any
                // callback to listeners.
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches content that is not stored locally, stores it and repeats the original request, so
     * download() finds the content on its second pass. If the stored content still lacks the
     * chapter, that second pass reports a failure through its catch path.
     */
    void downloadAfterLoad(final String contentIdForDownload, final Integer partNumber,
            final Integer chapterNumber, final String checkoutId, final String accountId,
            final Boolean continueToNext, final Boolean wrap) {
        mContentEngine.loadContent(contentIdForDownload)
                .subscribe(new Observer<Content>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        QuanerelLog.e(TAG,
                                "Error loading content from ContentEngine: " + e.getMessage());

                        // Only retrofit errors reach listeners; any other throwable is logged and
                        // the request ends with no callback.
                        if (e instanceof RetrofitError) {
                            RetrofitError re = (RetrofitError) e;

                            // The error body is parsed as AudioEngineError. When that yields null,
                            // the retrofit message becomes the failure message instead.
                            AudioEngineError aee = (AudioEngineError) re
                                    .getBodyAs(AudioEngineError.class);
                            String message = aee != null ? aee.message : re.getMessage();
                            QuanerelLog.e(TAG,
                                    "Error getting content from ContentEngine: " + message);
                            QuanerelLog.e(TAG,
                                    "Error getting content from ContentEngine: "
                                            + (aee != null ? aee.shortMessage : null));

                            notifyDownloadFailed(
                                    new Chapter(contentIdForDownload, partNumber, chapterNumber),
                                    message);
                        }
                    }

                    @Override
                    public void onNext(Content content) {
                        // The put must come before the repeat: download() reads content from the
                        // persistence engine first, and without the stored copy it would start
                        // another load.
                        DownloadEngine.this.mPersistenceEngine.put(content);
                        download(contentIdForDownload, partNumber, chapterNumber, checkoutId,
                                accountId, continueToNext, wrap);
                    }
                });
    }

    /**
     * Pauses every task of contentId (keys contentId-part-chapter). Throws when no key matches.
     */
    @Override
    public void pause(String contentId) throws DownloadNotFoundException {
        Enumeration<String> keys = mDownloadTasks.keys();
        boolean foundOne = false;
        DownloadTask task;
        String key;

        // Keys are matched by content rather than by chapter, so every part and chapter of the
        // content is covered. Tasks already cancelled count as found but are left alone.
        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            if (isTaskOfContent(key, contentId)) {
                foundOne = true;
                task = mDownloadTasks.get(key);
                if (!task.isCancelled()) {
                    // The task's own pause() runs first, then AsyncTask's cancel(true) interrupts
                    // its thread if it is running. The table entry is not removed here.
                    task.pause();
                    task.cancel(true);
                }
            }
        }

        // foundOne only records a key match, so a content whose tasks are all already cancelled
        // does not throw.
        if (!foundOne) {
            throw new DownloadNotFoundException("No download(s) found for " + contentId);
        }
    }

    @Override
    public void pause(String contentId, Integer partNumber, Integer chapterNumber)
            throws DownloadNotFoundException {
        if (partNumber == null) {
            throw new IllegalArgumentException("Part number cannot be null.");
        }
        if (chapterNumber == null) {
            throw new IllegalArgumentException("Chapter number cannot be null.");
        }

        // The id is built from a throwaway Chapter so it matches the key download() registered
        // through getTaskId.
        String id = getTaskId(new Chapter(contentId, partNumber, chapterNumber));
        DownloadTask task;
        QuanerelLog.d(TAG, "Number of current downloads is " + mDownloadTasks.size());

        // An unknown id throws, while a registered task that is already cancelled returns quietly.
        if (!mDownloadTasks.containsKey(id)) {
            throw new DownloadNotFoundException(
                    "No download found for " + new Chapter(contentId, partNumber, chapterNumber));
        }

        task = mDownloadTasks.get(id);
        if (!task.isCancelled()) {
            task.pause();
            task.cancel(true);
        }
    }

    @Override
    public void pauseAll() {
        // Covers every task in the table, of any content, and skips those already cancelled. An
        // empty table is a no-op with no exception.
        Enumeration<DownloadTask> tasks = mDownloadTasks.elements();
        DownloadTask task;

        while (tasks.hasMoreElements()) {
            task = tasks.nextElement();
            if (!task.isCancelled()) {
                task.pause();
                task.cancel(true);
            }
        }
    }

    @Override
    public void cancel(String contentId) throws DownloadNotFoundException {
        Enumeration<String> keys = mDownloadTasks.keys();
        boolean foundOne = false;
        DownloadTask task;
        String key;

        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            if (isTaskOfContent(key, contentId)) {
                foundOne = true;
                task = mDownloadTasks.get(key);
                if (!task.isCancelled()) {
                    QuanerelLog.d(TAG, "Cancelling TASK");
                    // The task's own cancel() runs before AsyncTask's cancel(true). As in pause,
                    // the entry stays in the table until a notify method or verifyDownloadStatus
                    // removes it.
                    task.cancel();
                    task.cancel(true);
                }
            }
        }

        if (!foundOne) {
            throw new DownloadNotFoundException("No download(s) found for " + contentId);
        }
    }

    @Override
    public void cancel(String contentId, Integer partNumber, Integer chapterNumber)
            throws DownloadNotFoundException {
        if (partNumber == null) {
            throw new IllegalArgumentException("Part number cannot be null.");
        }
        if (chapterNumber == null) {
            throw new IllegalArgumentException("Chapter number cannot be null.");
        }

        String id = getTaskId(new Chapter(contentId, partNumber, chapterNumber));
        DownloadTask task;

        if (!mDownloadTasks.containsKey(id)) {
            throw new DownloadNotFoundException(
                    "No download found for " + new Chapter(contentId, partNumber, chapterNumber));
        }

        task = mDownloadTasks.get(id);
        if (!task.isCancelled()) {
            QuanerelLog.d(TAG, "Cancelling TASK");
            task.cancel();
            task.cancel(true);
        }
    }

    @Override
    public void cancelAll() {
        Enumeration<DownloadTask> tasks = mDownloadTasks.elements();
        DownloadTask task;

        while (tasks.hasMoreElements()) {
            task = tasks.nextElement();
            if (!task.isCancelled()) {
                QuanerelLog.d(TAG, "Cancelling TASK");
                task.cancel();
                task.cancel(true);
            }
        }
    }

    @Override
    public void delete(String contentId) {
        try {
            // Running tasks are cancelled first only when the content-level status is DOWNLOADING.
            // A missing content or task is printed and ignored, and the delete task starts
            // regardless.
            if (getStatus(contentId) == DownloadStatus.DOWNLOADING) {
                cancel(contentId);
            }
        } catch (DownloadNotFoundException | ContentNotFoundException e) {
            e.printStackTrace();
        }

        (new DeleteContentTask(this, mSession, contentId))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void delete(String contentId, Integer partNumber, Integer chapterNumber) {
        if (partNumber == null) {
            throw new IllegalArgumentException("Part number cannot be null.");
        }
        if (chapterNumber == null) {
            throw new IllegalArgumentException("Chapter number cannot be null.");
        }

        // The chapter is deleted asynchronously; no task for it is paused or cancelled here.
        new DeleteChapterTask(this, mSession, contentId, partNumber, chapterNumber)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses the same content delete task with a null content id.
     */
    @Override
    public void deleteAll() {
        (new DeleteContentTask(this, mSession, null))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Combines chapter statuses in a fixed order of precedence: any DOWNLOADING chapter wins, then
     * PAUSED, then NOT_DOWNLOADED, and DOWNLOADED only when none of those occur. Example:
     * DOWNLOADED, PAUSED and NOT_DOWNLOADED give PAUSED. A content with no chapters reports
     * DOWNLOADED, and other status values do not affect the result.
     */
    @Override
    public DownloadStatus getStatus(String contentId) throws ContentNotFoundException {

        boolean downloading = false;
        boolean paused = false;
        boolean notDownloaded = false;

        Content content;
        content = mPersistenceEngine.get(contentId);

        for (Chapter c : content.chapters) {
            if (c.downloadStatus == DownloadStatus.DOWNLOADING) {
                downloading = true;
            } else if (c.downloadStatus == DownloadStatus.PAUSED) {
                paused = true;
            } else if (c.downloadStatus == DownloadStatus.NOT_DOWNLOADED) {
                notDownloaded = true;
            }
        }

        return downloading ? DownloadStatus.DOWNLOADING : paused ? DownloadStatus.PAUSED
                : notDownloaded ? DownloadStatus.NOT_DOWNLOADED : DownloadStatus.DOWNLOADED;
    }

    @Override
    public DownloadStatus getStatus(String contentId, Integer partNumber, Integer chapterNumber)
            throws ChapterNotFoundException {
        if (partNumber == null) {
            throw new IllegalArgumentException("Part number cannot be null.");
        }
        if (chapterNumber == null) {
            throw new IllegalArgumentException("Chapter number cannot be null.");
        }

        Chapter chapter;

        // Returns the stored status unchanged; verifyDownloadStatus is what reconciles it with
        // tasks and files.
        chapter = mPersistenceEngine.get(contentId, partNumber, chapterNumber);
        return chapter.downloadStatus;
    }

    @Override
    public Integer getProgress(String contentId) throws ContentNotFoundException {
        if (contentId == null) {
            throw new IllegalArgumentException("Id cannot be null.");
        }

        long contentDownloadedSize = 0;
        long totalSize = 0;
        boolean missingChapterSize = false;

        Content content;
        content = mPersistenceEngine.get(contentId);

        for (Chapter chapter : content.chapters) {
            // A chapter size of 0 or less adds nothing to the total and marks the sum as
            // incomplete.
            if (chapter.size > 0) {
                totalSize += chapter.size;
            } else {
                missingChapterSize = true;
            }

            try {
                // File lengths are summed for every chapter whatever its status, so partial files
                // of paused or running downloads count too. A file that does not exist has length
                // 0.
                File file = mStorageUtils.getChapterFile(mContext, chapter);
                contentDownloadedSize += file.length();
            } catch (IOException e) {
                QuanerelLog.e(TAG, "Exception getting chapter file. " + e.getMessage());
                // One failing chapter file lookup makes the whole content report 0 rather than a
                // partial figure.
                return 0;
            }
        }

        // A nonzero stored content size is used unchanged. A size of 0 is replaced by the chapter
        // sum, but only when every chapter had a size. The replacement is written into the Content
        // object that was read, not stored through update.
        if (content.size == 0) {
            if (missingChapterSize) {
                QuanerelLog.w(TAG,
                        "Content size is 0, so we have to return 0 because we cannot calculate a percentage.");
                return 0;
            } else {
                content.size = totalSize;
            }
        }

        // Example: content size 0, chapter sizes 100 and 300, with 100 and 50 bytes on disk. The
        // size becomes 400, and 150 / 400 * 100 = 37.5 truncates to 37. With no chapters both sums
        // are 0, 0.0 / 0 is NaN, and the int cast yields 0.
        return (int) (((double) contentDownloadedSize / content.size) * 100);
    }

    @Override
    public Integer getProgress(String contentId, Integer partNumber, Integer chapterNumber)
            throws ChapterNotFoundException {
        if (partNumber == null) {
            throw new IllegalArgumentException("Part number cannot be null.");
        }
        if (chapterNumber == null) {
            throw new IllegalArgumentException("Chapter number cannot be null.");
        }

        Chapter chapter;
        File file;
        // The stored chapter supplies the expected size, while the file is looked up with a
        // Chapter built from the ids alone.
        chapter = mPersistenceEngine.get(contentId, partNumber, chapterNumber);
        try {
            file = mStorageUtils
                    .getChapterFile(mContext, new Chapter(contentId, partNumber, chapterNumber));
        } catch (IOException e) {
            QuanerelLog.e(TAG, "Exception getting chapter file. " + e.getMessage());
            return 0;
        }

        if (file == null) {
            QuanerelLog.w(TAG,
                    "Chapter file is null, so we have to return 0 because we cannot calculate a percentage.");
            return 0;
        }

        if (chapter.size == 0) {
            QuanerelLog.w(TAG,
                    "Chapter size is 0, so we have to return 0 because we cannot calculate a percentage.");
            return 0;
        }

        // Example: 250 bytes on disk of a 1000 byte chapter gives 25. A file longer than the
        // stored size yields more than 100.
        return (int) (((double) file.length() / chapter.size) * 100);
    }

    /**
     * Brings one chapter's stored status in line with the task table and the chapter file. Where
     * they disagree it downgrades the status to NOT_DOWNLOADED; it never upgrades a status.
     */
    void verifyDownloadStatus(Chapter chapter) {

        File file;
        StorageUtils storageUtils = new StorageUtils();

        DownloadStatus currentStatus;

        try {
            QuanerelLog.d(TAG, "Getting chapter status...");
            currentStatus = getStatus(chapter.contentId, chapter.partNumber, chapter.chapterNumber);
            QuanerelLog.d(TAG, "Current is " + currentStatus);
            QuanerelLog.d(TAG,
                    "Current download task exists? " + mDownloadTasks.containsKey(getTaskId(chapter)));
        } catch (ChapterNotFoundException e) {
            QuanerelLog.w(TAG, "ChapterNotFoundException getting status for " + chapter);
            // download() then gets the same exception from its own getStatus call and takes its
            // catch path.
            return;
        }

        try {
            file = storageUtils.getChapterFile(mContext, chapter);

            QuanerelLog
                    .d(TAG, "File size is " + file.length() + " and encrypted size is " + chapter.size);
            // A cancelled or paused task no longer downloads, so its entry is dropped first.
            // Otherwise the check below would keep the status DOWNLOADING, and download() would
            // refuse to restart the chapter.
            if (mDownloadTasks.containsKey(getTaskId(chapter)) && (mDownloadTasks
                    .get(getTaskId(chapter)).isCancelled()
                    || mDownloadTasks.get(getTaskId(chapter)).isPaused())) {
                mDownloadTasks.remove(getTaskId(chapter));
            }

            if ((currentStatus == DownloadStatus.DOWNLOADING && !mDownloadTasks
                    .containsKey(getTaskId(chapter)))) {
                // A DOWNLOADING status with no task behind it is reset, so download() will start a
                // fresh task.
                setStatus(chapter, DownloadStatus.NOT_DOWNLOADED);
            } else if (currentStatus == DownloadStatus.DOWNLOADED && (!storageUtils
                    .audioFileExists(mContext, chapter) || (file.length() != chapter.size))) {
                // A DOWNLOADED chapter whose audio file is missing, or whose file length differs
                // from the stored size, is reset as well. Example: a stored size of 5000 and a
                // 4096 byte file resets it, so download() starts it again instead of reporting it
                // complete.
                QuanerelLog
                        .d(TAG, "File size is " + file.length() + " and encrypted size is " + chapter.size);
                QuanerelLog.d(TAG, "Audio file not right size for " + chapter);
                setStatus(chapter, DownloadStatus.NOT_DOWNLOADED);
            }
        } catch (AudioEngineException | IOException e) {
            // Any storage or engine error resets the chapter to NOT_DOWNLOADED; a failure to store
            // that reset is only logged.
            QuanerelLog.e(TAG, "Exception checking download status: " + e.getMessage());
            try {
                setStatus(chapter, DownloadStatus.NOT_DOWNLOADED);
            } catch (ChapterNotFoundException e1) {
                QuanerelLog.e(TAG, "Exception updating download status: " + e1.getMessage());
            }
        }

    }

    /**
     * Writes only the downloadStatus column, as the enum's name, through the persistence engine.
     * The part and chapter numbers must be set before the update.
     */
    protected void setStatus(Chapter chapter, DownloadStatus status)
            throws ChapterNotFoundException {
        if (chapter.partNumber == null) {
            throw new IllegalArgumentException("Part number cannot be null.");
        }
        if (chapter.chapterNumber == null) {
            throw new IllegalArgumentException("Chapter number cannot be null.");
        }

        ContentValues values = new ContentValues();

        QuanerelLog.i(TAG, "Setting status to " + status);
        values.put("downloadStatus", status.name());
        mPersistenceEngine.update(chapter, values);
    }

    /**
     * Resets a chapter to NOT_DOWNLOADED by writing straight to the content provider's chapter
     * table, bypassing the persistence engine. The three selection arguments bind to the ?
     * placeholders in order, with the numbers turned into strings.
     */
    protected void clearStatus(String contentId, Integer partNumber, Integer chapterNumber) {
        if (partNumber == null) {
            throw new IllegalArgumentException("Part number cannot be null.");
        }
        if (chapterNumber == null) {
            throw new IllegalArgumentException("Chapter number cannot be null.");
        }

        ContentValues values = new ContentValues();
        values.put("downloadStatus",
                DownloadStatus.NOT_DOWNLOADED.name());
        String where = "contentId = ? AND partNumber = ? AND chapterNumber = ?";
        String[] selectionArgs = new String[]{contentId, String.valueOf(partNumber),
                String.valueOf(chapterNumber)};
        mContext.getContentResolver()
                .update(AudioEngineProvider.CHAPTER_URI, values, where, selectionArgs);
    }

    /**
     * Unlike the end-of-download notifications, started and progress events leave the task table
     * unchanged.
     */
    protected void notifyDownloadStarted(Chapter chapter) {
        for (int x = 0; x < mDownloadListeners.size(); x++) {
            mDownloadListeners.get(x)
                    .downloadStarted(chapter.contentId, chapter.partNumber, chapter.chapterNumber);
        }
    }

    public void notifyDownloadFailed(Chapter chapter, String message) {
        // The entry is removed before listeners run. A listener that requests the same chapter
        // again from this callback therefore gets a new task instead of being skipped as busy.
        mDownloadTasks.remove(getTaskId(chapter));
        for (int x = 0; x < mDownloadListeners.size(); x++) {
            mDownloadListeners.get(x)
                    .downloadFailed(chapter.contentId, chapter.partNumber, chapter.chapterNumber,
                            message);
        }
    }

    public void notifyDownloadComplete(Chapter chapter) {
        mDownloadTasks.remove(getTaskId(chapter));
        for (int x = 0; x < mDownloadListeners.size(); x++) {
            mDownloadListeners.get(x)
                    .downloadComplete(chapter.contentId, chapter.partNumber, chapter.chapterNumber);
        }
    }

    public void notifyDownloadComplete(Content content) {
        // Clears every task entry of the content, then sends the content-level event.
        for (String downloadId : getDownloadIds(content.contentId)) {
            mDownloadTasks.remove(downloadId);
        }
        for (int x = 0; x < mDownloadListeners.size(); x++) {
            mDownloadListeners.get(x).downloadComplete(content.contentId);
        }
    }

    /**
     * Both percentages are truncated to int before delivery, so 99.9 arrives as 99.
     */
    public void notifyDownloadProgress(Chapter chapter, float chapterPercentage, float contentPercentage) {
        for (int x = 0; x < mDownloadListeners.size(); x++) {
            mDownloadListeners.get(x)
                    .downloadProgress(chapter.contentId, chapter.partNumber, chapter.chapterNumber,
                            (int) chapterPercentage, (int) contentPercentage);
        }
    }

    public void notifyDownloadCancelled(Chapter chapter) {
        mDownloadTasks.remove(getTaskId(chapter));
        for (int x = 0; x < mDownloadListeners.size(); x++) {
            mDownloadListeners.get(x)
                    .downloadCancelled(chapter.contentId, chapter.partNumber, chapter.chapterNumber);
        }
    }

    public void notifyDownloadPaused(Chapter chapter) {
        mDownloadTasks.remove(getTaskId(chapter));
        for (int x = 0; x < mDownloadListeners.size(); x++) {
            mDownloadListeners.get(x)
                    .downloadPaused(chapter.contentId, chapter.partNumber, chapter.chapterNumber);
        }
    }

    /**
     * Example: content "abc", part 1, chapter 3 gives "abc-1-3". Every lookup, removal and match
     * of a content's tasks relies on this format.
     */
    String getTaskId(Chapter chapter) {
        return chapter.contentId + "-" + chapter.partNumber + "-" + chapter.chapterNumber;
    }

    /**
     * Collects the matching keys first so a caller can remove them afterwards without changing the
     * table during the enumeration.
     */
    List<String> getDownloadIds(String contentId) {
        List<String> downloadIds = new ArrayList<>();
        Enumeration<String> downloadKeys = mDownloadTasks.keys();
        while (downloadKeys.hasMoreElements()) {
            String downloadKey = downloadKeys.nextElement();

            if (isTaskOfContent(downloadKey, contentId)) {
                downloadIds.add(downloadKey);
            }
        }
        return downloadIds;
    }

    /**
     * A key matches when it is the content id, a dash, then exactly two integer parts. So content
     * "abc" matches "abc-1-3" but not "abc-def-1-3", which belongs to a content called "abc-def".
     * The optional minus signs let negative numbers through, as in "abc--1-3" for part -1.
     */
    private static boolean isTaskOfContent(String key, String contentId) {
        return key.startsWith(contentId + "-")
                && key.substring(contentId.length() + 1).matches("-?\\d+--?\\d+");
    }
}
