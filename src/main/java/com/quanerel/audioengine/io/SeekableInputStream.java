package com.quanerel.audioengine.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream whose next read can be moved to any offset.
 */
public abstract class SeekableInputStream extends InputStream {
    /**
     * The next read starts at this offset of the stream's data.
     */
    public abstract void seekTo(long position) throws IOException;
}
