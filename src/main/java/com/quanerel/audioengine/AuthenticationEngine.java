/*
 * Builds a session request for one consumer and one account and sends it to the session endpoint.
 * It creates its own AudioEngineComponent to get an AudioEngineService. authenticate reads the
 * consumer and account when it is called, so a setter takes effect on the next call.
 */
package com.quanerel.audioengine;

import com.quanerel.audioengine.model.QuanerelSession;
import com.quanerel.audioengine.model.SessionRequest;

import rx.Observable;

public class AuthenticationEngine {
    private static final String       TAG                  = "AuthenticationEngine";
    public static final String        API_KEY              = "API_KEY_PLACEHOLDER";

    private String                    mConsumerId;
    private String                    mAccountId;
    AudioEngineComponent              mAudioEngineComponent;
    AudioEngineService                mAudioEngineService;

    public AuthenticationEngine(String consumerId, String accountId) {
        this.mConsumerId = consumerId;
        this.mAccountId = accountId;

        mAudioEngineComponent = DaggerAudioEngineComponent.builder().build();
        mAudioEngineService = mAudioEngineComponent.audioEngineService();

    }

    public Observable<QuanerelSession> authenticate() {
        SessionRequest request = new SessionRequest();
        request.consumerKey = mConsumerId;
        request.accountIds = new String[]{mAccountId};

        // The body carries exactly one account id in accountIds, and API_KEY goes in the Api-Key
        // header.
        return mAudioEngineService.getSession(API_KEY, request);
    }

    //Setters
    public void setAccount(String accountId) {
        mAccountId = accountId;
    }

    public void setConsumer(String consumerId) {
        mConsumerId = consumerId;
    }
}
