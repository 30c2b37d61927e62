package com.quanerel.audioengine.mobile;

import android.content.ContentResolver;
import android.content.Context;
import android.preference.PreferenceManager;

import com.quanerel.audioengine.config.LogLevel;
import com.quanerel.audioengine.exceptions.AudioEngineException;

import java.io.IOException;

/**
 * Entry point of the audio engine for one session: it holds the session's playback and download
 * engines. The first engine of the process also starts the local streaming server, from which
 * PlaybackService plays the downloaded (encrypted) chapter files.
 */
public class AudioEngine {

    private static final String TAG = "AudioEngine";

    private static LogLevel sLogLevel = LogLevel.ERROR;
    private static Context sContext;
    private static SimpleStreamingWebServer sStreamingServer;

    private final String mSession;
    private final PlaybackEngine mPlaybackEngine;
    private final DownloadEngine mDownloadEngine;

    /**
     * @param session  the session key the service calls are made with
     * @param logLevel how much the engine logs, for every engine of the process
     */
    public AudioEngine(Context context, String session, LogLevel logLevel) throws AudioEngineException {
        sContext = context;
        sLogLevel = logLevel;
        mSession = session;

        startStreamingServer(context, session);

        mPlaybackEngine = new PlaybackEngine(context, session);
        mDownloadEngine = DaggerMobileEngineComponent.builder()
                .mobileEngineModule(new MobileEngineModule(context, session))
                .build()
                .downloadEngine();
    }

    /**
     * Starts the server on a free port of 127.0.0.1 (SimpleWebServer.mPORT) unless it is running.
     */
    private static synchronized void startStreamingServer(Context context, String session) throws AudioEngineException {
        if (sStreamingServer != null && sStreamingServer.isAlive()) {
            return;
        }
        try {
            sStreamingServer = new SimpleStreamingWebServer(0, new QuanerelFileResolver(context, session));
        } catch (IOException e) {
            throw new AudioEngineException("Could not start the streaming server: " + e.getMessage());
        }
        sStreamingServer.setDaemon(true);
        sStreamingServer.start();
        QuanerelLog.i(TAG, "Streaming server started on port " + SimpleWebServer.mPORT);
    }

    public PlaybackEngine getPlaybackEngine() {
        return mPlaybackEngine;
    }

    public DownloadEngine getDownloadEngine() {
        return mDownloadEngine;
    }

    public String getSession() {
        return mSession;
    }

    public static LogLevel getLogLevel() {
        return sLogLevel;
    }

    /**
     * The app's setting of the key in the default preferences, else the given default.
     */
    public static String getSetting(String key, String defaultValue) {
        return sContext == null ? defaultValue
                : PreferenceManager.getDefaultSharedPreferences(sContext).getString(key, defaultValue);
    }

    /**
     * The content resolver of the context the last engine was created with.
     */
    public static ContentResolver getContentResolver() {
        return sContext.getContentResolver();
    }
}
