/*
 * Adapts NetworkModule.provideBuilder to Dagger's Factory interface: get() pulls an OkClient, a
 * GsonConverter and an Executor from its three providers and passes them to the module. The
 * factory caches nothing, so every get() calls provideBuilder again. Single-instance behaviour
 * comes from the ScopedProvider that the component wraps around this factory.
 */
package com.quanerel.audioengine;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public final class NetworkModule_ProvideBuilderFactory implements Factory<RestAdapter.Builder> {
  private final NetworkModule module;
  private final Provider<OkClient> okClientProvider;
  private final Provider<GsonConverter> converterProvider;
  private final Provider<Executor> executorProvider;

  public NetworkModule_ProvideBuilderFactory(
      NetworkModule module,
      Provider<OkClient> okClientProvider,
      Provider<GsonConverter> converterProvider,
      Provider<Executor> executorProvider) {  
    // These asserts run only with JVM assertions enabled; otherwise a null argument surfaces as a
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
    assert okClientProvider != null;
    this.okClientProvider = okClientProvider;
    assert converterProvider != null;
    this.converterProvider = converterProvider;
    assert executorProvider != null;
    this.executorProvider = executorProvider;
  }

  @Override
  public RestAdapter.Builder get() {      
    RestAdapter.Builder provided = module.provideBuilder(okClientProvider.get(), converterProvider.get(), executorProvider.get());
    // A null result from the module becomes a NullPointerException here instead of being handed to
    // dependents.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestAdapter.Builder> create(
      NetworkModule module,
      Provider<OkClient> okClientProvider,
      Provider<GsonConverter> converterProvider,
      Provider<Executor> executorProvider) {  
    return new NetworkModule_ProvideBuilderFactory(module, okClientProvider, converterProvider, executorProvider);
  }
}
