/*
 * Dagger singleton component that injects AudioEngineProvider's members from DatabaseModule's
 * bindings.
 */
package com.quanerel.audioengine.mobile.db;

import com.quanerel.audioengine.mobile.AudioEngineProvider;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = { DatabaseModule.class })
public interface DatabaseComponent {
    void inject(AudioEngineProvider audioEngine);
}
