package com.quaranix.android.cloudlibrary.network;

/**
 * Name under which the user and Twitter tasks call the web service; all calls are CloudApi's.
 */
public class WebService extends CloudApi {
}
