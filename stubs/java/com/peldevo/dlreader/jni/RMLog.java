// Stand-in for the reading engine's log helper (the engine is a renderer and a DRM device and is
// not rebuilt): it writes to the Android log.
package com.peldevo.dlreader.jni;

import android.util.Log;

public final class RMLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
