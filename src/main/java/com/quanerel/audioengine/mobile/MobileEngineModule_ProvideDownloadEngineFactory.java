package com.quanerel.audioengine.mobile;

import dagger.internal.Factory;

/**
 * Builds the DownloadEngine through MobileEngineModule.provideDownloadEngine.
 * Each get() calls the module again, so reuse depends on the ScopedProvider around it.
 */
public final class MobileEngineModule_ProvideDownloadEngineFactory implements Factory<DownloadEngine> {
  private final MobileEngineModule module;

  public MobileEngineModule_ProvideDownloadEngineFactory(MobileEngineModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DownloadEngine get() {
    DownloadEngine provided = module.provideDownloadEngine();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DownloadEngine> create(MobileEngineModule module) {
    return new MobileEngineModule_ProvideDownloadEngineFactory(module);
  }
}
