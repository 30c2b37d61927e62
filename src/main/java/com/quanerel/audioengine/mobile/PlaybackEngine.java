/*
 * Gives an app one entry point for audio playback that sends commands to PlaybackService and reads
 * state back from it. Play, pause, stop, resume and seek go out as startService intents, so they
 * can be sent before the bind completes; state queries need the binder, and until
 * onServiceConnected sets mBound they throw AudioEngineException. Chapter skipping reads the
 * playing position from the bound service, finds the neighbouring chapter through
 * PersistenceEngine's ordered chapter list, and replays with the account and checkout saved by the
 * last play call. Playback settings live in default SharedPreferences.
 */
package com.quanerel.audioengine.mobile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.quanerel.audioengine.PlaybackListener;
import com.quanerel.audioengine.exceptions.AudioEngineException;
import com.quanerel.audioengine.model.Chapter;

import java.util.ArrayList;
import java.util.List;

public class PlaybackEngine {
  private static final String TAG = "PlaybackEngine";

  private static final String PREFIX = "com.quanerel.audioengine.playback.";
  public static final String MANAGE_AUDIO_FOCUS = PREFIX + "MANAGE_AUDIO_FOCUS";
  public static final String ENABLE_STREAMING = PREFIX + "ENABLE_STREAMING";
  private PlaybackService playbackService;
  /**
   * Set only by the connection callbacks, so it stays false for a while after construction even
   * though binding has been requested.
   */
  boolean mBound = false;
  private String mSession;
  /**
   * Never read or written by the code in this class.
   */
  boolean playRequestInProgress;
  private Context mContext;
  private PersistenceEngine mPersistenceEngine;
  /**
   * Static, so every instance shares it, but each constructor call replaces it with a new empty
   * list.
   */
  protected static ArrayList<PlaybackListener> playbackListeners;
  private SharedPreferences prefs;
  private static final String NOT_STARTED_MESSAGE = "Playback Service not started. Please try again in a few seconds.";
  private String mAccountId;
  private String mCheckoutId;

  protected PlaybackEngine(Context context, String session) {
    this.mContext = context;
    this.mSession = session;

    //Make sure preferences are set up
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    //Manage audio focus by default
    prefs.edit().putBoolean(MANAGE_AUDIO_FOCUS, true).apply();

    playbackListeners = new ArrayList<PlaybackListener>();

    //Set up the PlaybackService
    Intent playbackServiceIntent = new Intent(context, PlaybackService.class);
    // Binding is asynchronous; playbackService stays null until onServiceConnected runs.
    mContext.bindService(playbackServiceIntent, mPlaybackConnection, Context.BIND_AUTO_CREATE);
    QuanerelLog.i(TAG, "Starting PlaybackService...");

    MobileEngineComponent mobEngComp;

    // The component is built with the session given here; setSession later changes only the
    // session put into play intents, not this PersistenceEngine.
    mobEngComp = DaggerMobileEngineComponent.builder().mobileEngineModule(new MobileEngineModule(mContext, mSession)).build();
    mPersistenceEngine = mobEngComp.persistenceEngine();


  }


  private ServiceConnection mPlaybackConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName className, IBinder service) {
      PlaybackService.PlaybackBinder binder = (PlaybackService.PlaybackBinder) service;
      playbackService = binder.getService();
      mBound = true;
      QuanerelLog.i(TAG, "PlaybackService started!");
    }

    public void onServiceDisconnected(ComponentName arg0) {
      mBound = false;
    }
  };

  public boolean started() {
    return mBound;
  }

  public void play(String accountId, String checkoutId, String contentId, Integer partNumber, Integer chapterNumber, Integer seekTo) {

    if (partNumber == null) {
      throw new IllegalArgumentException("Part number cannot be null.");
    }

    if (chapterNumber == null) {
      throw new IllegalArgumentException("Chapter number cannot be null.");
    }

    // Kept so nextChapter and previousChapter can replay with the same identifiers, which may be
    // null.
    this.mAccountId = accountId;
    this.mCheckoutId = checkoutId;

    // The identifiers are stored per contentId, and only when non-null, so a null argument leaves
    // any value saved by an earlier call in place.
    if (mAccountId != null) {
      QuanerelLog.d(TAG, "Setting account pref to " + mAccountId);
      prefs.edit().putString(contentId + "DownloadIdentifierR", mAccountId).apply();
    }

    if (mCheckoutId != null) {
      QuanerelLog.d(TAG, "Setting checkout pref to " + mCheckoutId);
      prefs.edit().putString(contentId + "DownloadIdentifier", mCheckoutId).apply();
    }

    QuanerelLog.d(TAG, "Got request to play " + contentId + ", part " + partNumber + ", chapter " + chapterNumber + ", position " + seekTo + ", session " + mSession + ", account " + accountId);
    Intent i = new Intent(mContext, PlaybackService.class);
    i.setAction("com.findawayworld.audioEngine.PLAY");
    i.putExtra("com.findawayworld.audioEngine.EXTRA_SESSION_ID", mSession);
    i.putExtra("com.findawayworld.audioEngine.EXTRA_ACCOUNT_ID", accountId);
    i.putExtra("com.findawayworld.audioEngine.EXTRA_CHECKOUT_ID", checkoutId);
    i.putExtra("com.findawayworld.audioEngine.EXTRA_CONTENT_ID", contentId);
    i.putExtra("com.findawayworld.audioEngine.EXTRA_PART_NUMBER", partNumber);
    i.putExtra("com.findawayworld.audioEngine.EXTRA_CHAPTER_NUMBER", chapterNumber);
    i.putExtra("com.findawayworld.audioEngine.EXTRA_SEEK_TO", seekTo);
    // Read from preferences at call time, so enableStreaming affects only later play requests.
    i.putExtra("com.findawayworld.audioEngine.EXTRA_STREAMING", isStreaming());

    mContext.startService(i);
  }


  public void pause() {
    Intent i = new Intent(mContext, PlaybackService.class);
    i.setAction("com.findawayworld.audioEngine.PAUSE");

    mContext.startService(i);
  }

  public void stop() {
    Intent i = new Intent(mContext, PlaybackService.class);
    i.setAction("com.findawayworld.audioEngine.STOP");

    mContext.startService(i);
  }

  public PlayerState getState() throws AudioEngineException {
    if (mBound) {
      return playbackService.getState();
    } else {
      throw new AudioEngineException(NOT_STARTED_MESSAGE);
    }
  }

  public void resume() {
    Intent i = new Intent(mContext, PlaybackService.class);
    i.setAction("com.findawayworld.audioEngine.RESUME");

    mContext.startService(i);
  }

  /**
   * @return the current position
   */
  public int getPosition() throws AudioEngineException {

    if (mBound) {
      return playbackService.getCurrentPosition();
    } else {
      throw new AudioEngineException(NOT_STARTED_MESSAGE);
    }
  }

  public void seekTo(int milliseconds) {
    Intent i = new Intent(mContext, PlaybackService.class);
    i.setAction("com.findawayworld.audioEngine.SEEK");
    i.putExtra("com.findawayworld.audioEngine.EXTRA_SEEK_TO", milliseconds);

    mContext.startService(i);
  }

  public void nextChapter() {
    try {
      //Make sure we're playing something
      if (mBound && playbackService.getCurrentContentId() != null) {
        // The service is asked three times, so its position could change between these calls.
        Chapter nextChapter = getNextChapter(playbackService.getCurrentContentId(),
          playbackService.getCurrentPart(),
          playbackService.getCurrentChapter());

        //Set up intent to seek to correct place
        play(mAccountId, mCheckoutId, nextChapter.contentId, nextChapter.partNumber, nextChapter.chapterNumber, 0);
      }
    } catch (AudioEngineException aee) {
      //Shouldn't happen unless we're at end of book
      aee.printStackTrace();
    }
  }

  public void previousChapter() {

    try {
      if (mBound && playbackService.getCurrentContentId() != null) {
        Chapter previousChapter = getPreviousChapter(playbackService.getCurrentContentId(),
          playbackService.getCurrentPart(),
          playbackService.getCurrentChapter());

        //Set up intent to seek to correct place
        play(mAccountId, mCheckoutId, previousChapter.contentId, previousChapter.partNumber, previousChapter.chapterNumber, 0);
      }
    } catch (AudioEngineException aee) {
      //Shouldn't happen unless we're at beginning of book
      aee.printStackTrace();
    }
  }

  public String getCurrentContent() throws AudioEngineException {

    if (mBound) {
      return playbackService.getCurrentContentId();
    } else {
      throw new AudioEngineException(NOT_STARTED_MESSAGE);
    }
  }

  public Integer getCurrentPart() throws AudioEngineException {

    if (mBound) {
      return playbackService.getCurrentPart();
    } else {
      throw new AudioEngineException(NOT_STARTED_MESSAGE);
    }
  }

  public Integer getCurrentChapter() throws AudioEngineException {

    if (mBound) {
      return playbackService.getCurrentChapter();
    } else {
      throw new AudioEngineException(NOT_STARTED_MESSAGE);
    }
  }


  /**
   * Registers a PlaybackListener callback.
   *
   * @param listener PlaybackListener callback
   */
  public void register(PlaybackListener listener) {

    if (!playbackListeners.contains(listener)) {
      playbackListeners.add(listener);
    }
  }

  /**
   * Removes a PlaybackListener callback.
   *
   * @param listener PlaybackListener callback
   */
  public void unregister(PlaybackListener listener) {

    if (playbackListeners.contains(listener)) {
      playbackListeners.remove(listener);
    }
  }

  /**
   * Uses the list from PersistenceEngine.get, which is sorted by part and then chapter. With
   * chapters (1,1), (1,2), (2,1) and current (1,2), it returns (2,1); with current (2,1) the loop
   * ends without a match and it throws.
   */
  protected Chapter getNextChapter(String currentlyPlaying, Integer currentPart, Integer currentChapter) throws AudioEngineException {

    //Get a list of the chapters in the book, then return the one that is next
    QuanerelLog.d(TAG, "Getting next chapter for " + currentlyPlaying + ", part " + currentPart + ", chapter " + currentChapter);
    List<Chapter> chapters = mPersistenceEngine.get(currentlyPlaying).chapters;
    QuanerelLog.d(TAG, "Got " + chapters.size() + " chapters for " + currentlyPlaying);

    for (int i = 0; i < chapters.size(); i++) {
      Chapter tempChapter = chapters.get(i);

      QuanerelLog.d(TAG, "URL: " + String.valueOf(chapters.get(i)));

      QuanerelLog.d(TAG, "Checking " + tempChapter.partNumber + " against " + currentPart
        + " AND " + tempChapter.chapterNumber + " against " + currentChapter);

      if (tempChapter.partNumber.equals(currentPart) && tempChapter.chapterNumber.equals(currentChapter)) {
        //Found it, make sure it's not the last chapter
        if (i < chapters.size() - 1) {
          QuanerelLog.d(TAG, "Got it! Returning " + chapters.get(i + 1).getFriendlyName());
          return chapters.get(i + 1);
        }
      }
    }

    // Thrown both when the chapter is last and when it is not in the list.
    throw new AudioEngineException("Chapter not found.");

  }

  /**
   * Mirror of getNextChapter: with (1,1), (1,2), (2,1) and current (1,2) it returns (1,1); on the
   * first chapter it throws.
   */
  protected Chapter getPreviousChapter(String contentIdPlaying, Integer partPlaying, Integer chapterPlaying) throws AudioEngineException {

    //Get a list of the chapters in the book, then return the one that is previous
    List<Chapter> chapters = mPersistenceEngine.get(contentIdPlaying).chapters;

    for (int i = 0; i < chapters.size(); i++) {
      Chapter tempChapter = chapters.get(i);
      if (tempChapter.partNumber.equals(partPlaying) && tempChapter.chapterNumber.equals(chapterPlaying)) {
        //Found it, make sure it's not the first chapter
        if (i > 0) {
          return chapters.get(i - 1);
        }
      }
    }

    throw new AudioEngineException("Chapter not found.");

  }

  /**
   * Sets the session ID.
   *
   * @param session Session ID to set
   */
  protected void setSession(String session) {
    this.mSession = session;
  }

  /**
   * Set whether to manage audio focus or not.
   */
  public void manageAudioFocus(boolean manage) {
    // commit writes synchronously, unlike the apply used in the constructor.
    prefs.edit().putBoolean(MANAGE_AUDIO_FOCUS, manage).commit();
  }

  public void enableStreaming(boolean enable) {
    prefs.edit().putBoolean(ENABLE_STREAMING, enable).commit();
  }

  public Boolean isStreaming() {
    return prefs.getBoolean(ENABLE_STREAMING, false);
  }

}
