/*
 * Dagger module supplying DatabaseHelper as a singleton binding, built from its Context unless
 * getInstance already holds a helper.
 */
package com.quanerel.audioengine.mobile.db;

import android.content.Context;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class DatabaseModule {
    private Context mContext;

    public DatabaseModule(Context context) {
        mContext = context;
    }

    @Provides @Singleton
    DatabaseHelper provideDatabaseHelper() {
        return DatabaseHelper.getInstance(mContext);
    }
    
}
