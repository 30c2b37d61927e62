package com.quanerel.audioengine.io;

import com.quanerel.audioengine.exceptions.AudioEngineException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Maps a request URI of the local streaming server to the audio it serves.
 */
public interface FileResolver {
    /**
     * A stream over the plain audio for the URI.
     */
    SeekableInputStream getSeekableInputStream(String uri) throws FileNotFoundException, IOException, AudioEngineException;

    /**
     * Length in bytes of the plain audio for the URI.
     */
    long getLength(String uri);
}
