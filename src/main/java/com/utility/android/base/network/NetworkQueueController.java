/*
 * One shared instance updates Globals.networkTaskCount through synchronized methods, so increments
 * and decrements made through it do not interleave.
 */
package com.utility.android.base.network;

import com.utility.android.base.cache.Globals;

/**
 * Counts the network tasks in flight, in Globals.networkTaskCount.
 */
public class NetworkQueueController {
    private static final NetworkQueueController INSTANCE = new NetworkQueueController();

    public static NetworkQueueController getInstance() {
        return INSTANCE;
    }

    public synchronized void IncrementNQCount() {
        Globals.getInstance().networkTaskCount++;
    }

    public synchronized void DecrementNQCount() {
        // Stops at zero: an extra decrement leaves the count at 0 rather than -1.
        if (Globals.getInstance().networkTaskCount > 0) {
            Globals.getInstance().networkTaskCount--;
        }
    }
}
