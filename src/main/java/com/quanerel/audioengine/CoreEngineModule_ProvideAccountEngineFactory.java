/*
 * Adapts CoreEngineModule.provideAccountEngine to Dagger's Factory and takes the
 * AudioEngineService it needs from a second provider on every call.
 */
package com.quanerel.audioengine;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds the AccountEngine through CoreEngineModule.provideAccountEngine.
 * Each get() calls the module again, so reuse depends on the ScopedProvider around it.
 */
public final class CoreEngineModule_ProvideAccountEngineFactory implements Factory<AccountEngine> {
  private final CoreEngineModule module;
  /**
   * Read at each get, not in the constructor, so the service is built only when an engine is asked
   * for.
   */
  private final Provider<AudioEngineService> audioEngineServiceProvider;

  public CoreEngineModule_ProvideAccountEngineFactory(CoreEngineModule module, Provider<AudioEngineService> audioEngineServiceProvider) {
    // Asserts run only when assertions are enabled; otherwise a null argument shows up later as a
    // NullPointerException in get.
    assert module != null;
    this.module = module;
    assert audioEngineServiceProvider != null;
    this.audioEngineServiceProvider = audioEngineServiceProvider;
  }

  @Override
  public AccountEngine get() {
    AccountEngine provided = module.provideAccountEngine(audioEngineServiceProvider.get());
    // A null from the module fails here at once instead of reaching the code that injects it.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Same as the constructor, but typed as Factory.
   */
  public static Factory<AccountEngine> create(CoreEngineModule module, Provider<AudioEngineService> audioEngineServiceProvider) {
    return new CoreEngineModule_ProvideAccountEngineFactory(module, audioEngineServiceProvider);
  }
}
