package com.quanerel.audioengine.mobile;

import dagger.internal.Factory;

/**
 * Builds the PersistenceEngine through MobileEngineModule.providePersistenceEngine.
 * Each get() calls the module again, so reuse depends on the ScopedProvider around it.
 */
public final class MobileEngineModule_ProvidePersistenceEngineFactory implements Factory<PersistenceEngine> {
  private final MobileEngineModule module;

  public MobileEngineModule_ProvidePersistenceEngineFactory(MobileEngineModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PersistenceEngine get() {
    PersistenceEngine provided = module.providePersistenceEngine();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<PersistenceEngine> create(MobileEngineModule module) {
    return new MobileEngineModule_ProvidePersistenceEngineFactory(module);
  }
}
