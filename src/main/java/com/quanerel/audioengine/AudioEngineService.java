/*
 * Declares the audio engine's REST endpoints as a Retrofit interface: a session call keyed by an
 * API key, then calls that carry the session id in a Session-Key header. Methods that return
 * Observable run asynchronously through RxJava, while those that return a plain type such as
 * Content, Playlist or AudioKey block the calling thread until the response is parsed. Several
 * paths are declared twice, once in each style, and overloads share a name but differ in their
 * parameters, so the argument list picks the endpoint.
 */
package com.quanerel.audioengine;

import com.quanerel.audioengine.model.Account;
import com.quanerel.audioengine.model.AudioKey;
import com.quanerel.audioengine.model.Checkout;
import com.quanerel.audioengine.model.Content;
import com.quanerel.audioengine.model.QuanerelSession;
import com.quanerel.audioengine.model.Playlist;
import com.quanerel.audioengine.model.SessionRequest;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface AudioEngineService {

    /**
     *
     * Session Auth Methods
     *
     */

    @POST("/sessions")
    Observable<QuanerelSession> getSession(@Header("Api-Key") String apiKey, @Body SessionRequest session);

    /**
     *
     *Authenticated Endpoints
     *
     * */

    @GET("/audiobooks")
    Observable<List<Content>> loadContent(@Header("Session-Key") String sessionId,
                                          @Query("page") Integer page,
                                          @Query("page_size") Integer pageSize,
                                          @Query("match") String filter);

    /**
     * Same path as the getContent that returns Content, but asynchronous.
     */
    @GET("/audiobooks/{contentId}")
    Observable<Content> loadContent(@Header("Session-Key") String sessionId,
                                    @Path("contentId") String contentId);

    /**
     * Lists the audiobooks under one account; page, page_size and match are query parameters, and
     * Retrofit leaves a null one out of the URL.
     */
    @GET("/accounts/{accountId}/audiobooks")
    Observable<List<Content>> getContent(@Header("Session-Key") String sessionId,
                                         @Path("accountId") String accountId,
                                         @Query("page") Integer page,
                                         @Query("page_size") Integer pageSize,
                                         @Query("match") String filter);


    /**
     * Blocking twin of the paged loadContent; the caller's thread waits for the response.
     */
    @GET("/audiobooks")
    List<Content> getContent(@Header("Session-Key") String sessionId,
                             @Query("page") Integer page,
                             @Query("page_size") Integer pageSize,
                             @Query("match") String filter);

    @GET("/audiobooks/{contentId}")
    Content getContent(@Header("Session-Key") String sessionId,
                       @Path("contentId") String contentId);

    @GET("/accounts/{accountId}/audiobooks/{contentId}")
    Observable<Content> getContent(@Header("Session-Key") String sessionId,
                                   @Path("accountId") String accountId,
                                   @Path("contentId") String contentId);

    /**
     * The audiobookId path segment is filled from contentId, encryption carries isRights as a
     * string, and chunk_size is a primitive int, so it is always sent.
     */
    @GET("/playlist/{audiobookId}")
    Observable<Playlist> loadPlaylist(@Header("Session-Key") String sessionId,
                                      @Path("audiobookId") String contentId,
                                      @Query("account_id") String accountId,
                                      @Query("checkout_id") String checkoutId,
                                      @Query("encryption") String isRights,
                                      @Query("chunk_size") int chunkSize);

    /**
     * Blocking version of loadPlaylist with the same parameters.
     */
    @GET("/playlist/{audiobookId}")
    Playlist getPlaylist(@Header("Session-Key") String sessionId,
                               @Path("audiobookId") String contentId,
                               @Query("account_id") String accountId,
                               @Query("checkout_id") String checkoutId,
                               @Query("encryption") String isRights,
                               @Query("chunk_size") int chunkSize);

    // Checkouts
    @GET("/checkouts")
    Observable<List<Checkout>> getCheckouts(@Header("Session-Key") String accountSession, @Query("match") String filters);

    /**
     * Creates a checkout from the JSON body of the given Checkout; checkin sends a PUT for the
     * same checkout id to that collection.
     */
    @POST("/checkouts")
    Observable<Checkout> checkout(@Header("Session-Key") String accountSession, @Body Checkout checkout);

    @PUT("/checkouts/{checkoutId}")
    Observable<Checkout> checkin(@Header("Session-Key") String accountSession, @Path("checkoutId") String checkoutId);

    // Audio Key
    @GET("/audioKey")
    AudioKey getAudioKey(@Header("Session-Key") String accountSession);

    //Account
    @GET("/accounts/{accountId}")
    Observable<Account> getAccount(@Header("Session-Key") String sessionId,
                             @Path("accountId") String accountId);
}
