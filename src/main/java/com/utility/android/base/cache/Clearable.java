package com.utility.android.base.cache;

/**
 * A holder of cached data that can be emptied.
 */
public interface Clearable {
    void clearCache();
}
