package com.quaranix.android.cloudlibrary.network;

/**
 * Short name under which the tasks call the web service; all calls are CloudApi's.
 */
public class A extends CloudApi {
}
