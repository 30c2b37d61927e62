/*
 * Plays audio content, split into parts and chapters, as an Android service. Intents arrive in
 * onStartCommand, which copies their extras into the m-prefixed fields and dispatches play, seek,
 * pause, resume or stop. Play work is queued on a dedicated handler thread: it resolves the
 * chapter from the persistence engine or the content engine, picks a streaming URL or a local
 * web-server URL, and posts a prepare step on the same thread. Player callbacks then seek, start,
 * track listening and report to PlaybackEngine.playbackListeners, while a separate thread drives a
 * one-second progress loop. On completion the service sends itself a play intent for the next
 * chapter and holds a partial wake lock across that hand-off. onCreate must finish building the
 * player before any intent is handled, and each incoming intent can overwrite shared fields such
 * as mContentId and mPosition.
 */
package com.quanerel.audioengine.mobile;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.quanerel.audioengine.ContentEngine;
import com.quanerel.audioengine.CoreEngineComponent;
import com.quanerel.audioengine.CoreEngineModule;
import com.quanerel.audioengine.DaggerCoreEngineComponent;
import com.quanerel.audioengine.exceptions.AudioEngineException;
import com.quanerel.audioengine.exceptions.ChapterNotFoundException;
import com.quanerel.audioengine.exceptions.ContentNotFoundException;
import com.quanerel.audioengine.mobile.util.AudioUtils;
import com.quanerel.audioengine.mobile.util.ContentUtils;
import com.quanerel.audioengine.model.AudioEngineError;
import com.quanerel.audioengine.model.Chapter;
import com.quanerel.audioengine.model.Content;
import com.quanerel.audioengine.model.DownloadStatus;
import com.quanerel.audioengine.model.Playlist;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import retrofit.RetrofitError;

/**
 * Implements the player listener interfaces itself, so this one instance receives the prepare,
 * completion, error, info, seek and buffering callbacks registered in createMediaPlayer. It also
 * receives audio focus changes once requestAudioFocus is granted.
 */
public class PlaybackService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnBufferingUpdateListener {

    private static final String TAG = "PlaybackService"; // Needed for logging.

    /**
     * Intent actions understood by onStartCommand; an intent with any other action still has its
     * extras parsed but triggers no player call.
     */
    public static final String ACTION_PLAY = "com.findawayworld.audioEngine.PLAY";
    public static final String ACTION_PAUSE = "com.findawayworld.audioEngine.PAUSE";
    public static final String ACTION_STOP = "com.findawayworld.audioEngine.STOP";
    public static final String ACTION_SEEK = "com.findawayworld.audioEngine.SEEK";
    public static final String ACTION_RESUME = "com.findawayworld.audioEngine.RESUME";
    public static final String ACTION_LOAD = "com.findawayworld.audioEngine.LOAD";

    private static final String PREFIX = "com.findawayworld.audioEngine.";

    /**
     * Extra keys read by parseExtras; each field keeps its previous value when its extra is
     * absent, except the seek position.
     */
    public static final String EXTRA_CONTENT_ID = PREFIX + "EXTRA_CONTENT_ID";
    public static final String EXTRA_PART_NUMBER = PREFIX
            + "EXTRA_PART_NUMBER";
    public static final String EXTRA_CHAPTER_NUMBER = PREFIX
            + "EXTRA_CHAPTER_NUMBER";
    public static final String EXTRA_SESSION_ID = PREFIX + "EXTRA_SESSION_ID";
    public static final String EXTRA_ACCOUNT_ID = PREFIX + "EXTRA_ACCOUNT_ID";
    public static final String EXTRA_CHECKOUT_ID = PREFIX
            + "EXTRA_CHECKOUT_ID";
    public static final String EXTRA_SEEK_TO = PREFIX
            + "EXTRA_SEEK_TO";
    public static final String EXTRA_LAST_LOCATION = PREFIX
            + "LAST_LOCATION";
    public static final String EXTRA_STREAMING = PREFIX + "EXTRA_STREAMING";

    /**
     * Created on the first non-null intent with the session id known at that moment, then reused
     * for every later request and chapter.
     */
    private ListeningTracker listeningTracker;
    private PersistenceEngine mPersistenceEngine;
    private PowerManager.WakeLock chapterTransitionWakeLock;
    private AudioManager am;
    private SharedPreferences prefs;
    private ContentEngine mContentEngine;
    private AudioUtils mAudioUtils;
    private HandlerThread mediaWaitThread;
    private HandlerThread mediaThread;
    /**
     * Lets createMediaPlayer block the calling thread until the player exists on mediaThread and
     * has all listeners attached.
     */
    private CountDownLatch mediaReadyLatch;
    /**
     * Single queue for play lookups, prepare steps and progress reads, so these run one after
     * another on mediaWaitThread rather than on the caller's thread.
     */
    private Handler mediaWaitHandler;
    private String mSessionId;
    private String mContentId;
    private String mAccountId;
    private String mCheckoutId;
    private Integer mPartNumber;
    private Integer mChapterNumber;
    /**
     * Position to seek to, in milliseconds, taken from EXTRA_SEEK_TO on every intent and applied
     * in onPrepared.
     */
    private Integer mPosition;
    /**
     * Set only when a transient focus loss paused active playback, so a later focus gain resumes
     * just that pause and never a user pause.
     */
    private boolean focusPause;
    /**
     * Raised by handlePlay before preparing and cleared once play actually starts; onPrepared
     * starts playback only while it is true.
     */
    private Boolean playWhenPrepared;
    /**
     * Latest buffering percentage reported by onBufferingUpdate, passed along with every progress
     * update.
     */
    private Integer lastBufferPercent;

    /**
     * Chapter and content resolved by the most recent play request; the streaming branch also
     * writes a fresh path into mChapter.
     */
    private Chapter mChapter;
    private Content mContent;
    private PowerManager pm;

    private final IBinder mBinder = new PlaybackBinder();

    // Needed to ensure media player is setup on its own thread regardless of
    // calling thread.
    private QuanerelMediaPlayer mMediaPlayer = null;

    /**
     * Scheduled on progressBoradcastHandler; each run hands the actual player reads over to
     * mediaWaitHandler through broadcastProgress.
     */
    protected Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            broadcastProgress();
        }
    };

    private HandlerThread progressBroadcastThread;
    /**
     * Own looper for the one-second progress timer, separate from the media request queue.
     */
    private Handler progressBoradcastHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        mPersistenceEngine = new PersistenceEngine(this, new ContentUtils());
        mAudioUtils = new AudioUtils();

        // mSessionId is still null here because no intent has been parsed yet; handlePlay sets the
        // session on the content engine before each remote lookup.
        CoreEngineComponent coreEngineComponent = DaggerCoreEngineComponent.builder()
                .coreEngineModule(new CoreEngineModule(mSessionId, null, null))
                .build();

        mContentEngine = coreEngineComponent.contentEngine();


        progressBroadcastThread = new HandlerThread(TAG + ":ProgressBroadcastThread");
        progressBroadcastThread.start();
        progressBoradcastHandler = new Handler(progressBroadcastThread.getLooper());

        // Must run before any intent is handled, because onStartCommand and the callbacks read
        // mMediaPlayer without a null check; createMediaPlayer blocks until the player is set.
        createMediaPlayer();
        setupAudioManager();

        pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Partial wake lock held from chapter completion until the next chapter starts or fails,
        // keeping the CPU awake while the next play intent is processed.
        chapterTransitionWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Chapter Transition Wake");

        lastBufferPercent = 0;
        focusPause = false;
        playWhenPrepared = false;

        QuanerelLog.d(TAG, "Playback service created");
    }

    private void createMediaPlayer() {
        mediaReadyLatch = new CountDownLatch(1);

        mediaWaitThread = new HandlerThread("Media Requests Thread");
        mediaWaitThread.start();
        mediaWaitHandler = new Handler(mediaWaitThread.getLooper());

        mediaThread = new HandlerThread("MediaPlayer Thread");
        mediaThread.start();

        // The player is constructed on mediaThread's looper, not on the thread running onCreate.
        Handler h = new Handler(mediaThread.getLooper());

        h.post(new Runnable() {
            @Override
            public void run() {
                QuanerelLog.d(TAG, "Creating QuanerelMediaPlayer now...");
                mMediaPlayer = new QuanerelMediaPlayer();
                QuanerelLog.d(TAG, "Created! Initial state in playback service is " + mMediaPlayer.getState());
                mMediaPlayer.setOnCompletionListener(PlaybackService.this);
                mMediaPlayer.setOnErrorListener(PlaybackService.this);
                mMediaPlayer.setOnInfoListener(PlaybackService.this);
                mMediaPlayer.setOnPreparedListener(PlaybackService.this);
                mMediaPlayer.setOnSeekCompleteListener(PlaybackService.this);
                mMediaPlayer.setOnBufferingUpdateListener(PlaybackService.this);
                // Counted down only after every listener is attached, so the waiting thread never
                // sees a half-configured player.
                mediaReadyLatch.countDown();
            }
        });

        // If interrupted, the wait ends early and mMediaPlayer may still be null when onCreate
        // continues.
        try {
            mediaReadyLatch.await();
        } catch (InterruptedException e1) {
            QuanerelLog.e(TAG, "Interrupted while waiting on playback services!");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer.setOnBufferingUpdateListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnInfoListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnSeekCompleteListener(null);
            mMediaPlayer = null;
        }

        try {
            // mediaWaitThread and progressBroadcastThread are quit without joining, whereas
            // mediaThread is joined. This ensures the thread that created the player has ended
            // before the service goes away.
            mediaWaitThread.quit();
            progressBroadcastThread.quit();
            QuanerelLog.d(TAG, "joined.  Joining media player thread.");
            mediaThread.getLooper().quit();
            mediaThread.join();
            QuanerelLog.d(TAG, "media player thread joined.");
        } catch (InterruptedException e) {
            QuanerelLog.e(TAG, "PlayerService could not join thread! " + e.toString());
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // A null intent, as the system delivers when it restarts a sticky service, is skipped, so
        // only the return value applies.
        if (intent != null) {
            QuanerelLog.i(TAG, "Playback service got " + intent.getAction()
                    + " request!");

            // Extras are parsed before dispatch, so even pause, seek or stop intents can change
            // the content, part and chapter reported in later listener calls.
            parseExtras(intent);

            if (listeningTracker == null) {
                listeningTracker = new ListeningTracker(this, mSessionId);
            }

            if (intent.getAction().equals(ACTION_PLAY)) {
                handlePlay();
            } else if (intent.getAction().equals(ACTION_SEEK)) {
                // Seeking is skipped in states where the player has no prepared source. Otherwise
                // the position is both stored and applied, so a later prepare reuses it.
                if (mMediaPlayer.getState() == PlayerState.IDLE ||
                        mMediaPlayer.getState() == PlayerState.INITIALIZED ||
                        mMediaPlayer.getState() == PlayerState.STOPPED ||
                        mMediaPlayer.getState() == PlayerState.ERROR) {
                    //Do nothing
                } else {
                    mPosition = intent.getIntExtra(PlaybackService.EXTRA_SEEK_TO, 0);
                    mMediaPlayer.seekTo(mPosition);
                }
            } else if (intent.getAction().equals(ACTION_PAUSE)) {
                pause();
            } else if (intent.getAction().equals(ACTION_RESUME)) {
                resume();
            } else if (intent.getAction().equals(ACTION_STOP)) {
                QuanerelLog.d(TAG, "Stop called! Current content id is " + mContentId);
                stop();
            }
        }
        // Asks the system to recreate the service after it is killed, which is why the null-intent
        // case above is needed.
        return Service.START_STICKY;
    }

    private void handlePlay() {
        // Runs on mediaWaitThread, so the lookups and network calls below never block the caller,
        // and play requests are handled in the order they arrive.
        mediaWaitHandler.post(new Runnable() {
            public void run() {


                try {
                    QuanerelLog.d(TAG, "Looking up chapter...");
                    // The persistence engine is tried first; either not-found exception falls
                    // through to the content engine.
                    mContent = mPersistenceEngine.get(mContentId);
                    mChapter = mPersistenceEngine.get(mContentId, mPartNumber, mChapterNumber);
                } catch (ContentNotFoundException | ChapterNotFoundException e) {
                    QuanerelLog.w(TAG, "Chapter not found in persistence engine.");
                    mContentEngine.setSessionId(mSessionId);
                    try {
                        mContent = mContentEngine.getContent(mContentId);
                        mChapter = mContent.getChapter(mPartNumber, mChapterNumber);
                        // Content is saved only when the whole content was missing; when only the
                        // chapter was missing, the fetched content is not stored.
                        if (e instanceof ContentNotFoundException) { //content engine call successful (didn't throw exception)
                            mPersistenceEngine.put(mContent); //save book to persistence engine.
                        }
                    } catch (RetrofitError re) {
                        // Uses the server's error message when the response body parses into an
                        // AudioEngineError that has a message, otherwise a generic one.
                        AudioEngineError aee = (AudioEngineError) re.getBodyAs(AudioEngineError.class);
                        if (aee != null && aee.message != null) {
                            sendPlaybackFailed(mContentId, aee.message);
                        } else {
                            sendPlaybackFailed(mContentId, "An error occurred while attempting to play your audio. Please try removing and redownloading.");
                        }
                        return;
                    } catch (ChapterNotFoundException cnfe) {
                        sendPlaybackFailed(mContentId, cnfe.getMessage());
                        return;
                    }
                }
                QuanerelLog.d(TAG, "Got chapter " + String.valueOf(mChapter));
                QuanerelLog.d(TAG, "Download status is " + mChapter.downloadStatus);
                QuanerelLog.d(TAG, "Streaming? " + prefs.getBoolean("com.quanerel.audioengine.playback.ENABLE_STREAMING", true));

                // Set before either source is prepared, so that onPrepared starts playback as soon
                // as the player is ready.
                playWhenPrepared = true;

                // Streaming branch: a playlist fetch supplies the chapter path, which is saved on
                // the stored chapter and then turned into a streaming URL with the session,
                // checkout and account ids.
                if (prefs.getBoolean("com.quanerel.audioengine.playback.ENABLE_STREAMING", false)) {

                    QuanerelLog.i(TAG, "Getting playlist for " + mContent);
                    String contentId = mContentId;
                    String sessionId = mSessionId;
                    String accountId = mAccountId;
                    String checkoutId = mCheckoutId;
                    Playlist playlist;
                    try {
                        playlist = mAudioUtils.getPlaylist(sessionId, contentId, accountId, checkoutId, "0", 20480);
                    } catch (RetrofitError e) {
                        QuanerelLog.e(TAG, e.getMessage());
                        sendPlaybackFailed(mContentId, "An error occurred while attempting to play your audio. " +
                                "Please try removing and redownloading.");
                        return;
                    }
                    Chapter playlistChapter = playlist.getChapter(mChapter.partNumber, mChapter.chapterNumber);

                    mChapter.path = playlistChapter.path;

                    ContentValues updateValues = new ContentValues();
                    updateValues.put("path", mChapter.path);

                    try {
                        // Only the path column is updated; a ChapterNotFoundException here is
                        // printed and playback continues with the in-memory path.
                        mPersistenceEngine.update(mChapter, updateValues);
                    } catch (ChapterNotFoundException e) {
                        e.printStackTrace();
                    }

                    try {

                        URL streamingUrl = mAudioUtils.buildURL(mChapter.path, mSessionId, "0", mCheckoutId, mAccountId);
                        prepare(streamingUrl.toString());

                    } catch (AudioEngineException e) {
                        QuanerelLog.e(TAG, "Exception building streaming url: " + e.getMessage());

                        e.printStackTrace();
                        sendPlaybackFailed(mContentId, e.getMessage());
                    }
                } else if (mChapter != null && (mChapter.downloadStatus == DownloadStatus.DOWNLOADED
                        || mChapter.downloadStatus == DownloadStatus.DOWNLOADING)) {
                    // http://127.0.0.1:<port>/<contentId>/<contentId>-<part>-<chapter>.mp3
                    String dataSource = String.format(Locale.US, "http://127.0.0.1:%d%s", SimpleWebServer.mPORT, "/" +
                            mChapter.contentId + "/" + mChapter.contentId + "-" +
                            mChapter.partNumber + "-" + mChapter.chapterNumber + ".mp3");
                    // Chapters that are still downloading are also played, through the local
                    // SimpleWebServer on SimpleWebServer.mPORT. For example, content id abc, part
                    // 1, chapter 3 gives the request path /abc/abc-1-3.mp3.
                    prepare(dataSource);
                } else {
                    // With neither a stream nor local audio, the player is reset before listeners
                    // are told of the failure.
                    mMediaPlayer.reset();
                    sendPlaybackFailed(mContentId, "Audio not found. Please check download.");
                }
            }
        });
    }

    private void parseExtras(Intent intent) {
        if (intent.hasExtra(PlaybackService.EXTRA_SESSION_ID)) {
            mSessionId = intent.getStringExtra(PlaybackService.EXTRA_SESSION_ID);
        }

        if (intent.hasExtra(PlaybackService.EXTRA_ACCOUNT_ID)) {
            mAccountId = intent.getStringExtra(PlaybackService.EXTRA_ACCOUNT_ID);
        }

        if (intent.hasExtra(PlaybackService.EXTRA_CHECKOUT_ID)) {
            mCheckoutId = intent
                    .getStringExtra(PlaybackService.EXTRA_CHECKOUT_ID);
        }

        if (intent.hasExtra(PlaybackService.EXTRA_CONTENT_ID)) {
            mContentId = intent.getStringExtra(PlaybackService.EXTRA_CONTENT_ID);
        }

        if (intent.hasExtra(PlaybackService.EXTRA_PART_NUMBER)) {
            // Part and chapter are stored as Integer and stay null until the first intent that
            // carries them.
            mPartNumber = intent.getIntExtra(PlaybackService.EXTRA_PART_NUMBER, 0);
        }

        if (intent.hasExtra(PlaybackService.EXTRA_CHAPTER_NUMBER)) {
            mChapterNumber = intent.getIntExtra(PlaybackService.EXTRA_CHAPTER_NUMBER, 0);
        }

        // Unlike the other fields, the position is overwritten on every intent and defaults to 0
        // when EXTRA_SEEK_TO is absent; for example, a pause intent without it sets mPosition to
        // 0.
        mPosition = intent.getIntExtra(PlaybackService.EXTRA_SEEK_TO, 0);
    }

    /**
     * Call in OnCreate of service to setup Audio Manager for Playback
     */
    private void setupAudioManager() {
        // Also called lazily by onAudioFocusChange, onPrepared, stop and resume whenever am is
        // still null.
        am = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        QuanerelLog.d(TAG, "Got FOCUS change: " + focusChange);

        // Focus handling can be switched off through the MANAGE_AUDIO_FOCUS preference, which
        // defaults to on.
        if (prefs.getBoolean("com.quanerel.audioengine.playback.MANAGE_AUDIO_FOCUS", true)) {
            switch (focusChange) {
                // Both transient losses, including duckable ones, pause playback rather than
                // lowering volume, and only when the player is actually playing.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (mMediaPlayer.getState() == PlayerState.PLAYING) {
                        focusPause = true;
                        pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // We lost focus for good. Pause playback
                    if (am == null) {
                        setupAudioManager();
                    }
                    // A permanent loss gives focus up and pauses without setting focusPause, so a
                    // later AUDIOFOCUS_GAIN will not restart playback.
                    am.abandonAudioFocus(this);
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // We gained focus, resume playback.
                    if (focusPause) {
                        focusPause = false;
                        resume();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        lastBufferPercent = percent;
    }

    /**
     * Returned to bound clients, so code in the same package can reach the running service and its
     * state accessors directly.
     */
    public class PlaybackBinder extends Binder {
        PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Called when Android's MediaPlayer is prepared.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        QuanerelLog.i(TAG, "Player is prepared.");
        if (am == null) {
            setupAudioManager();
        }

        QuanerelLog.i(TAG, "Seeing to position " + mPosition);
        // Applies the position carried by the play intent, which is 0 for a chapter reached by
        // auto-advance, before deciding whether to start.
        mMediaPlayer.seekTo(mPosition);

        // When playWhenPrepared is false, the player stays prepared at that position until
        // something starts it.
        if (playWhenPrepared) {
            QuanerelLog.d(TAG, "Play when prepared set. Playing...");
            play();
        }
        else {
            QuanerelLog.d(TAG, "Play when prepared NOT set. Waiting...");
        }
    }

    private void play() {
        // Playback starts only if focus is granted. On refusal, the chapter wake lock is still
        // released and the player stays prepared without starting.
        int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Start tracking playback.
            QuanerelLog.i(TAG, "Starting playback at mPosition: "
                    + mPosition);

            // The player's own partial wake lock keeps the CPU running during playback, which lets
            // the chapter transition lock be released right after start.
            mMediaPlayer.setWakeMode(getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);

            mMediaPlayer.start();
            playWhenPrepared = false;

            releaseChapterLock(); //release wakelock

            QuanerelLog.d(TAG, "Notifying " + PlaybackEngine.playbackListeners.size() + " listeners PLAY!!");
            if (PlaybackEngine.playbackListeners != null) {
                for (int i = 0; i < PlaybackEngine.playbackListeners.size(); i++) {
                    PlaybackEngine.playbackListeners.get(i).playbackStarted(
                            mContentId, mPartNumber, mChapterNumber);
                }
            }

            // Records the starting second only when the player already reports the requested
            // position; for example, an mPosition of 65000 that reads back as 65000 logs second
            // 65.
            if (mMediaPlayer.getCurrentPosition() == mPosition) {
                int currentSeconds = (mMediaPlayer.getCurrentPosition() / 1000);
                listeningTracker.listenToSecond(mContentId, mPartNumber, mChapterNumber, currentSeconds);
            }

            // Removing pending callbacks first keeps just one progress loop alive, even if play
            // runs again before the last update fires.
            progressBoradcastHandler.removeCallbacks(progressUpdate);
            progressBoradcastHandler.postDelayed(progressUpdate, 1000);
        } else {
            releaseChapterLock();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        QuanerelLog.i(TAG, "ON COMPLETTION CALLED!!");

        // Tracking and the wake lock end first; then listeners hear about completion before the
        // next chapter is looked up.
        listeningTracker.listeningEnded();
        releaseChapterLock();

        if (PlaybackEngine.playbackListeners != null) {
            for (int i = 0; i < PlaybackEngine.playbackListeners.size(); i++) {
                PlaybackEngine.playbackListeners.get(i).playbackComplete(
                        mContentId);
            }
        }

        try {
            QuanerelLog.i(TAG, "Looking for next chapter...");
            // When the current chapter is the last one, getNextChapter throws and the catch below
            // resets the player.
            Chapter nextChapter = getNextChapter(getCurrentContentId(), getCurrentPart(),
                    getCurrentChapter());
            if (nextChapter != null) {
                // Held until the queued play request starts playback, fails or errors, so the
                // device does not sleep between chapters.
                acquireChapterLock();

                QuanerelLog.d(TAG, "NEXT Chapter is not null. Playing it!!!");
                Intent playIntent = new Intent(PlaybackService.this,
                        PlaybackService.class);
                playIntent.setAction(PlaybackService.ACTION_PLAY);
                playIntent.putExtra(PlaybackService.EXTRA_SESSION_ID,
                        mSessionId);
                playIntent.putExtra(PlaybackService.EXTRA_ACCOUNT_ID,
                        mAccountId);
                playIntent.putExtra(PlaybackService.EXTRA_CHECKOUT_ID,
                        mCheckoutId);
                playIntent.putExtra(PlaybackService.EXTRA_CONTENT_ID,
                        nextChapter.contentId);
                playIntent.putExtra(PlaybackService.EXTRA_PART_NUMBER,
                        nextChapter.partNumber);
                playIntent.putExtra(PlaybackService.EXTRA_CHAPTER_NUMBER,
                        nextChapter.chapterNumber);
                // The next chapter always starts from its beginning and carries over the current
                // session, account and checkout ids.
                playIntent.putExtra(PlaybackService.EXTRA_SEEK_TO, 0);

                // Goes back through onStartCommand and handlePlay, just like an external play
                // request.
                startService(playIntent);
            } else {
                QuanerelLog.i(TAG, "No next chapter. Stopping media player.");
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }
        } catch (AudioEngineException e) {
            e.printStackTrace();
            mMediaPlayer.reset();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        QuanerelLog.e(TAG, "MediaPlayer error: " + what + " with extra " + extra);

        releaseChapterLock();
        mMediaPlayer.reset();
        // Returning true marks the error as handled, so the platform does not follow it with an
        // onCompletion call; the reset above leaves the player idle.
        return true;

    }

    /**
     * State saved when buffering starts, so it can be put back when buffering ends.
     */
    private PlayerState mPreBufferingState;

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        QuanerelLog.i(TAG, "MediaPlayer info: " + what + " with extra " + extra);
        boolean handled = false;
        // Also treats the alternative buffering-start code defined on QuanerelMediaPlayer as the
        // start of buffering.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == QuanerelMediaPlayer.SAMSUNG_SUCKS_I_THINK_THIS_IS_BUFFERING_START) {
            mPreBufferingState = mMediaPlayer.getState();
            mMediaPlayer.setState(PlayerState.BUFFERING);
            sendBufferingStarted();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            QuanerelLog.d(TAG, "Buffering ended. State is now " + mMediaPlayer.getState() + ". Setting it to " + mPreBufferingState);
            // The saved state is restored only if nothing changed the state during buffering, so a
            // state set meanwhile, for example by stop, is kept.
            if (mMediaPlayer.getState() == PlayerState.BUFFERING) {
                if (mPreBufferingState != null) {
                    mMediaPlayer.setState(mPreBufferingState);
                }
            }
            sendBufferingEnded();
        }
        // handled is never set, so this always returns false.
        return handled;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        QuanerelLog.d(TAG, "Seek complete!");
        if (PlaybackEngine.playbackListeners != null) {
            for (int i = 0; i < PlaybackEngine.playbackListeners.size(); i++) {
                PlaybackEngine.playbackListeners.get(i).seekComplete(mContentId);
            }
        }
    }

    private void prepare(final String dataSource) {
        // Posted behind the current handlePlay task on the same queue, so it runs only after that
        // lookup has finished.
        mediaWaitHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reset errors are ignored, so preparing can proceed from whatever state the
                    // player was in.
                    mMediaPlayer.reset();
                } catch (IllegalStateException ex) {
                }

                // Set by hand before the data source is given, so listeners and state checks see
                // PREPARING while the source loads.
                mMediaPlayer.setState(PlayerState.PREPARING);

                QuanerelLog.d(TAG, "Notifying " + PlaybackEngine.playbackListeners.size() + " listeners PREPARING !!");

                if (PlaybackEngine.playbackListeners != null) {
                    for (int i = 0; i < PlaybackEngine.playbackListeners.size(); i++) {
                        PlaybackEngine.playbackListeners.get(i).playbackPreparing(mContentId, mPartNumber, mChapterNumber);
                    }
                }

                QuanerelLog.d(TAG, "Setting data source to " + dataSource);

                try {
                    mMediaPlayer.setDataSource(dataSource);
                } catch (IOException e) {
                    e.printStackTrace();
                    mMediaPlayer.reset();
                    sendPlaybackFailed(mContentId, e.getMessage());
                    return;
                }

                QuanerelLog.d(TAG, "Set. Preparing.");

                try {
                    // Asynchronous prepare: on success onPrepared later seeks and starts playback,
                    // and on failure onError resets the player.
                    mMediaPlayer.prepareAsync();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /********* GENERAL PLAYER CONTROLS ********/

    protected void stop() {
        // Make sure we don't call stop in unacceptable states.
        if (mMediaPlayer.getState() == PlayerState.IDLE
                || mMediaPlayer.getState() == PlayerState.INITIALIZED
                || mMediaPlayer.getState() == PlayerState.ERROR) {
            // Do nothing.
        } else {
            // Stop is skipped in IDLE, INITIALIZED and ERROR states; otherwise it also gives up
            // audio focus and ends listening tracking.
            QuanerelLog.d(TAG, "Calling stop on mediaplayer.");
            mMediaPlayer.stop();
            QuanerelLog.d(TAG, "Mediaplayer should be stoppped!");
            if (am == null) {
                setupAudioManager();
            }
            am.abandonAudioFocus(this);

            if (listeningTracker != null) {
                listeningTracker.listeningEnded();
            }
        }

        // Listeners are told playback stopped whether or not the player was actually stopped.
        if (PlaybackEngine.playbackListeners != null) {
            for (int i = 0; i < PlaybackEngine.playbackListeners.size(); i++) {
                PlaybackEngine.playbackListeners.get(i).playbackStopped(mContentId);
            }
        }
    }

    protected void pause() {
        // Only a playing player is paused; any other state, including BUFFERING, makes this a
        // no-op with no listener call.
        if (mMediaPlayer.getState() == PlayerState.PLAYING) {
            QuanerelLog.d(TAG, "Calling pause on mediaplayer.");
            mMediaPlayer.pause();
            QuanerelLog.d(TAG, "Mediaplayer should be paused!");

            if (PlaybackEngine.playbackListeners != null) {
                for (int i = 0; i < PlaybackEngine.playbackListeners.size(); i++) {
                    PlaybackEngine.playbackListeners.get(i).playbackPaused(
                            mContentId);
                }
            }

            listeningTracker.listeningEnded();
        }
    }

    protected void resume() {
        if (am == null) {
            setupAudioManager();
        }

        // Resumes only from PAUSED and only with focus granted; a refusal leaves the player paused
        // without notifying anyone.
        if (mMediaPlayer.getState() == PlayerState.PAUSED) {

            int result = am.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                mMediaPlayer.start();

                if (PlaybackEngine.playbackListeners != null) {
                    for (int i = 0; i < PlaybackEngine.playbackListeners.size(); i++) {
                        PlaybackEngine.playbackListeners.get(i)
                                .playbackStarted(mContentId, mPartNumber,
                                        mChapterNumber);
                    }

                    // Logs the second at which listening resumed; for example, 125400 ms becomes
                    // second 125.
                    int currentSeconds = (mMediaPlayer.getCurrentPosition() / 1000);
                    listeningTracker.listenToSecond(mContentId, mPartNumber, mChapterNumber, currentSeconds);
                }
            }
        }
    }

    protected Chapter getNextChapter(String contentIdPlaying,
                                     Integer partPlaying, Integer chapterPlaying)
            throws AudioEngineException {
        QuanerelLog.d(TAG, "Getting next chapter for " + contentIdPlaying + ", part " + partPlaying + ", chapter " + chapterPlaying);
        List<Chapter> chapters;

        // Reads the stored chapter list, so the next chapter is decided by the order in which the
        // persistence engine returns chapters.
        chapters = mPersistenceEngine.get(contentIdPlaying).chapters;
        QuanerelLog.d(TAG, "Got " + chapters.size() + " chapters for " + contentIdPlaying);

        // Linear scan for the playing part and chapter, returning the entry after it. With [1-1,
        // 1-2, 2-1] and 1-2 playing, it returns 2-1; with 2-1 playing there is no successor, so it
        // reaches the throw.
        for (int i = 0; i < chapters.size(); i++) {
            Chapter curChapter = chapters.get(i);
            QuanerelLog.d(TAG, "Checking " + curChapter.partNumber + " against " + partPlaying + " AND " + curChapter.chapterNumber + " against " + chapterPlaying);
            if (curChapter.partNumber.equals(partPlaying) && curChapter.chapterNumber.equals(chapterPlaying)) {
                if (i < chapters.size() - 1) {
                    QuanerelLog.d(TAG, "Got it! Returning " + chapters.get(i + 1).getFriendlyName());
                    return chapters.get(i + 1);
                }
            }
        }

        throw new AudioEngineException("Chapter not found.");
    }

    protected void sendPlaybackFailed(String cId, String msg) {
        // Releases the chapter wake lock, since a failed auto-advance would otherwise keep holding
        // it.
        releaseChapterLock();
        if (PlaybackEngine.playbackListeners != null) {
            for (int i = 0; i < PlaybackEngine.playbackListeners.size(); i++) {
                PlaybackEngine.playbackListeners.get(i).playbackFailed(cId, msg);
            }
        }
    }

    protected void sendBufferingStarted() {
        if (PlaybackEngine.playbackListeners != null) {
            for (int i = 0; i < PlaybackEngine.playbackListeners.size(); i++) {
                PlaybackEngine.playbackListeners.get(i).playbackBufferingStarted();
            }
        }
    }

    protected void sendBufferingEnded() {
        if (PlaybackEngine.playbackListeners != null) {
            for (int i = 0; i < PlaybackEngine.playbackListeners.size(); i++) {
                PlaybackEngine.playbackListeners.get(i).playbackBufferingEnded();
            }
        }
    }

    protected void broadcastProgress() {
        // Player reads happen on mediaWaitThread, in sequence with play and prepare work.
        mediaWaitHandler.post(new Runnable() {
            public void run() {

                try {
                    if (mMediaPlayer != null) {
                        // Updates flow only while playing, paused or buffering; any other state
                        // skips the re-post below, which ends the loop until play starts it again.
                        if (mMediaPlayer.getState() == PlayerState.PLAYING
                                || mMediaPlayer.getState() == PlayerState.PAUSED
                                || mMediaPlayer.getState() == PlayerState.BUFFERING) {

                            if (PlaybackEngine.playbackListeners != null) {
                                for (int i = 0; i < PlaybackEngine.playbackListeners
                                        .size(); i++) {
                                    PlaybackEngine.playbackListeners.get(i)
                                            .playbackProgressUpdate(mContentId,
                                                    mPartNumber, mChapterNumber,
                                                    mMediaPlayer.getDuration(),
                                                    mMediaPlayer.getCurrentPosition(), lastBufferPercent);
                                }
                            }

                            // Listening seconds are logged only while actually playing, not while
                            // paused or buffering.
                            if (mMediaPlayer.getState() == PlayerState.PLAYING) {
                                int currentSeconds = (mMediaPlayer.getCurrentPosition() / 1000);
                                listeningTracker.listenToSecond(mContentId, mPartNumber,
                                        mChapterNumber, currentSeconds);
                            }

                            progressBoradcastHandler.removeCallbacks(progressUpdate);
                            progressBoradcastHandler.postDelayed(
                                    progressUpdate, 1000);
                        }
                    }
                } catch (IllegalStateException ex) {
                    // A player read in an illegal state is logged, and the loop is not re-posted.
                    QuanerelLog.w(TAG, "Error trying to broadcast progress: " + ex.getMessage());
                }
            }
        });
    }

    private void acquireChapterLock() {
        QuanerelLog.d(TAG, "Acquiring Wakelock!");
        // Paired with releaseChapterLock, which releases only when the lock is held, so extra
        // release calls do nothing.
        chapterTransitionWakeLock.acquire();
    }

    private void releaseChapterLock() {
        QuanerelLog.d(TAG, "Releasing Wakelock!");
        if (chapterTransitionWakeLock.isHeld()) {
            chapterTransitionWakeLock.release();
        }
    }

    public PlayerState getState() {
        // Reads the live player state; these accessors serve bound clients, and onCompletion uses
        // the content, part and chapter getters to find the next chapter.
        return mMediaPlayer.getState();
    }

    public Integer getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    public String getCurrentContentId() {
        return mContentId;
    }

    public Integer getCurrentPart() {
        return mPartNumber;
    }

    public Integer getCurrentChapter() {
        return mChapterNumber;
    }

}
