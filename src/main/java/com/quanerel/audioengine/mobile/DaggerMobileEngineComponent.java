/*
 * Supplies a DownloadEngine and a PersistenceEngine built from a MobileEngineModule. The Builder
 * requires the module before build. initialize wraps each module factory in a ScopedProvider, so
 * repeated calls on one component return the same engine, while each newly built component has its
 * own instances.
 */
package com.quanerel.audioengine.mobile;

import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerMobileEngineComponent implements MobileEngineComponent {
  private Provider<DownloadEngine> provideDownloadEngineProvider;
  private Provider<PersistenceEngine> providePersistenceEngineProvider;

  private DaggerMobileEngineComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // The two providers are independent, and neither engine is created until its accessor is first
    // called.
    this.provideDownloadEngineProvider = ScopedProvider.create(MobileEngineModule_ProvideDownloadEngineFactory.create(builder.mobileEngineModule));
    this.providePersistenceEngineProvider = ScopedProvider.create(MobileEngineModule_ProvidePersistenceEngineFactory.create(builder.mobileEngineModule));
  }

  @Override
  public DownloadEngine downloadEngine() {  
    return provideDownloadEngineProvider.get();
  }

  @Override
  public PersistenceEngine persistenceEngine() {  
    return providePersistenceEngineProvider.get();
  }

  public static final class Builder {
    private MobileEngineModule mobileEngineModule;
    
    private Builder() {  
    }
    
    public MobileEngineComponent build() {  
      // build rejects a missing module, and the setter rejects null, so a built component always
      // has a module.
      if (mobileEngineModule == null) {
        throw new IllegalStateException("mobileEngineModule must be set");
      }
      return new DaggerMobileEngineComponent(this);
    }
    
    public Builder mobileEngineModule(MobileEngineModule mobileEngineModule) {  
      if (mobileEngineModule == null) {
        throw new NullPointerException("mobileEngineModule");
      }
      this.mobileEngineModule = mobileEngineModule;
      return this;
    }
  }
}
