/*
 * Holds the session key, which Gson reads from the JSON field session_key.
 */
package com.quanerel.audioengine.model;

import com.google.gson.annotations.SerializedName;

public class QuanerelSession {
    @SerializedName("session_key")
    public String sessionKey;
}
