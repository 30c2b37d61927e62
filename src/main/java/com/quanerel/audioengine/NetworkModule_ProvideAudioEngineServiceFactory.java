/*
 * Adapts NetworkModule.provideAudioEngineService to Dagger's Factory and takes the RestAdapter it
 * needs from a second provider on every call.
 */
package com.quanerel.audioengine;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.RestAdapter;

/**
 * Builds the AudioEngineService through NetworkModule.provideAudioEngineService.
 * Each get() calls the module again, so reuse depends on the ScopedProvider around it.
 */
public final class NetworkModule_ProvideAudioEngineServiceFactory implements Factory<AudioEngineService> {
  private final NetworkModule module;
  /**
   * Asked for a RestAdapter at each get, so the adapter is built no sooner than the service.
   */
  private final Provider<RestAdapter> adapterProvider;

  public NetworkModule_ProvideAudioEngineServiceFactory(NetworkModule module, Provider<RestAdapter> adapterProvider) {
    // Effective only with assertions enabled; otherwise a null module fails later, in get.
    assert module != null;
    this.module = module;
    assert adapterProvider != null;
    this.adapterProvider = adapterProvider;
  }

  @Override
  public AudioEngineService get() {
    AudioEngineService provided = module.provideAudioEngineService(adapterProvider.get());
    // A null service from the module is turned into a NullPointerException right here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static equivalent of the constructor, returned as Factory.
   */
  public static Factory<AudioEngineService> create(NetworkModule module, Provider<RestAdapter> adapterProvider) {
    return new NetworkModule_ProvideAudioEngineServiceFactory(module, adapterProvider);
  }
}
