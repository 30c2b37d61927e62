/*
 * Passes each call to the android.util.Log method of the same level with the same tag. Each
 * message goes through String.valueOf first, so a null message is logged as the text "null".
 */
package com.utility.android.base.logging;

import android.util.Log;

/**
 * Log wrapper used by the whole app; messages go to android.util.Log under the caller's tag.
 */
public class AndroidLog {

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * The overloads that take a Throwable pass it on to Log, which appends its stack trace to the
     * message.
     */
    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void printStackTrace(String tag, Throwable tr) {
        // Logs at error level, using the throwable's toString as the message, e.g.
        // "java.io.IOException: timeout", followed by its stack trace.
        Log.e(tag, String.valueOf(tr), tr);
    }
}
