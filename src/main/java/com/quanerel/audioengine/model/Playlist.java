package com.quanerel.audioengine.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio URLs of an audiobook's chapters for one checkout, as the playlist call returns them.
 */
public class Playlist {
    @SerializedName("playlist")
    public List<Chapter> chapters = new ArrayList<>();

    /**
     * Null when the playlist has no such chapter.
     */
    public Chapter getChapter(Integer partNumber, Integer chapterNumber) {
        for (Chapter chapter : chapters) {
            if (chapter.partNumber.equals(partNumber) && chapter.chapterNumber.equals(chapterNumber)) {
                return chapter;
            }
        }
        return null;
    }
}
