/*
 * Adapts ParsingModule.provideGsonConverter to Dagger's Factory and passes it the Gson from a
 * second provider on every call.
 */
package com.quanerel.audioengine;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.converter.GsonConverter;

/**
 * Builds the GsonConverter through ParsingModule.provideGsonConverter.
 * Each get() calls the module again, so reuse depends on the ScopedProvider around it.
 */
public final class ParsingModule_ProvideGsonConverterFactory implements Factory<GsonConverter> {
  private final ParsingModule module;
  /**
   * Asked for the Gson at each get; whether converters share one Gson depends on how that provider
   * is scoped.
   */
  private final Provider<Gson> gsonProvider;

  public ParsingModule_ProvideGsonConverterFactory(ParsingModule module, Provider<Gson> gsonProvider) {
    // Checked only when assertions are enabled; otherwise a null module fails later, in get.
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public GsonConverter get() {
    GsonConverter provided = module.provideGsonConverter(gsonProvider.get());
    // A null converter from the module becomes a NullPointerException here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static form of the constructor, returned as Factory.
   */
  public static Factory<GsonConverter> create(ParsingModule module, Provider<Gson> gsonProvider) {
    return new ParsingModule_ProvideGsonConverterFactory(module, gsonProvider);
  }
}
