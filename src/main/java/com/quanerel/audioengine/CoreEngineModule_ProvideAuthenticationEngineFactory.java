package com.quanerel.audioengine;

import dagger.internal.Factory;

/**
 * Builds the AuthenticationEngine through CoreEngineModule.provideAuthenticationEngine.
 * Each get() calls the module again, so reuse depends on the ScopedProvider around it.
 */
public final class CoreEngineModule_ProvideAuthenticationEngineFactory implements Factory<AuthenticationEngine> {
  private final CoreEngineModule module;

  public CoreEngineModule_ProvideAuthenticationEngineFactory(CoreEngineModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AuthenticationEngine get() {
    AuthenticationEngine provided = module.provideAuthenticationEngine();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AuthenticationEngine> create(CoreEngineModule module) {
    return new CoreEngineModule_ProvideAuthenticationEngineFactory(module);
  }
}
