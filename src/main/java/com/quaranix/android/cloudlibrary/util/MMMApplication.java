package com.quaranix.android.cloudlibrary.util;

import com.utility.android.base.UtilityApplication;
import com.utility.android.base.config.BaseAppConfig;

/**
 * The app's Application: its settings come from AppConfig.
 */
public class MMMApplication extends UtilityApplication {

	@Override
	public BaseAppConfig getConfig() {
		return new AppConfig();
	}
}
