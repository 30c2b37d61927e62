package com.quanerel.audioengine.io;

import com.quanerel.audioengine.crypt.MrCrypto;
import com.quanerel.audioengine.exceptions.MrCryptoException;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.security.Key;

/**
 * Reads the plain audio of a chapter file stored with MrCrypto's chunk format, while the file may
 * still be growing because its download is running. A read that needs bytes not yet on disk waits
 * for them; it fails when the file has not grown for STALL_TIMEOUT ms. Offsets (seekTo, reads)
 * are offsets of the plain audio. Up to bufferSize plain bytes, in whole chunks, are decrypted at
 * a time.
 */
public class CryptoGrowingFileInputStream extends SeekableInputStream {

    private static final long POLL_INTERVAL = 100;
    private static final long STALL_TIMEOUT = 30000;

    private final File mFile;
    private final long mEncryptedSize;
    private final long mOriginalSize;
    private final MrCrypto mCrypto;
    private final Key mKey;
    private final int mChunksPerBuffer;
    private final byte[] mEncrypted;
    private final byte[] mPlain;
    private RandomAccessFile mRaf;
    private long mPosition;
    private long mBufferStart;
    private int mBufferLength;

    /**
     * @param encryptedSize size of the complete encrypted file
     * @param key           the chapter's key string
     */
    public CryptoGrowingFileInputStream(File file, long encryptedSize, MrCrypto crypto, String key, int bufferSize) throws MrCryptoException {
        mFile = file;
        mEncryptedSize = encryptedSize;
        mCrypto = crypto;
        mOriginalSize = crypto.originalSize(encryptedSize);
        mKey = crypto.keyFor(key);
        mChunksPerBuffer = Math.max(1, bufferSize / crypto.getChunkSize());
        mEncrypted = new byte[mChunksPerBuffer * crypto.getEncryptedChunkSize()];
        mPlain = new byte[mChunksPerBuffer * crypto.getChunkSize()];
    }

    @Override
    public void seekTo(long position) {
        mPosition = position;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (mPosition >= mOriginalSize) {
            return -1;
        }
        if (mPosition < mBufferStart || mPosition >= mBufferStart + mBufferLength) {
            fill();
        }
        int start = (int) (mPosition - mBufferStart);
        int count = Math.min(length, mBufferLength - start);
        System.arraycopy(mPlain, start, buffer, offset, count);
        mPosition += count;
        return count;
    }

    /**
     * Decrypts the chunks from the one holding mPosition on: as many whole chunks as are on disk,
     * up to the buffer's size, waiting for the first one if needed.
     */
    private void fill() throws IOException {
        int chunkSize = mCrypto.getChunkSize();
        int encryptedChunkSize = mCrypto.getEncryptedChunkSize();
        long firstChunk = mPosition / chunkSize;
        long start = firstChunk * encryptedChunkSize;
        long end = Math.min(start + (long) mChunksPerBuffer * encryptedChunkSize, mEncryptedSize);
        long onDisk = waitFor(Math.min(start + encryptedChunkSize, mEncryptedSize));
        if (onDisk < end) {
            end = start + (onDisk - start) / encryptedChunkSize * encryptedChunkSize;
        }
        int length = (int) (end - start);
        if (mRaf == null) {
            mRaf = new RandomAccessFile(mFile, "r");
        }
        mRaf.seek(start);
        mRaf.readFully(mEncrypted, 0, length);
        int plain = 0;
        try {
            for (int done = 0; done < length; done += encryptedChunkSize) {
                plain += mCrypto.decryptChunk(mKey, mEncrypted, done, Math.min(encryptedChunkSize, length - done), mPlain, plain);
            }
        } catch (MrCryptoException e) {
            throw new IOException(e.getMessage());
        }
        mBufferStart = firstChunk * chunkSize;
        mBufferLength = plain;
    }

    /**
     * Waits until the file holds at least the given number of bytes and returns its length.
     */
    private long waitFor(long needed) throws IOException {
        long length = mFile.length();
        long lastGrowth = System.currentTimeMillis();
        while (length < needed) {
            if (System.currentTimeMillis() - lastGrowth > STALL_TIMEOUT) {
                throw new IOException(mFile + " stopped growing at " + length + " of " + needed + " bytes.");
            }
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            long now = mFile.length();
            if (now > length) {
                lastGrowth = System.currentTimeMillis();
            }
            length = now;
        }
        return length;
    }

    @Override
    public void close() throws IOException {
        if (mRaf != null) {
            mRaf.close();
            mRaf = null;
        }
    }
}
