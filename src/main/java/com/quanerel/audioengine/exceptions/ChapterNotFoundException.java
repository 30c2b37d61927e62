package com.quanerel.audioengine.exceptions;

/**
 * A chapter is not known for the given content, part and chapter number.
 */
public class ChapterNotFoundException extends AudioEngineException {
    public ChapterNotFoundException(String message) {
        super(message);
    }
}
