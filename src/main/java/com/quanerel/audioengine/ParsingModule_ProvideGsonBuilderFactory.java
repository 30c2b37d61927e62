/*
 * Adapts ParsingModule.provideGsonBuilder to Dagger's Factory and takes the type adapter factory
 * that the builder registers from a second provider.
 */
package com.quanerel.audioengine;

import com.google.gson.GsonBuilder;
import com.quanerel.audioengine.model.util.AudioEngineTypeAdapterFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds the GsonBuilder through ParsingModule.provideGsonBuilder.
 * Each get() calls the module again, so reuse depends on the ScopedProvider around it.
 */
public final class ParsingModule_ProvideGsonBuilderFactory implements Factory<GsonBuilder> {
  private final ParsingModule module;
  /**
   * In DaggerParsingComponent this is the scoped provider of the type adapter factory, so every
   * builder it gives gets the same factory instance.
   */
  private final Provider<AudioEngineTypeAdapterFactory> typeAdapterFactoryProvider;

  public ParsingModule_ProvideGsonBuilderFactory(ParsingModule module, Provider<AudioEngineTypeAdapterFactory> typeAdapterFactoryProvider) {
    // Assertions check both arguments only when enabled; otherwise a null fails later in get.
    assert module != null;
    this.module = module;
    assert typeAdapterFactoryProvider != null;
    this.typeAdapterFactoryProvider = typeAdapterFactoryProvider;
  }

  @Override
  public GsonBuilder get() {
    GsonBuilder provided = module.provideGsonBuilder(typeAdapterFactoryProvider.get());
    // A null builder from the module fails here with a NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Called by DaggerParsingComponent's initialize after the type adapter factory provider has been
   * set.
   */
  public static Factory<GsonBuilder> create(ParsingModule module, Provider<AudioEngineTypeAdapterFactory> typeAdapterFactoryProvider) {
    return new ParsingModule_ProvideGsonBuilderFactory(module, typeAdapterFactoryProvider);
  }
}
