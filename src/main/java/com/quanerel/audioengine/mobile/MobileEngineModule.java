/*
 * Supplies Dagger with the engines, built from the context and session id given to the
 * constructor; the session id goes only to DownloadEngine, while PersistenceEngine gets a new
 * ContentUtils.
 */
package com.quanerel.audioengine.mobile;

import android.content.Context;

import com.quanerel.audioengine.mobile.util.ContentUtils;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class MobileEngineModule {

    private Context mContext;
    private String mSessionId;

    public MobileEngineModule(Context context, String sessionId) {
        mContext = context;
        mSessionId = sessionId;
    }

    /**
     * The Singleton scope makes the component call this at most once and reuse the engine.
     */
    @Provides
    @Singleton
    DownloadEngine provideDownloadEngine() {
        return new DownloadEngine(mContext, mSessionId);
    }

    @Provides
    @Singleton
    PersistenceEngine providePersistenceEngine() {
        return new PersistenceEngine(mContext, new ContentUtils());
    }

}
