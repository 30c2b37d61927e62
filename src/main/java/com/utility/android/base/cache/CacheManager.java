/*
 * Stores strings with an age limit in SharedPreferences, using one preferences file per cache
 * title. Writing a key also writes key + "_DATE", holding the current time as Date.toString text.
 * Reading parses that date back and drops the value once it is older than the title's expiration.
 * clearCache() empties the titles it lists together with every registered in-memory Clearable.
 * Each call reaches preferences through UtilityApplication's context, so it only works after the
 * application's onCreate.
 */
package com.utility.android.base.cache;

import android.content.SharedPreferences;

import com.utility.android.base.UtilityApplication;
import com.utility.android.base.logging.AndroidLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CacheManager {
    private static final int CACHE_MODE_PRIVATE = 0;
    /**
     * 36,000,000 ms is ten hours; the other limits below are 10 minutes, 15 minutes and 24 hours.
     */
    private static final long DOCUMENT_CACHE_EXPIRATION = 36000000;
    private static final String TAG = CacheManager.class.getSimpleName();
    public static final String GENERAL_CACHE = "GENERAL_CACHE";
    public static final String DOCUMENT_CACHE = "PRESENTATION_CACHE";
    public static final String CATEGORIES_CACHE = "CATEGORIES_CACHE";
    public static final String TWITTER_CACHE = "TWITTER_CACHE";
    public static final String LIBRARY_MESSAGE_CACHE = "LIBRARY_MESSAGE_CACHE";
    public static final String ACTIVE_PRESENTATION_CACHE = "ACTIVE_PRESENTATION_CACHE";
    private static final long LIBRARY_MESSAGE_CACHE_EXPIRATION = 600000;
    private static final long GENERAL_CACHE_EXPIRATION = 900000;
    private static final long CATEGORIES_CACHE_EXPIRATION = 86400000;
    private static final long TWITTER_CACHE_EXPIRATION = 900000;
    private static final long ACTIVE_PRESENTATION_CACHE_EXPIRATION = 86400000;
    private static final String DATE_LOCATION_STRING = "_DATE";
    /**
     * Objects that hold cached data in memory; clearCache() calls each one after the preference
     * files are queued for clearing.
     */
    private static List<Clearable> inMemoryClearables = new ArrayList();

    /**
     * Returns null when the item is missing, empty, undated or older than its title's expiration.
     * Undated, unparsable and expired values are removed.
     */
    public static String getCacheItem(String itemURL, String cacheTitle) {
        SharedPreferences settings = UtilityApplication.getAppContext().getSharedPreferences(cacheTitle, CACHE_MODE_PRIVATE);
        Date now = new Date();
        String retValue = settings.getString(itemURL, null);
        // An empty string counts as a miss, just like a missing key.
        if (retValue != null && retValue.length() > 0) {
            String dateString = settings.getString(itemURL + "_DATE", null);
            SharedPreferences.Editor editor = settings.edit();
            // A value without its date cannot be aged, so it is removed and treated as a miss.
            if (dateString == null || dateString.length() <= 0) {
                retValue = null;
                editor.remove(itemURL);
                editor.apply();
            } else {
                try {
                    // Parses the Date.toString text written by setCacheItem; text it cannot read
                    // throws IllegalArgumentException, handled below.
                    Date previousDate = new Date(dateString);
                    long timeDiff = now.getTime() - previousDate.getTime();
                    // Example: a TWITTER_CACHE item saved 20 minutes ago gives timeDiff 1,200,000,
                    // which is above 900,000, so it is removed and null is returned.
                    if (timeDiff > getCacheExpiration(cacheTitle)) {
                        editor.remove(itemURL);
                        retValue = null;
                    }
                } catch (IllegalArgumentException e) {
                    // An unparsable date drops the cached value
                    AndroidLog.printStackTrace(TAG, e);
                    editor.remove(itemURL);
                    retValue = null;
                } finally {
                    editor.apply();
                }
            }
        }
        return retValue;
    }

    /**
     * Maps a title to its lifetime in ms. LIBRARY_MESSAGE_CACHE matches ignoring case and the
     * others match exactly; any unknown title gets the 15-minute general limit.
     */
    private static long getCacheExpiration(String cacheTitle) {
        long expiration = 86400000;
        if (cacheTitle.equals(DOCUMENT_CACHE)) {
            expiration = DOCUMENT_CACHE_EXPIRATION;
        } else if (cacheTitle.equals(CATEGORIES_CACHE)) {
            expiration = CATEGORIES_CACHE_EXPIRATION;
        } else if (cacheTitle.equals(TWITTER_CACHE)) {
            expiration = TWITTER_CACHE_EXPIRATION;
        } else if (cacheTitle.equalsIgnoreCase(LIBRARY_MESSAGE_CACHE)) {
            expiration = LIBRARY_MESSAGE_CACHE_EXPIRATION;
        } else if (cacheTitle.equals(ACTIVE_PRESENTATION_CACHE)) {
            expiration = ACTIVE_PRESENTATION_CACHE_EXPIRATION;
        } else {
            expiration = GENERAL_CACHE_EXPIRATION;
        }
        return expiration;
    }

    public static void clearCache(String cacheTitle) {
        SharedPreferences settings = UtilityApplication.getAppContext().getSharedPreferences(cacheTitle, CACHE_MODE_PRIVATE);
        settings.edit().clear().apply();
    }

    /**
     * Same as clearCache(String), but commit() waits for the write to finish instead of queuing
     * it.
     */
    public static void clearCacheBlocking(String cacheTitle) {
        SharedPreferences settings = UtilityApplication.getAppContext().getSharedPreferences(cacheTitle, CACHE_MODE_PRIVATE);
        settings.edit().clear().commit();
    }

    public static void clearCache() {
        clearCache("GENERAL_CACHE");
        clearCache(DOCUMENT_CACHE);
        clearCache("CATEGORIES_CACHE");
        clearCache(TWITTER_CACHE);
        clearCache(ACTIVE_PRESENTATION_CACHE);
        // Asks the runtime for finalization and a collection before the in-memory clearables run.
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        for (Clearable c : inMemoryClearables) {
            c.clearCache();
        }
    }

    public static void setCacheItem(String key, String value) {
        setCacheItem(key, value, "GENERAL_CACHE");
    }

    public static void setCacheItem(String key, String value, String cacheTitle) {
        setCacheItem(key, value, cacheTitle, false);
    }

    public static void setCacheItem(String key, String value, String cacheTitle, boolean mustCommitCacheImmediate) {
        SharedPreferences settings = UtilityApplication.getAppContext().getSharedPreferences(cacheTitle, CACHE_MODE_PRIVATE);
        Date d = new Date();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // getCacheItem measures age from this stored date, so writing a key again resets its age.
        editor.putString(key + "_DATE", d.toString());
        if (mustCommitCacheImmediate) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static void registerClearable(Clearable c) {
        // Duplicates by equals are skipped, so each Clearable is cleared once per clearCache().
        if (!inMemoryClearables.contains(c)) {
            inMemoryClearables.add(c);
        }
    }
}
