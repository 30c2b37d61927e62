/*
 * Dagger module that supplies the networking singletons: a cached thread pool, an OkHttpClient
 * with an optional cache, its OkClient wrapper, and a RestAdapter.Builder. The builder combines
 * these with the GsonConverter from the included ParsingModule. The built RestAdapter then creates
 * the service interfaces. Constructor arguments set only the log level and the cache. The endpoint
 * is read from the engine settings when the module is constructed, so later changes to that
 * setting are not seen by the module.
 */
package com.quanerel.audioengine;

import com.quanerel.audioengine.mobile.AudioEngine;
import com.newrelic.agent.android.instrumentation.retrofit.RetrofitInstrumentation;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Singleton;

import retrofit.RestAdapter;
import retrofit.RestAdapter.LogLevel;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

@Module(
        includes = {
                ParsingModule.class
        }
)
public class NetworkModule {

    // Every constructor sets this endpoint: the app's setting CONTENT_API_BASE_KEY, by default CONTENT_API_BASE.
    public static final String CONTENT_API_BASE = "https://api.audiocontent.example/v3/";
    public static final String CONTENT_API_BASE_KEY = "com.quanerel.audioengine.CONTENT_API_BASE";

    private String mEndPoint;
    private LogLevel mLogLevel;
    private Cache mCache;

    public NetworkModule() {
        // Defaults: no request logging and no HTTP cache.
        mLogLevel = LogLevel.NONE;
        mEndPoint = AudioEngine.getSetting(CONTENT_API_BASE_KEY, CONTENT_API_BASE);
        mCache = null;
    }

    public NetworkModule(Cache cache) {
        mLogLevel = LogLevel.NONE;
        mEndPoint = AudioEngine.getSetting(CONTENT_API_BASE_KEY, CONTENT_API_BASE);
        mCache = cache;
    }

    public NetworkModule(LogLevel logLevel) {
        mLogLevel = logLevel;
        mEndPoint = AudioEngine.getSetting(CONTENT_API_BASE_KEY, CONTENT_API_BASE);
        mCache = null;
    }

    public NetworkModule(LogLevel logLevel, Cache cache) {
        mLogLevel = logLevel;
        mEndPoint = AudioEngine.getSetting(CONTENT_API_BASE_KEY, CONTENT_API_BASE);
        mCache = cache;
    }

    @Provides
    @Singleton
    Executor provideExecutor() {
        // A cached pool creates threads on demand and reuses idle ones, with no upper bound on
        // their number.
        return Executors.newCachedThreadPool();
    }

    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient() {
        OkHttpClient client = new OkHttpClient();
        // With no cache given, the client is left without response caching.
        if (mCache != null) {
            client.setCache(mCache);
        }

        return client;
    }

    @Provides
    @Singleton
    OkClient provideOkClient(OkHttpClient okClient) {
        return new OkClient(okClient);
    }

    @Provides
    @Singleton
    RestAdapter.Builder provideBuilder(OkClient okClient, GsonConverter converter, Executor executor) {
        final RestAdapter.Builder builder = new RestAdapter.Builder();
        // The same executor is passed for both request execution and callbacks, so callbacks run
        // on pool threads rather than on a main thread.
        RetrofitInstrumentation.setClient(builder.setLogLevel(mLogLevel), okClient)
                .setEndpoint(mEndPoint)
                .setConverter(converter)
                .setExecutors(executor, executor);

        return builder;
    }

    @Provides
    @Singleton
    RestAdapter provideRestAdapter(RestAdapter.Builder builder) {
        return builder.build();
    }

    @Provides
    @Singleton
    AudioEngineService provideAudioEngineService(RestAdapter adapter) {
        return adapter.create(AudioEngineService.class);
    }

    @Provides
    @Singleton
    QuanerelAuthenticationService provideQuanerelAuthenticationService(RestAdapter adapter) {
        return adapter.create(QuanerelAuthenticationService.class);
    }

}
