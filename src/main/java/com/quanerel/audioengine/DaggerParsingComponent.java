/*
 * Builds the three parsing bindings in dependency order: the type adapter factory, then a
 * GsonBuilder that registers it, then a Gson created from that builder. gson() is the only way out
 * of the component; its first call runs the whole chain, and later calls return the same Gson.
 * Each new component made by the Builder holds its own instances.
 */
package com.quanerel.audioengine;

import com.quanerel.audioengine.model.util.AudioEngineTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Implements ParsingComponent. Each binding is wrapped in ScopedProvider, so it is created once
 * per component instance, on the first get().
 */
public final class DaggerParsingComponent implements ParsingComponent {
  private Provider<AudioEngineTypeAdapterFactory> provideAudioEngineTypeAdapterFactoryProvider;
  private Provider<GsonBuilder> provideGsonBuilderProvider;
  private Provider<Gson> provideGsonProvider;

  private DaggerParsingComponent(Builder builder) {
    assert builder != null;
    // All providers are set here, before any get can run.
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // The order matters: each line passes the provider set on the line above, and moving one up
    // would hand a still-null field to the next factory.
    this.provideAudioEngineTypeAdapterFactoryProvider = ScopedProvider.create(ParsingModule_ProvideAudioEngineTypeAdapterFactoryFactory.create(builder.parsingModule));
    this.provideGsonBuilderProvider = ScopedProvider.create(ParsingModule_ProvideGsonBuilderFactory.create(builder.parsingModule, provideAudioEngineTypeAdapterFactoryProvider));
    this.provideGsonProvider = ScopedProvider.create(ParsingModule_ProvideGsonFactory.create(builder.parsingModule, provideGsonBuilderProvider));
  }

  @Override
  public Gson gson() {
    // The first call creates the type adapter factory, the builder and the Gson, in that order.
    return provideGsonProvider.get();
  }

  public static final class Builder {
    /**
     * There is no setter in this Builder, so the field is always null at build and a new
     * ParsingModule is used.
     */
    private ParsingModule parsingModule;

    private Builder() {
    }

    /**
     * Each call returns a new component, so two components never share a Gson.
     */
    public ParsingComponent build() {
      if (parsingModule == null) {
        this.parsingModule = new ParsingModule();
      }
      return new DaggerParsingComponent(this);
    }
  }
}
