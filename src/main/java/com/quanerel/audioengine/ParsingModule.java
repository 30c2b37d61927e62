package com.quanerel.audioengine;

import com.quanerel.audioengine.model.util.AudioEngineTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import retrofit.converter.GsonConverter;

/**
 * Dagger module that provides the Gson set up for the service's JSON (Content and Account through
 * their adapters) and the Retrofit converter built on it.
 */
@Module
public class ParsingModule {

    @Provides
    @Singleton
    AudioEngineTypeAdapterFactory provideAudioEngineTypeAdapterFactory() {
        return new AudioEngineTypeAdapterFactory();
    }

    @Provides
    @Singleton
    GsonBuilder provideGsonBuilder(AudioEngineTypeAdapterFactory typeAdapterFactory) {
        return new GsonBuilder().registerTypeAdapterFactory(typeAdapterFactory);
    }

    @Provides
    @Singleton
    Gson provideGson(GsonBuilder builder) {
        return builder.create();
    }

    @Provides
    @Singleton
    GsonConverter provideGsonConverter(Gson gson) {
        return new GsonConverter(gson);
    }
}
