/*
 * Supplies the account, content and authentication engines to a dependency graph, each as a
 * singleton within its component. The ids given to the constructor are copied into an engine once,
 * when that engine is first provided, so changing them later means calling that engine's setters.
 */
package com.quanerel.audioengine;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Dagger module that provides the AccountEngine, ContentEngine and AuthenticationEngine
 * objects.
 *
 */
@dagger.Module(includes = {NetworkModule.class})
public class CoreEngineModule {

    private String             mSessionId;
    private String             mConsumerId;
    private String             mAccountId;

    public CoreEngineModule(String sessionId, String consumerId, String accountId) {
        mSessionId = sessionId;
        mConsumerId = consumerId;
        mAccountId = accountId;
    }

    @Provides
    @Singleton
    AccountEngine provideAccountEngine(AudioEngineService audioEngineService) {
        return new AccountEngine(audioEngineService, mSessionId);
    }

    @Provides
    @Singleton
    ContentEngine provideContentEngine(AudioEngineService audioEngineService) {
        return new ContentEngine(audioEngineService, mSessionId);
    }

    @Provides
    @Singleton
    AuthenticationEngine provideAuthenticationEngine() {
        // Takes no injected service, because AuthenticationEngine builds its own component.
        return new AuthenticationEngine(mConsumerId, mAccountId);
    }
}
