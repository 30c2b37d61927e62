package com.utility.android.base.logging;

import android.os.Looper;

import com.utility.android.base.cache.Globals;

/**
 * Timing and thread checks for slow work; the start times are kept in Globals by key.
 */
public class Diagnostics {

    public static void StartMethodTracingByKey(String tag, String key) {
        Globals.getInstance().getMethodTraceMilliSecondsKeyMap().put(key, System.currentTimeMillis());
    }

    public static void StopMethodTracingByKey(String tag, String key, String messagePrefix) {
        Long start = Globals.getInstance().getMethodTraceMilliSecondsKeyMap().remove(key);
        if (start != null) {
            AndroidLog.v(tag, messagePrefix + (System.currentTimeMillis() - start) + "ms");
        }
    }

    /**
     * Logs a warning with the given message when called on the main thread.
     */
    public static boolean IsOnUIThread(String message) {
        boolean onUiThread = Looper.myLooper() == Looper.getMainLooper();
        if (onUiThread) {
            AndroidLog.w("Diagnostics", message);
        }
        return onUiThread;
    }
}
