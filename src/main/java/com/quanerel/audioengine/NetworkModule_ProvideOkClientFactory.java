/*
 * Adapts NetworkModule.provideOkClient to Dagger's Factory and wraps the OkHttpClient from a
 * second provider on every call.
 */
package com.quanerel.audioengine;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.client.OkClient;

/**
 * Builds the OkClient through NetworkModule.provideOkClient.
 * Each get() calls the module again, so reuse depends on the ScopedProvider around it.
 */
public final class NetworkModule_ProvideOkClientFactory implements Factory<OkClient> {
  private final NetworkModule module;
  /**
   * Asked for the OkHttpClient at each get; sharing one client depends on how this provider is
   * scoped.
   */
  private final Provider<OkHttpClient> okClientProvider;

  public NetworkModule_ProvideOkClientFactory(NetworkModule module, Provider<OkHttpClient> okClientProvider) {
    // Checked only when assertions are on; otherwise a null module first fails in get.
    assert module != null;
    this.module = module;
    assert okClientProvider != null;
    this.okClientProvider = okClientProvider;
  }

  @Override
  public OkClient get() {
    OkClient provided = module.provideOkClient(okClientProvider.get());
    // The module's result may not be null; a null becomes a NullPointerException here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static form of the constructor, typed as Factory.
   */
  public static Factory<OkClient> create(NetworkModule module, Provider<OkHttpClient> okClientProvider) {
    return new NetworkModule_ProvideOkClientFactory(module, okClientProvider);
  }
}
