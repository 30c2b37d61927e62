/*
 * Adapts NetworkModule.provideRestAdapter to Dagger's Factory and passes it a RestAdapter.Builder
 * taken from a second provider on every call.
 */
package com.quanerel.audioengine;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.RestAdapter;

/**
 * Builds the RestAdapter through NetworkModule.provideRestAdapter.
 * Each get() calls the module again, so reuse depends on the ScopedProvider around it.
 */
public final class NetworkModule_ProvideRestAdapterFactory implements Factory<RestAdapter> {
  private final NetworkModule module;
  /**
   * Asked for a Builder at each get, so the builder is made only when an adapter is needed.
   */
  private final Provider<RestAdapter.Builder> builderProvider;

  public NetworkModule_ProvideRestAdapterFactory(NetworkModule module, Provider<RestAdapter.Builder> builderProvider) {
    // Checked only with assertions enabled; otherwise a null module fails inside get.
    assert module != null;
    this.module = module;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
  }

  @Override
  public RestAdapter get() {
    RestAdapter provided = module.provideRestAdapter(builderProvider.get());
    // A null adapter from the module is reported at once instead of being handed on.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static form of the constructor, returned as Factory.
   */
  public static Factory<RestAdapter> create(NetworkModule module, Provider<RestAdapter.Builder> builderProvider) {
    return new NetworkModule_ProvideRestAdapterFactory(module, builderProvider);
  }
}
