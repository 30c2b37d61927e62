/*
 * The Builder only accepts a non-null DatabaseModule and refuses to build without one. initialize
 * wraps the module's factory in a ScopedProvider and passes that provider to the
 * AudioEngineProvider members injector. Each inject call then fills the provider's fields from
 * that same scoped provider.
 */
package com.quanerel.audioengine.mobile.db;

import android.content.ContentProvider;

import com.quanerel.audioengine.mobile.AudioEngineProvider;
import com.quanerel.audioengine.mobile.AudioEngineProvider_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Implements DatabaseComponent: injects the provider's lazy DatabaseHelper, which is created once
 * per component instance.
 */
public final class DaggerDatabaseComponent implements DatabaseComponent {
  /**
   * ScopedProvider keeps the result of the first get. So every injection through one component
   * shares a single DatabaseHelper, while another component builds its own.
   */
  private Provider<DatabaseHelper> provideDatabaseHelperProvider;
  private MembersInjector<AudioEngineProvider> audioEngineProviderMembersInjector;

  private DaggerDatabaseComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    this.provideDatabaseHelperProvider = ScopedProvider.create(DatabaseModule_ProvideDatabaseHelperFactory.create(builder.databaseModule));
    // The superclass injector is a no-op, so only AudioEngineProvider's own fields are set. It
    // receives the Provider, not a helper, so no DatabaseHelper is built until get is called.
    this.audioEngineProviderMembersInjector = AudioEngineProvider_MembersInjector.create(MembersInjectors.<ContentProvider>noOp(), provideDatabaseHelperProvider);
  }

  @Override
  public void inject(AudioEngineProvider audioEngine) {
    audioEngineProviderMembersInjector.injectMembers(audioEngine);
  }

  public static final class Builder {
    private DatabaseModule databaseModule;

    private Builder() {
    }

    public DatabaseComponent build() {
      // A builder never given a module fails here. A null module is rejected earlier in
      // databaseModule, so a set module is never null.
      if (databaseModule == null) {
        throw new IllegalStateException("databaseModule must be set");
      }
      return new DaggerDatabaseComponent(this);
    }

    public Builder databaseModule(DatabaseModule databaseModule) {
      if (databaseModule == null) {
        throw new NullPointerException("databaseModule");
      }
      this.databaseModule = databaseModule;
      return this;
    }
  }
}
