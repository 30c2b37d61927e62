package com.quanerel.audioengine.model;

import com.google.gson.annotations.SerializedName;

/**
 * One chapter (track) of an audiobook. size is the size of the encrypted chapter file and key the
 * chapter's decryption key; path is the unsigned audio URL from the playlist.
 */
public class Chapter {
    public String contentId;
    @SerializedName("part_number")
    public Integer partNumber;
    @SerializedName("chapter_number")
    public Integer chapterNumber;
    /**
     * Length in milliseconds.
     */
    public Long duration;
    public String key;
    public Integer size;
    public String path;
    /**
     * Local state only, never read from or written to JSON.
     */
    public transient DownloadStatus downloadStatus = DownloadStatus.NOT_DOWNLOADED;

    public Chapter() {
    }

    public Chapter(String contentId, Integer partNumber, Integer chapterNumber) {
        this.contentId = contentId;
        this.partNumber = partNumber;
        this.chapterNumber = chapterNumber;
    }

    public String getFriendlyName() {
        return "Part " + partNumber + ", Chapter " + chapterNumber;
    }

    @Override
    public String toString() {
        return "Chapter " + contentId + "-" + partNumber + "-" + chapterNumber;
    }
}
