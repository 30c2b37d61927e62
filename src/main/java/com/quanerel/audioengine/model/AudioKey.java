package com.quanerel.audioengine.model;

import com.google.gson.annotations.SerializedName;

/**
 * Key and date with which audio URLs are signed (see AudioUtils.buildURL).
 */
public class AudioKey {
    @SerializedName("audio_key")
    private String audioKey;
    @SerializedName("audio_date")
    private String audioDate;

    public String getAudioKey() {
        return audioKey;
    }

    public String getAudioDate() {
        return audioDate;
    }
}
