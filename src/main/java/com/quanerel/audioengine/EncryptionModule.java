package com.quanerel.audioengine;

import com.quanerel.audioengine.crypt.MrCrypto;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Dagger module that provides the chunk cipher, with the 20480-byte chunks the service uses.
 */
@Module
public class EncryptionModule {

    @Provides
    @Singleton
    MrCrypto provideMrCrypto() {
        return new MrCrypto(20480);
    }
}
