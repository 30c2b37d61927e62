package com.quanerel.audioengine;

/**
 * A class that holds the content authority id's.
 *
 */
public class Authority {
    /**
     * Authority ID for the content provider.
     */
    public static final String CONTENT_AUTHORITY = "com.brilatec.android.mmm.audioengine.contentprovider";
}
