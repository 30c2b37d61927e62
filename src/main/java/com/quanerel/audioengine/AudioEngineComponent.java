package com.quanerel.audioengine;

import com.quanerel.audioengine.crypt.MrCrypto;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Composite dagger class used to generate a Dagger component class that will carry objects defined in Dagger modules.
 * This class includes the modules list:
 *  - NetworkModule
 *  - EncryptionModule
 *
 */
@Singleton
@Component(
        modules = {
                NetworkModule.class,
                EncryptionModule.class
        }
)
public interface AudioEngineComponent {
    // Scoped to the component: repeated calls on one component instance return the same objects.
    AudioEngineService audioEngineService();
    MrCrypto mrCrypto();
}
