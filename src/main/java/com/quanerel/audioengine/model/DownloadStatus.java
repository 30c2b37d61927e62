package com.quanerel.audioengine.model;

/**
 * Download state of a chapter. The names are stored in the chapters table, so they must not change.
 */
public enum DownloadStatus {
    NOT_DOWNLOADED,
    DOWNLOADING,
    PAUSED,
    DOWNLOADED
}
