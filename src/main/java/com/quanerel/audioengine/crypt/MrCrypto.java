package com.quanerel.audioengine.crypt;

import com.quanerel.audioengine.exceptions.MrCryptoException;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Chunked cipher of the stored chapter files. The plain audio is cut into chunks of chunkSize
 * bytes (the last one may be shorter). Each chunk is stored as a 16-byte IV followed by the chunk
 * encrypted with AES-128 in CTR mode under that IV, so every chunk grows by 16 bytes and can be
 * decrypted on its own. The AES key is the first 16 bytes of the SHA-256 of the chapter's key
 * string in UTF-8.
 */
public class MrCrypto {

    public static final int IV_SIZE = 16;
    private static final String TRANSFORMATION = "AES/CTR/NoPadding";

    private final int mChunkSize;
    private Cipher mCipher;

    public MrCrypto(int chunkSize) {
        mChunkSize = chunkSize;
    }

    public int getChunkSize() {
        return mChunkSize;
    }

    /**
     * Stored size of a full chunk: the IV plus the chunk.
     */
    public int getEncryptedChunkSize() {
        return mChunkSize + IV_SIZE;
    }

    /**
     * Plain size of a file of the given encrypted size. Example with 20480-byte chunks: 41000
     * encrypted bytes are two chunks of 20496 bytes and 8 bytes of a third one's IV, so 40960.
     */
    public long originalSize(long encryptedSize) {
        long chunks = encryptedSize / getEncryptedChunkSize();
        long rest = encryptedSize % getEncryptedChunkSize();
        return chunks * mChunkSize + Math.max(0, rest - IV_SIZE);
    }

    /**
     * The AES key for a chapter key string.
     */
    public Key keyFor(String chapterKey) throws MrCryptoException {
        if (chapterKey == null) {
            throw new MrCryptoException("No key for chapter.");
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(chapterKey.getBytes(Charset.forName("UTF-8")));
            return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new MrCryptoException(e.getMessage());
        }
    }

    /**
     * Decrypts one stored chunk (IV and encrypted bytes, length bytes from offset) into out at
     * outOffset, and returns the number of plain bytes.
     */
    public int decryptChunk(Key key, byte[] chunk, int offset, int length, byte[] out, int outOffset) throws MrCryptoException {
        if (length <= IV_SIZE) {
            throw new MrCryptoException("Chunk of " + length + " bytes is too short.");
        }
        try {
            if (mCipher == null) {
                mCipher = Cipher.getInstance(TRANSFORMATION);
            }
            mCipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(chunk, offset, IV_SIZE));
            return mCipher.doFinal(chunk, offset + IV_SIZE, length - IV_SIZE, out, outOffset);
        } catch (GeneralSecurityException e) {
            throw new MrCryptoException(e.getMessage());
        }
    }
}
