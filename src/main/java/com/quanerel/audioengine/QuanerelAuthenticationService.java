/*
 * Retrofit interface with one POST to /sessions on the adapter's endpoint, sending the Api-Key
 * header and a SessionRequest body, with the QuanerelSession emitted through an Observable.
 */
package com.quanerel.audioengine;

import com.quanerel.audioengine.model.QuanerelSession;
import com.quanerel.audioengine.model.SessionRequest;

import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

import rx.Observable;

public interface QuanerelAuthenticationService {

    @POST("/sessions")
    Observable<QuanerelSession> getSession(@Header("Api-Key") String apiKey, @Body SessionRequest sessionRequest);

}
