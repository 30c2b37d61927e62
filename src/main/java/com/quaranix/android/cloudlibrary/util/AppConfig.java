/*
 * Supplies app settings by reading string resources through the application context, letting URLs
 * saved in Prefs override the built-in server and image URLs. Flag getters treat a resource as
 * true only when its text equals "true" in any case, and timeout getters parse resource text with
 * Integer.parseInt, so non-numeric text throws NumberFormatException.
 */
package com.quaranix.android.cloudlibrary.util;

import com.utility.android.base.UtilityApplication;
import com.utility.android.base.config.BaseAppConfig;
import com.zalneto.android.kindle.R;

public class AppConfig extends BaseAppConfig {

	public String get(int resId) {
		return UtilityApplication.getAppContext().getString(resId);
	}

	@Override
	public String getURL() {
		String serverUrl = Prefs.getServerUrl();
		// Any non-null saved URL is used as is; the resource URL applies only when nothing is
		// saved.
		return (serverUrl != null) ? serverUrl : get(R.string.url);
	}

	@Override
	public String getImageURL() {
		String serverUrl = Prefs.getServerImageUrl();
		return (serverUrl != null) ? serverUrl : get(R.string.img_url);
	}

	@Override
	public String getSupportURL() {
		return get(R.string.support_url);
	}

	@Override
	public String getHost() {
		return getURL().split("://")[1];
	}

	@Override
	public String getDownloadDirectory() {
		return get(R.string.download_directory);
	}

	@Override
	public boolean isTestBuild() {
		return get(R.string.is_test_build).equalsIgnoreCase("true");
	}

	@Override
	public int getWebServiceTimeout() {
		return Integer.parseInt(get(R.string.webservice_timeout));
	}

	@Override
	public int getConnectionTimeout() {
		// This key comes from the com.quaranix.book R class rather than the one imported above.
		return Integer.parseInt(get(com.quaranix.book.R.string.connection_timeout));
	}

	@Override
	public int getWebServiceLatencyTest() {
		return Integer.parseInt(get(R.string.webservice_latency_test));
	}

	@Override
	public boolean isCacheEnabled() {
		return get(R.string.is_cache_enabled).equalsIgnoreCase("true");
	}

	@Override
	public boolean isGoogleAnalyticsEnabled() {
		return get(R.string.analytics_enabled).equalsIgnoreCase("true");
	}

	@Override
	public boolean isCrashlyticsEnabled() {
		return get(R.string.crashlytics_enabled).equalsIgnoreCase("true");
	}

	@Override
	public boolean isEnvironmentSelector() {
		return get(R.string.environment_selector).equalsIgnoreCase("true");
	}
}
