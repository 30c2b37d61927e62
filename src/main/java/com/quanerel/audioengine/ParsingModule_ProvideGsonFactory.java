/*
 * Adapts ParsingModule.provideGson to Dagger's Factory and creates the Gson from the GsonBuilder
 * taken from a second provider.
 */
package com.quanerel.audioengine;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds the Gson through ParsingModule.provideGson.
 * Each get() calls the module again, so reuse depends on the ScopedProvider around it.
 */
public final class ParsingModule_ProvideGsonFactory implements Factory<Gson> {
  private final ParsingModule module;
  /**
   * In DaggerParsingComponent this is the scoped GsonBuilder provider, so the Gson carries the
   * type adapter factory registered on that builder.
   */
  private final Provider<GsonBuilder> builderProvider;

  public ParsingModule_ProvideGsonFactory(ParsingModule module, Provider<GsonBuilder> builderProvider) {
    // Checked only when assertions are on; otherwise a null argument fails at get.
    assert module != null;
    this.module = module;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
  }

  @Override
  public Gson get() {
    Gson provided = module.provideGson(builderProvider.get());
    // A null Gson from the module is reported here instead of being handed on.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Called last in DaggerParsingComponent's initialize, after the builder provider has been set.
   */
  public static Factory<Gson> create(ParsingModule module, Provider<GsonBuilder> builderProvider) {
    return new ParsingModule_ProvideGsonFactory(module, builderProvider);
  }
}
