/*
 * Reports device connectivity from the system ConnectivityManager and keeps an app-wide
 * online/offline mode chosen by the app. The mode lives in one lazily created instance and is
 * persisted to SharedPreferences named after TAG under "applicationMode". Reads load the stored
 * value on first use, and the mode methods are synchronized on that instance.
 */
package com.utility.android.base.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.utility.android.base.UtilityApplication;

public class ConnectionManager {
    private static final String TAG = "ConnectionManager";
    /**
     * Mode codes stored in applicationMode. 0 means no mode has been chosen or loaded.
     */
    public static final int APPLICTION_ONLINE_MODE = 5;
    public static final int APPLICATION_OFFLINE_MODE = 6;

    private static ConnectionManager connectionManager;
    private int applicationMode;

    private ConnectionManager() {
            super();
    }

    /**
     * Creates the instance on first call.
     */
    public static ConnectionManager getInstance() {
        if (connectionManager == null)
            connectionManager = new ConnectionManager();

        return connectionManager;
    }

    /**
     * Returns the active network, which can be null when none is available.
     */
    private static NetworkInfo _getNetworkInfo() {
        ConnectivityManager connMgr = (ConnectivityManager) UtilityApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connMgr.getActiveNetworkInfo();
    }

    /**
     * A network that is still connecting counts as online.
     */
    public static boolean isOnline() {
        boolean result = false;
        NetworkInfo networkInfo = _getNetworkInfo();

        if (networkInfo != null) {
            result = networkInfo.isConnectedOrConnecting();
        }
        return result;
    }

    /**
     * True only for an active Wi-Fi network that is connected or connecting.
     */
    public static boolean isOnWifi() {
        boolean result = false;
        NetworkInfo networkInfo = _getNetworkInfo();

        if (networkInfo != null) {
            if (networkInfo.isConnectedOrConnecting()) {
                result = ConnectivityManager.TYPE_WIFI == networkInfo.getType();
            }
        }
        return result;
    }

    /**
     * The field changes at once, while apply() writes the preference asynchronously.
     */
    public synchronized void setAppOfflineMode() {
        applicationMode = APPLICATION_OFFLINE_MODE;
        UtilityApplication.getAppContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putInt("applicationMode", applicationMode)
                .apply();
    }

    public synchronized void setAppOnlineMode() {
        applicationMode = APPLICTION_ONLINE_MODE;
        UtilityApplication.getAppContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putInt("applicationMode", applicationMode)
                .apply();
    }

    /**
     * Loads the stored mode while the field is 0. If nothing was ever stored, it stays 0, so both
     * isAppOnlineMode and isAppOfflineMode return false.
     */
    public synchronized boolean isAppOnlineMode() {
        boolean result = false;
        if (applicationMode == 0) // 0 Hasn't been set yet.
            applicationMode = UtilityApplication.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt("applicationMode", 0);

        if (applicationMode == APPLICTION_ONLINE_MODE)
            result = true;

        return result;
    }

    public synchronized boolean isAppOfflineMode() {
        boolean result = false;
        if (applicationMode == 0) // 0 Hasn't been set yet.
            applicationMode = UtilityApplication.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt("applicationMode", 0);

        if (applicationMode == APPLICATION_OFFLINE_MODE)
            result = true;

        return result;
    }
}
