/*
 * Fills AudioEngineProvider's injected field: it runs the superclass injector first, then wraps
 * the DatabaseHelper provider in a DoubleCheckLazy, which calls the provider once, on the first
 * get(), and returns the same helper afterwards. A component obtains this injector through create.
 */
package com.quanerel.audioengine.mobile;

import android.content.ContentProvider;

import com.quanerel.audioengine.mobile.db.DatabaseHelper;

import dagger.MembersInjector;
import dagger.internal.DoubleCheckLazy;

import javax.inject.Provider;

public final class AudioEngineProvider_MembersInjector implements MembersInjector<AudioEngineProvider> {
  private final MembersInjector<ContentProvider> supertypeInjector;
  private final Provider<DatabaseHelper> mDatabaseOpenHelperProvider;

  public AudioEngineProvider_MembersInjector(
      MembersInjector<ContentProvider> supertypeInjector,
      Provider<DatabaseHelper> mDatabaseOpenHelperProvider) {
    // These asserts only run when JVM assertions are enabled; otherwise a null argument is stored
    // without any check.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mDatabaseOpenHelperProvider != null;
    this.mDatabaseOpenHelperProvider = mDatabaseOpenHelperProvider;
  }

  @Override
  public void injectMembers(AudioEngineProvider instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Each call stores a new lazy wrapper, so the helper is not shared between separately injected
    // instances through this field.
    instance.mDatabaseOpenHelper = DoubleCheckLazy.create(mDatabaseOpenHelperProvider);
  }

  public static MembersInjector<AudioEngineProvider> create(
      MembersInjector<ContentProvider> supertypeInjector,
      Provider<DatabaseHelper> mDatabaseOpenHelperProvider) {
    return new AudioEngineProvider_MembersInjector(supertypeInjector, mDatabaseOpenHelperProvider);
  }
}
