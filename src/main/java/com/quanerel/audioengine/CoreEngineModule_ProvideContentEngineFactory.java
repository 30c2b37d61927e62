/*
 * Adapts CoreEngineModule.provideContentEngine to Dagger's Factory and takes the
 * AudioEngineService it needs from a second provider on every call.
 */
package com.quanerel.audioengine;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds the ContentEngine through CoreEngineModule.provideContentEngine.
 * Each get() calls the module again, so reuse depends on the ScopedProvider around it.
 */
public final class CoreEngineModule_ProvideContentEngineFactory implements Factory<ContentEngine> {
  private final CoreEngineModule module;
  /**
   * Asked for its service at each get, so whether the service is shared depends on how this
   * provider is scoped.
   */
  private final Provider<AudioEngineService> audioEngineServiceProvider;

  public CoreEngineModule_ProvideContentEngineFactory(CoreEngineModule module, Provider<AudioEngineService> audioEngineServiceProvider) {
    // Checked only with assertions enabled; without them a null module fails later, inside get.
    assert module != null;
    this.module = module;
    assert audioEngineServiceProvider != null;
    this.audioEngineServiceProvider = audioEngineServiceProvider;
  }

  @Override
  public ContentEngine get() {
    ContentEngine provided = module.provideContentEngine(audioEngineServiceProvider.get());
    // A null engine from the module is reported at once as a NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point that the component uses in place of the constructor.
   */
  public static Factory<ContentEngine> create(CoreEngineModule module, Provider<AudioEngineService> audioEngineServiceProvider) {
    return new CoreEngineModule_ProvideContentEngineFactory(module, audioEngineServiceProvider);
  }
}
