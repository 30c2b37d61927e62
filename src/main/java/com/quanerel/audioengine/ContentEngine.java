/*
 * Fetches audiobook content with the held session id, either asynchronously as Observables or
 * blocking as plain objects. A filter map is turned into a JSON string by a Gson taken from a
 * parsing component that each instance builds for itself, and that string becomes the match query
 * value.
 */
package com.quanerel.audioengine;

import com.quanerel.audioengine.model.Content;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.util.List;
import java.util.Map;

import rx.Observable;

public class ContentEngine {

    private AudioEngineService mAudioEngineService;
    private String             mSessionId;
    private Gson               mGson;

    private ParsingComponent   mParsingComponent;
    private static final String TAG        = ContentEngine.class.getSimpleName();

    public ContentEngine(AudioEngineService audioEngineService, String session) {
        mAudioEngineService = audioEngineService;
        mParsingComponent = DaggerParsingComponent.builder().build();
        mGson = mParsingComponent.gson();
        mSessionId = session;
    }
    public String getSession()
    {
        return mSessionId;
    }

    public void setSessionId(String sessionId)
    {
        mSessionId = sessionId;
    }


    public Observable<Content> loadContent(String contentId) {
        return mAudioEngineService.loadContent(mSessionId, contentId);
    }

    public Content getContent(String contentId) {
        return mAudioEngineService.getContent(mSessionId, contentId);
    }

    public Observable<List<Content>> loadContent(Map<String, List<String>> matches, Integer page, Integer pageSize) {
        // For example, a map of genre to [mystery] is sent as match={"genre":["mystery"]}; a null
        // map sends no filter rather than the text null.
        return mAudioEngineService.loadContent(mSessionId, page, pageSize, matches==null? null: GsonInstrumentation.toJson(mGson, matches));
    }

    public List<Content> getContent(Map<String, List<String>> matches, Integer page, Integer pageSize) {
        // Serializes the filter the same way as the method above, but the call blocks until the
        // page comes back.
        return mAudioEngineService.getContent(mSessionId, page, pageSize, matches==null? null: GsonInstrumentation.toJson(mGson, matches));
    }


}
