/*
 * Adapts ParsingModule.provideAudioEngineTypeAdapterFactory, which takes no dependencies, to
 * Dagger's Factory.
 */
package com.quanerel.audioengine;

import com.quanerel.audioengine.model.util.AudioEngineTypeAdapterFactory;

import dagger.internal.Factory;

/**
 * Builds the AudioEngineTypeAdapterFactory through ParsingModule.provideAudioEngineTypeAdapterFactory.
 * Each get() calls the module again, so reuse depends on the ScopedProvider around it.
 */
public final class ParsingModule_ProvideAudioEngineTypeAdapterFactoryFactory implements Factory<AudioEngineTypeAdapterFactory> {
  /**
   * The only state; every get goes to this module instance.
   */
  private final ParsingModule module;

  public ParsingModule_ProvideAudioEngineTypeAdapterFactoryFactory(ParsingModule module) {
    // Checked only when assertions are on; otherwise a null module first fails at get.
    assert module != null;
    this.module = module;
  }

  @Override
  public AudioEngineTypeAdapterFactory get() {
    AudioEngineTypeAdapterFactory provided = module.provideAudioEngineTypeAdapterFactory();
    // A null from the module becomes a NullPointerException here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Used by DaggerParsingComponent, which wraps the result in a ScopedProvider so the type adapter
   * factory is made once per component.
   */
  public static Factory<AudioEngineTypeAdapterFactory> create(ParsingModule module) {
    return new ParsingModule_ProvideAudioEngineTypeAdapterFactoryFactory(module);
  }
}
