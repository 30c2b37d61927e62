package com.quanerel.audioengine.mobile.db;

import dagger.internal.Factory;

/**
 * Builds the DatabaseHelper through DatabaseModule.provideDatabaseHelper.
 * Each get() calls the module again, so reuse depends on the ScopedProvider around it.
 */
public final class DatabaseModule_ProvideDatabaseHelperFactory implements Factory<DatabaseHelper> {
  private final DatabaseModule module;

  public DatabaseModule_ProvideDatabaseHelperFactory(DatabaseModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DatabaseHelper get() {
    DatabaseHelper provided = module.provideDatabaseHelper();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DatabaseHelper> create(DatabaseModule module) {
    return new DatabaseModule_ProvideDatabaseHelperFactory(module);
  }
}
