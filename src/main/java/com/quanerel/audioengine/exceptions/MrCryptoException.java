package com.quanerel.audioengine.exceptions;

/**
 * The chunk cipher could not be set up or could not decrypt a chunk.
 */
public class MrCryptoException extends AudioEngineException {
    public MrCryptoException(String message) {
        super(message);
    }
}
