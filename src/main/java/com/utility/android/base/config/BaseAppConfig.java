/*
 * Settings each app must supply: service, image and support addresses, host, download folder,
 * test-build flag, timeouts, a latency test value, and switches for caching, analytics, crash
 * reporting and an environment selector.
 */
package com.utility.android.base.config;

/**
 * Build and server settings of an app; UtilityApplication.getConfig supplies the app's own.
 */
public abstract class BaseAppConfig {

    public abstract String getURL();

    public abstract String getImageURL();

    public abstract String getSupportURL();

    public abstract String getHost();

    public abstract String getDownloadDirectory();

    public abstract boolean isTestBuild();

    /**
     * The unit of these timeouts is set by the code that reads them.
     */
    public abstract int getWebServiceTimeout();

    public abstract int getConnectionTimeout();

    public abstract int getWebServiceLatencyTest();

    public abstract boolean isCacheEnabled();

    public abstract boolean isGoogleAnalyticsEnabled();

    public abstract boolean isCrashlyticsEnabled();

    public abstract boolean isEnvironmentSelector();
}
