/*
 * Process-wide singleton holding session state. It keeps the login token, cached in memory and
 * persisted in the "Globals" preferences file, along with the search query and results, a
 * document-details flag, a pending post-rotation transition and a map of method trace times. It
 * also keeps one AudioEngine per device id in a static map, creating each engine on first request
 * and reusing it afterwards, and it reports whether a given document is playing on a device.
 * UtilityApplication must store the app config here before any engine is created.
 */
package com.utility.android.base.cache;

import com.quanerel.audioengine.config.LogLevel;
import com.quanerel.audioengine.exceptions.AudioEngineException;
import com.quanerel.audioengine.mobile.AudioEngine;
import com.quanerel.audioengine.mobile.PlayerState;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.config.BaseAppConfig;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class Globals {

    private static final String TAG = Globals.class.getSimpleName();
    private static final String TOKEN = "token";
    /**
     * Static and keyed by device id; clear() does not touch it, so engines outlive a clear.
     */
    private static Map<String, AudioEngine> sessionEngines = new HashMap();
    public int networkTaskCount;
    private String anonymousToken;
    private Hashtable<String, Long> methodTraceMilliSecondsKeyMap;
    private String mostRecentUsername;
    private Object searchResults;
    private String token;
    private int type;
    private String[] params;
    private static Globals globals = null;
    private static long lastOnPauseTimestamp = 0;
    private String searchQuery;
    private BaseAppConfig _appConfig;
    private boolean documentDetailsOpen;

    private Globals() {
        this.networkTaskCount = 0;
        this.methodTraceMilliSecondsKeyMap = new Hashtable<>();
    }

    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static Globals getInstance() {
        if (globals == null) {
            globals = new Globals();
        }
        return globals;
    }

    public AudioEngine getAudioEngine(String deviceId) throws AudioEngineException {
        AudioEngine sessionEngine;
        if (sessionEngines.containsKey(deviceId)) {
            sessionEngine = sessionEngines.get(deviceId);
        } else {
            // Verbose engine logging only in test builds; getAppConfig() must already be set,
            // which UtilityApplication.onCreate does.
            LogLevel level = getAppConfig().isTestBuild() ? LogLevel.VERBOSE : LogLevel.ERROR;
            sessionEngine = new AudioEngine(UtilityApplication.getAppContext(), deviceId, level);
            sessionEngines.put(deviceId, sessionEngine);
        }
        return sessionEngine;
    }

    public Collection<AudioEngine> getAudioEngines() {
        // HashMap.values() is a live view, so engines added later appear in it.
        return sessionEngines.values();
    }

    /**
     * Type and params stay stored until clearPostRotationVariables runs; type reads 0 before any
     * call and -1 after clearing.
     */
    public void registerPostRotationTransition(int type, String... params) {
        this.type = type;
        this.params = params;
    }

    public int getPostRotationTransitionType() {
        return this.type;
    }

    public String[] getPostRotationTransistionParameters() {
        return this.params;
    }

    public void clearPostRotationVariables() {
        this.type = -1;
        this.params = null;
    }

    public void clear() {
        this.searchQuery = null;
        this.searchResults = null;
        this.documentDetailsOpen = false;
        // Also empties the "Globals" preferences file, which removes the persisted token.
        UtilityApplication.getAppContext().getSharedPreferences("Globals", 0).edit().clear().apply();
    }

    public String getSearchQuery() {
        return this.searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /**
     * Returns the shared table itself, so entries added by one caller are visible to all.
     */
    public Hashtable<String, Long> getMethodTraceMilliSecondsKeyMap() {
        return this.methodTraceMilliSecondsKeyMap;
    }

    public BaseAppConfig getAppConfig() {
        return this._appConfig;
    }

    public void setAppConfig(BaseAppConfig config) {
        this._appConfig = config;
    }

    public String getToken() {
        // Loads from preferences only while the field is null; returns null if no token was ever
        // saved.
        if (this.token == null) {
            this.token = UtilityApplication.getAppContext().getSharedPreferences("Globals", 0).getString(TOKEN, null);
        }
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
        // The field changes at once while apply() queues the disk write, so getToken sees the new
        // value immediately.
        UtilityApplication.getAppContext().getSharedPreferences("Globals", 0).edit().putString(TOKEN, token).apply();
    }

    public String getAnonymousToken() {
        return this.anonymousToken;
    }

    public void setAnonymousToken(String token) {
        this.anonymousToken = token;
    }

    public Object getSearchResults() {
        return this.searchResults;
    }

    public void setSearchResults(Object searchResults) {
        this.searchResults = searchResults;
    }

    public boolean isDocumentDetailsOpen() {
        return this.documentDetailsOpen;
    }

    public void setDocumentDetailsOpen(boolean documentDetailsOpen) {
        this.documentDetailsOpen = documentDetailsOpen;
    }

    public String getMostRecentUsername() {
        return this.mostRecentUsername;
    }

    public void setMostRecentUsername(String mostRecentUsername) {
        this.mostRecentUsername = mostRecentUsername;
    }

    public boolean isAudioPlaying(String deviceId, String documentId) {
        // Stays false when the engine cannot be obtained, because that exception is swallowed.
        boolean isPlaying = false;
        try {
            // Calls getAudioEngine twice, which creates and stores an engine for an unknown device
            // id as a side effect. The result is true only when that engine is PLAYING the given
            // documentId.
            if (PlayerState.PLAYING.equals(getAudioEngine(deviceId).getPlaybackEngine().getState()) && getAudioEngine(deviceId).getPlaybackEngine().getCurrentContent().equals(documentId)) {
                isPlaying = true;
            }
        } catch (AudioEngineException e) {
        }
        return isPlaying;
    }

    public static long getLastOnPauseTimestamp() {
        return lastOnPauseTimestamp;
    }

    public static void setLastOnPauseTimestamp(long timestamp) {
        lastOnPauseTimestamp = timestamp;
    }
}
