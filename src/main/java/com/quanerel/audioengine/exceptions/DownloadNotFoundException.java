package com.quanerel.audioengine.exceptions;

/**
 * No running download matches the given content or chapter.
 */
public class DownloadNotFoundException extends AudioEngineException {
    public DownloadNotFoundException(String message) {
        super(message);
    }
}
