/*
 * Dagger singleton component exposing the DownloadEngine and PersistenceEngine built by
 * MobileEngineModule.
 */
package com.quanerel.audioengine.mobile;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component (
        modules = MobileEngineModule.class
)
public interface MobileEngineComponent {

    DownloadEngine downloadEngine();

    PersistenceEngine persistenceEngine();

}
