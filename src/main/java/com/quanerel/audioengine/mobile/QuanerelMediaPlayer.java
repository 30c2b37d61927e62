/*
 * Wraps the platform MediaPlayer so callers can read a PlayerState that follows its lifecycle.
 * Each override calls the platform method first and then records the matching state, so a call
 * that throws leaves the previous state; prepare and prepareAsync differ, recording PREPARING
 * before the call. The catch blocks rethrow the same exception. State changes only through these
 * overrides and setState, so completion, errors or the end of async preparation reach it only when
 * a caller uses setState. The @DebugLog annotations log each call in debug builds.
 */
package com.quanerel.audioengine.mobile;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import hugo.weaving.DebugLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public class QuanerelMediaPlayer extends MediaPlayer {

    private static final String TAG = "QuanerelMediaPlayer";

    /**
     * Last state recorded by this class; it starts at IDLE, matching a newly constructed platform
     * player.
     */
    private PlayerState state;

    public static final Integer SAMSUNG_SUCKS_I_THINK_THIS_IS_BUFFERING_START = 973;

    public QuanerelMediaPlayer() {
        QuanerelLog.d(TAG, "Constructing player.");
        state = PlayerState.IDLE;
        QuanerelLog.d(TAG, "Initial state is " + state);
    }

    @Override
    @DebugLog
    public void start() throws IllegalStateException {
        try {
            super.start();
            state = PlayerState.PLAYING;
            QuanerelLog.d(TAG, "State is " + state);
        } catch (IllegalStateException ex) {
            throw ex;
        }
    }

    @Override
    @DebugLog
    public void stop() throws IllegalStateException {
        try {
            super.stop();
            state = PlayerState.STOPPED;
            QuanerelLog.d(TAG, "State is " + state);
        } catch (IllegalStateException ex) {
            throw ex;
        }
    }

    @Override
    @DebugLog
    public void pause() throws IllegalStateException {
        try {
            super.pause();
            state = PlayerState.PAUSED;
            QuanerelLog.d(TAG, "State is " + state);
        } catch (IllegalStateException ex) {
            throw ex;
        }
    }

    @Override
    @DebugLog
    public void release() {
        super.release();
        state = PlayerState.RELEASED;
        QuanerelLog.d(TAG, "State is " + state);
    }

    @Override
    @DebugLog
    public void reset() {
        super.reset();
        state = PlayerState.IDLE;
        QuanerelLog.d(TAG, "State is " + state);
    }

    @Override
    @DebugLog
    public void prepare() throws IOException, IllegalStateException {
        state = PlayerState.PREPARING;
        super.prepare();
        QuanerelLog.d(TAG, "State is " + state);
    }

    @Override
    @DebugLog
    public void prepareAsync() throws IllegalStateException {
        state = PlayerState.PREPARING;
        super.prepareAsync();
        QuanerelLog.d(TAG, "State is " + state);
    }

    @Override
    @DebugLog
    public void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        try {
            super.setDataSource(context, uri);
            state = PlayerState.INITIALIZED;
            QuanerelLog.d(TAG, "State is " + state);
        } catch (IllegalStateException ex) {
            throw ex;
        } catch (IllegalArgumentException ex) {
            throw ex;
        } catch (SecurityException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        }
    }

    @Override
    @DebugLog
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        try {
            super.setDataSource(context, uri, headers);
            state = PlayerState.INITIALIZED;
            QuanerelLog.d(TAG, "State is " + state);
        } catch (IllegalStateException ex) {
            throw ex;
        } catch (IllegalArgumentException ex) {
            throw ex;
        } catch (SecurityException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        }
    }

    @Override
    @DebugLog
    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        try {
            super.setDataSource(path);
            state = PlayerState.INITIALIZED;
            QuanerelLog.d(TAG, "State is " + state);
        } catch (IllegalStateException ex) {
            throw ex;
        } catch (IllegalArgumentException ex) {
            throw ex;
        } catch (SecurityException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        }
    }

    @Override
    @DebugLog
    public void setDataSource(FileDescriptor fd)
            throws IOException, IllegalArgumentException, IllegalStateException {
        try {
            super.setDataSource(fd);
            state = PlayerState.INITIALIZED;
            QuanerelLog.d(TAG, "State is " + state);
        } catch (IllegalStateException ex) {
            throw ex;
        } catch (IllegalArgumentException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        }
    }

    @Override
    @DebugLog
    public void setDataSource(FileDescriptor fd, long offset, long length)
            throws IOException, IllegalArgumentException, IllegalStateException {
        try {
            super.setDataSource(fd, offset, length);
            state = PlayerState.INITIALIZED;
            QuanerelLog.d(TAG, "State is " + state);
        } catch (IllegalStateException ex) {
            throw ex;
        } catch (IllegalArgumentException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        }
    }

    /**
     * Returns the recorded state; it does not query the platform player.
     */
    public PlayerState getState() {
        return state;
    }

    /**
     * Lets callers record states this class cannot see, such as those reported through the
     * player's listeners.
     */
    public void setState(PlayerState newState) {
        state = newState;
    }

}
