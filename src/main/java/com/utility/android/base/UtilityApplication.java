/*
 * Application base class that sets up process-wide state before any screen runs. It keeps the
 * application context in a static field, gives the subclass's config to Globals, and configures
 * the shared ImageLoader with a disc cache whose file names come from TokenURLFileNameGenerator.
 * Test builds with caching disabled have their image disc cache wiped on every start.
 */
package com.utility.android.base;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.StrictMode;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.cache.TokenURLFileNameGenerator;
import com.utility.android.base.config.BaseAppConfig;
import com.utility.android.base.logging.AndroidLog;

import java.io.File;

public abstract class UtilityApplication extends Application {
    private static final boolean STRICTED = false;
    private static final String TAG = UtilityApplication.class.getSimpleName();
    /**
     * Set in onCreate; getAppContext returns null before that.
     */
    private static Context context;

    public abstract BaseAppConfig getConfig();

    public static Context getAppContext() {
        return context;
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        // Must come first: Globals and CacheManager reach preferences through getAppContext.
        context = this;
        // getConfig comes from the subclass; later lines read the download directory and the
        // test-build and cache flags from it.
        Globals.getInstance().setAppConfig(getConfig());
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().build();
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Globals.getInstance().getAppConfig().getDownloadDirectory() + "/Images/");
        boolean result = dir.getParentFile().mkdirs();
        AndroidLog.v(TAG, "Images directory dirs created: " + result);
        // Two loader threads at priority 1. File names drop everything from "token" on, so
        // a.png?token=abc and a.png?token=xyz share one cache file.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPriority(1).threadPoolSize(2).discCacheFileNameGenerator(new TokenURLFileNameGenerator()).defaultDisplayImageOptions(defaultOptions).build();
        ImageLoader.getInstance().init(config);
        AndroidLog.w(TAG, "Configuring Debug Build");
        clearImageCacheCheck();
    }

    /**
     * In test builds, turns on StrictMode detection of every thread and VM violation, logging each
     * one.
     */
    private void setStats() {
        if (Globals.getInstance().getAppConfig().isTestBuild()) {
            AndroidLog.w(TAG, "Is TestBuild enabling strict mode");
            StrictMode.ThreadPolicy.Builder tpb = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog();
            StrictMode.setThreadPolicy(tpb.build());
            StrictMode.VmPolicy.Builder vmpb = new StrictMode.VmPolicy.Builder().detectAll().penaltyLog();
            StrictMode.setVmPolicy(vmpb.build());
        }
    }

    private void clearImageCacheCheck() {
        // Returns unless this is a test build with caching off; only that combination clears the
        // disc cache.
        if (!Globals.getInstance().getAppConfig().isTestBuild() || Globals.getInstance().getAppConfig().isCacheEnabled()) {
            return;
        }
        AndroidLog.w(TAG, "Is TestBuild & Cachedisabled, clearing image cache");
        ImageLoader.getInstance().clearDiscCache();
    }
}
