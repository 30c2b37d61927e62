package com.quanerel.audioengine.exceptions;

/**
 * Base of the audio engine's checked exceptions.
 */
public class AudioEngineException extends Exception {
    public AudioEngineException(String message) {
        super(message);
    }
}
