/*
 * Records which seconds of which audiobook are heard, groups them into ListenedEvent spans, keeps
 * them in the default SharedPreferences, and uploads them to an events service every 30 seconds.
 * Playback code calls listenToSecond for each second heard and listeningEnded when playback stops;
 * these extend or close the open event, move finished events into eventList, and persist both. A
 * HandlerThread runs uploadListened, which fetches a key, drains eventList into one JSON bundle,
 * posts it, puts the events back on failure, and schedules itself again. The list and the open
 * event are shared between the caller's thread and the upload thread, guarded by the instance
 * lock.
 */
package com.quanerel.audioengine.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quanerel.audioengine.mobile.model.ListenedEvent;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class ListeningTracker {
    private static final String ROOT = "https://events.tracker.example/v1";
    /** The app's setting of the events service's root, by default ROOT. */
    public static final String ROOT_KEY = "com.quanerel.audioengine.EVENTS_ROOT";
    private static final String TAG = "ListeningTracker";
    /**
     * Static, so each new tracker replaces the context for all instances; every preferences read
     * and write in this class goes through it.
     */
    public static Context mContext;

    // upload every 30 secs
    private static final int UPLOAD_INTERVAL = 30 * 1000;
    // end events once they reach 60 secs
    private static final int MAX_EVENT_LENGTH = 60;

    /**
     * Sent as the session_key query parameter when a key is fetched.
     */
    private String sessionId;
    /**
     * Finished events waiting for upload; uploadListened empties it and requeue puts failed ones
     * back at the end.
     */
    private ArrayList<ListenedEvent> eventList;
    /**
     * The open event still being extended, or null between events.
     */
    private ListenedEvent currentEvent;
    private String uuid;
    /**
     * Set from the key response in getKey and sent as partner_name in each bundle; it stays null
     * until a key fetch succeeds.
     */
    private String partnerName;
    /**
     * getKey returns this instead of fetching while it is non-null; a 401 upload answer sets it
     * back to null.
     */
    private String dailyID;
    /**
     * Network work runs on this thread's looper, so callers of listenToSecond are not held up by
     * HTTP.
     */
    private HandlerThread uploadHandlerThread = new HandlerThread("Uploader Thread");
    private Handler uploadHandler;
    /**
     * Reposted by uploadListened at the end of each pass, so the single post in the constructor
     * starts the repeating 30 second cycle.
     */
    protected Runnable uploadDelayed = new Runnable() {
        @Override
        public void run() {
            QuanerelLog.i(TAG, "Uploading Listened events!");
            uploadListened();
        }
    };

    /**
     * The thread must be started before getLooper, which returns null for a thread that is not
     * running; mContext must be set before getUUID and loadEvents read preferences.
     */
    public ListeningTracker(Context context, String sessionId) {
        uploadHandlerThread.start();
        uploadHandler = new Handler(uploadHandlerThread.getLooper());
        mContext = context;
        this.sessionId = sessionId;
        getUUID();
        loadEvents();
        // loadEvents leaves eventList null when no list was stored, so an empty list is created
        // here.
        if (eventList == null) {
            eventList = new ArrayList<>();
        }
        // A restored open event without an audiobook id is discarded rather than extended or
        // uploaded.
        if (currentEvent != null && (currentEvent.mAudiobookId == null ||
                                     currentEvent.mAudiobookId.equals(""))) {
            currentEvent = null;
        }
        QuanerelLog.i(TAG,"Setting up upload task. Interval is " + UPLOAD_INTERVAL);
        uploadHandler.postDelayed(uploadDelayed, UPLOAD_INTERVAL);
    }

    /**
     * Reads the device id stored under AEListenUUID, creating and storing a random UUID on first
     * use, so the same id goes into every bundle across restarts.
     */
    String getUUID() {
        SharedPreferences appSharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        uuid = appSharedPrefs.getString("AEListenUUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            appSharedPrefs.edit().putString("AEListenUUID", uuid).apply();
        }
        return uuid;
    }

    /**
     * Called for each second of playback: either moves the open event's end to position or closes
     * the event and opens a new one at position, then saves state. Synchronized because
     * uploadListened drains eventList from the upload thread.
     */
    public synchronized void listenToSecond(String audiobookId, int partNumber, int chapterNumber, int position) {
        // Example: an event that started at 100 and was extended to 160 has length 60, so a call
        // for 161 closes it and, with currentEvent now null, the else branch opens a new event at
        // 161.
        if (currentEvent != null && currentEvent.mEndPosition - currentEvent.mStartPosition
                                    >= MAX_EVENT_LENGTH) {
            // had it been too long, should end the event. Don't want a super long one
            endCurrentEvent();
        }
        // Whether the new second continues the open event is decided by
        // ListenedEvent.canExtendWith.
        if (currentEvent != null && currentEvent.canExtendWith(audiobookId, partNumber, chapterNumber, position)) {
            currentEvent.mEndPosition = position;
        } else {
            endCurrentEvent();
            currentEvent = new ListenedEvent(audiobookId, partNumber, chapterNumber, position);
        }
        persistEvents();
    }

    /**
     * Closes the open event so the next listenToSecond starts a new one, and saves the result.
     */
    public synchronized void listeningEnded() {
        QuanerelLog.i(TAG, "Listening ended. Starting another event.");
        endCurrentEvent();
        persistEvents();
    }

    /**
     * Finishes the open event and moves it into eventList; does nothing when none is open. It is
     * not synchronized itself, so it relies on callers holding the lock or running in the
     * constructor.
     */
    void endCurrentEvent() {
        if (currentEvent != null) {
            currentEvent.end();
            Gson gson = new Gson();
            QuanerelLog.d(TAG, "Ended current event: " + gson.toJson(currentEvent));
            eventList.add(currentEvent);
            currentEvent = null;
        }
    }

    /**
     * Writes the open event and the pending list as JSON using apply, which saves asynchronously.
     * A CloneNotSupportedException from ListenedEvent.clone skips the remaining writes, including
     * the list.
     */
    synchronized void persistEvents() {
        SharedPreferences appSharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        Gson gson = new Gson();

        try {
            // CurrentEvent is written while an event is open and removed otherwise. EventList is
            // written every time, even when empty.
            if (currentEvent != null) {
                appSharedPrefs.edit().putString("CurrentEvent", gson.toJson(currentEvent.clone())).apply();
            } else {
                appSharedPrefs.edit().remove("CurrentEvent").apply();
            }
            appSharedPrefs.edit().putString("EventList", gson.toJson(eventList.clone())).apply();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores what persistEvents saved; either field can end up null when its key was never
     * written, and the constructor handles both cases.
     */
    void loadEvents() {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        Gson gson = new Gson();

        String json = appSharedPrefs.getString("CurrentEvent", "");
        currentEvent = gson.fromJson(json, ListenedEvent.class);

        // A TypeToken is needed because the list's element type is erased at runtime; without it
        // Gson would not build ListenedEvent elements.
        Type arrayType = new TypeToken<ArrayList<ListenedEvent>>(){}.getType();
        json = appSharedPrefs.getString("EventList", "");
        eventList = gson.fromJson(json, arrayType);
    }

    /**
     * Returns dailyID when set; otherwise GETs /keys with the session id under the configured root
     * (ROOT as fallback), records partnerName as a side effect, and returns the key from a 200
     * answer. Any other status or an IOException yields an empty string, which is then sent as the
     * key header.
     */
    String getKey() {
        if (dailyID == null) {
            HttpGet httpget = new HttpGet(AudioEngine.getSetting(ROOT_KEY, ROOT) + "/keys?session_key=" + sessionId);
            httpget.setHeader("Content-Type", "application/json");

            HttpClient httpclient = new DefaultHttpClient();
            String key = "";

            try {
                HttpResponse response = null;

                if (!(httpclient instanceof HttpClient)) {
                    response = httpclient.execute(httpget);
                } else {
                    response = HttpInstrumentation.execute(httpclient, httpget);
                }

                if (response.getStatusLine().getStatusCode() == 200) {
                    Gson gson = new Gson();
                    String returnedAuth = convertStreamToString(response.getEntity().getContent());


                    AEKeyResponse kr = gson.fromJson(returnedAuth, AEKeyResponse.class);
                    partnerName = kr.mPartnerName;
                    Log.d(TAG, "Got Key for partner: " + kr.mPartnerName);
                    key = kr.mKey;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, so the client's connections are closed even after an
                // exception.
                httpclient.getConnectionManager().shutdown();
            }
            return key;
        } else {
            return dailyID;
        }
    }

    /**
     * Runs on the upload thread. With an empty list it only reschedules; otherwise it sends every
     * pending event in one POST to /events, then persists and reschedules after handling the
     * answer or an IOException.
     */
    void uploadListened() {
        if (eventList.size() == 0) {
            QuanerelLog.d(TAG, "Don't have anything to upload.");
            uploadHandler.postDelayed(uploadDelayed, UPLOAD_INTERVAL);
        } else {
            QuanerelLog.d(TAG, "Starting the upload with " + eventList.size() + " items");

            // The key fetch happens before draining and outside the lock, so listening calls
            // aren't held up while it waits on the network.
            String dailyId = getKey();

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(AudioEngine.getSetting(ROOT_KEY, ROOT) + "/events");
            ArrayList<ListenedEvent> outbox = new ArrayList<>();
            try {
                ListenedEvent ev;

                // Moves events into outbox under the lock so listenToSecond can keep adding to
                // eventList during the request; null entries are dropped.
                synchronized (this) {
                    while (eventList.size() > 0) {
                        ev = eventList.remove(0);
                        if (ev != null) {
                            outbox.add(ev);
                        }
                    }
                }

                Gson gson = new Gson();
                AESystemInfo info = new AESystemInfo(Build.MODEL, Build.VERSION.RELEASE);
                AEDescriptor desc = new AEDescriptor("5.0.6", "v3");
                // partnerName comes from the last successful getKey, and getUUID rereads the
                // stored device id.
                AEEventBundle bundle = new AEEventBundle(getUUID(), partnerName, desc, info, outbox);

                StringEntity se = new StringEntity(gson.toJson(bundle));
                se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
                httppost.setEntity(se);
                httppost.setHeader("Content-Type", "application/json");
                httppost.setHeader("DAILYPLANET-KEY", dailyId);
                Log.d(TAG, "Adding full array to request: " + gson.toJson(bundle));

                HttpResponse response = null;

                if (!(httpclient instanceof HttpClient)) {
                    response = httpclient.execute(httppost);
                } else {
                    response = HttpInstrumentation.execute(httpclient, httppost);
                }

                // A 204 answer carries no entity.
                String body = response.getEntity() == null ? "" : convertStreamToString(response.getEntity().getContent());
                QuanerelLog.d(TAG, "Uploaded. Got a "
                                   + response.getStatusLine().getStatusCode()
                                   + " with body: "
                                   + body);

                // Only 200 and 204 count as success; the drained events are then gone from memory,
                // and persistEvents below writes the shorter list.
                if (response.getStatusLine().getStatusCode() == 200
                    || response.getStatusLine().getStatusCode() == 204) {
                    QuanerelLog.d(TAG, "Successfully Uploaded");
                } else if (response.getStatusLine().getStatusCode() == 401) {
                    // bad key: put the events back, drop the key and retry next interval
                    requeue(outbox);
                    dailyID = null;
                    Log.d(TAG, "Got Bad Key response from upload: " + body);
                } else {
                    // Any other status puts the batch back for the next pass; requeue appends it
                    // after events recorded during the request, so it no longer comes first.
                    requeue(outbox);
                    Log.d(TAG, "Got Bad response from upload: " + body);
                }
            } catch (ClientProtocolException e) {
                // ClientProtocolException is a subclass of IOException, so it has to be caught
                // before the broader clause; both paths requeue the batch.
                requeue(outbox);
            } catch (IOException e) {
                requeue(outbox);
            }
            // Saves the list after the batch was removed or restored, so after a restart only
            // events that were not accepted are sent again.
            persistEvents();
            uploadHandler.postDelayed(uploadDelayed, UPLOAD_INTERVAL);
        }
    }

    /**
     * Appends the batch back to eventList in its original order, emptying outbox and skipping
     * nulls; synchronized like the drain in uploadListened.
     */
    private synchronized void requeue(ArrayList<ListenedEvent> outbox) {
        while (outbox.size() > 0) {
            ListenedEvent ev = outbox.remove(0);
            if (ev != null) {
                eventList.add(ev);
            }
        }
    }

    /**
     * Reads the whole stream as text in the platform default charset, adding a newline after every
     * line including the last, so a body of ok becomes ok followed by a newline; it closes the
     * stream, and a read error returns what was read so far.
     */
    String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Body of the upload POST; the SerializedName values are its JSON keys: udid, partner_name,
     * audioengine, system and events, with the descriptor and system info nested as objects. Gson
     * leaves out null fields by default, so a null partner name drops partner_name.
     */
    private class AEEventBundle {
        @SerializedName("udid")
        public String mUuID;
        @SerializedName("partner_name")
        public String mPartnerName;
        @SerializedName("audioengine")
        public AEDescriptor mAEDescriptor;
        @SerializedName("system")
        public AESystemInfo mAESystemInfo;
        @SerializedName("events")
        public Object[] mEvents;

        private AEEventBundle(String deviceId,
                              String partnerName,
                              AEDescriptor descriptor,
                              AESystemInfo systemInfo,
                              ArrayList<ListenedEvent> events) {
            mUuID = deviceId;
            mPartnerName = partnerName;
            mAEDescriptor = descriptor;
            mAESystemInfo = systemInfo;
            // toArray makes a new array, so later changes to the list passed in don't alter the
            // bundle.
            mEvents = events.toArray();
        }
    }

    /**
     * Nested under audioengine; the upload passes fixed SDK and API version strings.
     */
    private class AEDescriptor {
        @SerializedName("sdk_version")
        public String mSdkVersion;
        @SerializedName("api_version")
        public String mApiVersion;

        private AEDescriptor(String version, String apiVersion) {
            mSdkVersion = version;
            mApiVersion = apiVersion;
        }
    }

    /**
     * Nested under system; name is fixed to Android, while device and os_version come from
     * Build.MODEL and Build.VERSION.RELEASE.
     */
    private class AESystemInfo {
        @SerializedName("name")
        public String mName = "Android";
        @SerializedName("device")
        public String mDevice;
        @SerializedName("os_version")
        public String mOsVersion;

        private AESystemInfo(String model, String version) {
            mDevice = model;
            mOsVersion = version;
        }
    }

    /**
     * Target for the JSON answer of the keys request; Gson fills partner_name and key by
     * reflection.
     */
    private class AEKeyResponse {
        @SerializedName("partner_name")
        public String mPartnerName;
        @SerializedName("key")
        public String mKey;
    }
}
