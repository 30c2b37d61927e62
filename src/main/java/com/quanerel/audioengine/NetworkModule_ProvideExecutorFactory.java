package com.quanerel.audioengine;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

/**
 * Builds the Executor through NetworkModule.provideExecutor.
 * Each get() calls the module again, so reuse depends on the ScopedProvider around it.
 */
public final class NetworkModule_ProvideExecutorFactory implements Factory<Executor> {
  private final NetworkModule module;

  public NetworkModule_ProvideExecutorFactory(NetworkModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Executor get() {
    Executor provided = module.provideExecutor();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Executor> create(NetworkModule module) {
    return new NetworkModule_ProvideExecutorFactory(module);
  }
}
