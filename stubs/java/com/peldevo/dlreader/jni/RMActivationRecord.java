// Stand-in for the reading engine's device activation record: built by the native stand-in
// (stubs/native) from the records it keeps in the app's files.
package com.peldevo.dlreader.jni;

public final class RMActivationRecord {
    private final String userID;
    private final String username;
    private final String authProvider;
    private final String deviceID;

    public RMActivationRecord(String userID, String username, String authProvider, String deviceID) {
        this.userID = userID;
        this.username = username;
        this.authProvider = authProvider;
        this.deviceID = deviceID;
    }

    public String getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getAuthProvider() {
        return authProvider;
    }

    public String getDeviceID() {
        return deviceID;
    }
}
