package com.quanerel.audioengine;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Composite dagger class used to generate a Dagger component class that will carry objects
 * defined in CoreEngineModule.
 *
 */
@Singleton
@Component(modules = {CoreEngineModule.class})
public interface CoreEngineComponent {
    // Component singletons, all built from the ids given to CoreEngineModule.
    ContentEngine contentEngine();
    AccountEngine accountEngine();
    AuthenticationEngine authenticationEngine();
}
