/*
 * Thin wrapper over android.util.Log that filters messages by AudioEngine.getLogLevel(). The
 * levels run ERROR, WARNING, INFO, VERBOSE in rising verbosity: e logs at all four, w from WARNING
 * up, i at INFO and VERBOSE, and d only at VERBOSE. Each tag gets a fixed suffix before it reaches
 * Log.
 */
package com.quanerel.audioengine.mobile;

import android.util.Log;

import com.quanerel.audioengine.config.LogLevel;

public class QuanerelLog {

    public static void e(String tag, String msg) {
        // If the level is any value other than these four, even errors are dropped; getLogLevel is
        // read again for each comparison.
        if(AudioEngine.getLogLevel() == LogLevel.ERROR ||
                AudioEngine.getLogLevel() == LogLevel.WARNING ||
                AudioEngine.getLogLevel() == LogLevel.INFO ||
                AudioEngine.getLogLevel() == LogLevel.VERBOSE)  {
            Log.e(tag+"/5.0.6", msg);
        }
    }

    public static void w(String tag, String msg){
        if(AudioEngine.getLogLevel() == LogLevel.WARNING ||
                AudioEngine.getLogLevel() == LogLevel.INFO ||
                AudioEngine.getLogLevel() == LogLevel.VERBOSE) {
            Log.w(tag+"/5.0.6", msg);
        }
    }

    public static void i(String tag, String msg){
        if(AudioEngine.getLogLevel() == LogLevel.INFO ||
                AudioEngine.getLogLevel() == LogLevel.VERBOSE) {
            Log.i(tag+"/5.0.6", msg);
        }
    }

    public static void d(String tag, String msg) {
        if(AudioEngine.getLogLevel() == LogLevel.VERBOSE)  {
            Log.d(tag+"/5.0.6", msg);
        }
    }

}
