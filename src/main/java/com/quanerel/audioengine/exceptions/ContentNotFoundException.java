package com.quanerel.audioengine.exceptions;

/**
 * No content with the given id is stored.
 */
public class ContentNotFoundException extends AudioEngineException {
    public ContentNotFoundException(String message) {
        super(message);
    }
}
