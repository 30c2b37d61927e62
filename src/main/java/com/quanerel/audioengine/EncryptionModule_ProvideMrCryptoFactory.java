package com.quanerel.audioengine;

import com.quanerel.audioengine.crypt.MrCrypto;

import dagger.internal.Factory;

/**
 * Builds the MrCrypto through EncryptionModule.provideMrCrypto.
 * Each get() calls the module again, so reuse depends on the ScopedProvider around it.
 */
public final class EncryptionModule_ProvideMrCryptoFactory implements Factory<MrCrypto> {
  private final EncryptionModule module;

  public EncryptionModule_ProvideMrCryptoFactory(EncryptionModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public MrCrypto get() {
    MrCrypto provided = module.provideMrCrypto();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<MrCrypto> create(EncryptionModule module) {
    return new EncryptionModule_ProvideMrCryptoFactory(module);
  }
}
