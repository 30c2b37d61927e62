/*
 * Wraps the account-scoped content calls of AudioEngineService and adds the current session id as
 * the Session-Key header of each request. The id is set at construction and can be replaced with
 * setSessionId, and later requests then use the new one.
 */
package com.quanerel.audioengine;

import com.quanerel.audioengine.model.Content;

import java.util.List;

import rx.Observable;

public class AccountEngine {

    private AudioEngineService mAudioEngineService;
    private String            mSessionId;
    private static final String TAG        = "AccountEngine";

    public AccountEngine(AudioEngineService audioEngineService, String sessionId) {
        mAudioEngineService = audioEngineService;
        mSessionId = sessionId;
    }

    protected String getSession()
    {
        return mSessionId;
    }

    public void setSessionId(String sessionId)
    {
        mSessionId = sessionId;
    }

    public Observable<Content> getContent(String accountId, String contentId) {
        return mAudioEngineService.getContent(mSessionId, accountId, contentId);
    }

    public Observable<List<Content>> loadContent(String accountId, Integer page, Integer pageSize) {
        if(mAudioEngineService == null) {
            System.out.println("Audio Engine Service is NULL!!");
        }
        // The match filter is passed as null, so the request returns one unfiltered page of the
        // account's audiobooks.
        return mAudioEngineService.getContent(mSessionId, accountId, page, pageSize, null);
    }
}
