package com.quanerel.audioengine.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the session request: the consumer and the accounts the session is for.
 */
public class SessionRequest {
    @SerializedName("consumer_key")
    public String consumerKey;
    @SerializedName("account_ids")
    public String[] accountIds;
}
