/*
 * Turns a chapter file URI into a decrypting, seekable stream. The file name encodes contentId,
 * part and chapter numbers, which look up the Chapter record through a PersistenceEngine taken
 * from a component built in the constructor. The record's size and key then set up a
 * CryptoGrowingFileInputStream over the file under the audio directory. getLength derives the
 * reported length from the same record through MrCrypto.originalSize.
 */
package com.quanerel.audioengine.mobile;

import android.content.Context;

import com.quanerel.audioengine.crypt.MrCrypto;
import com.quanerel.audioengine.exceptions.AudioEngineException;
import com.quanerel.audioengine.exceptions.MrCryptoException;
import com.quanerel.audioengine.io.CryptoGrowingFileInputStream;
import com.quanerel.audioengine.io.FileResolver;
import com.quanerel.audioengine.io.SeekableInputStream;
import com.quanerel.audioengine.mobile.util.StorageUtils;
import com.quanerel.audioengine.model.Chapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Implementation for @see FileResolver interface, which opens decrypting
 * streams over the chapter files stored on disk.
 */
public class QuanerelFileResolver implements FileResolver {

    private static final String TAG="QuanerelFileResolver";
    
    protected Context mContext;
    private PersistenceEngine mPersistenceEngine;
    private StorageUtils storageUtils;
    private MrCrypto mrc = new MrCrypto(20480);
    private String mSession;
    

    public QuanerelFileResolver(Context c, String session) throws AudioEngineException {
        mContext = c;
        mSession = session;
        storageUtils = new StorageUtils();
        // Each resolver builds its own component for its session, and only the persistence engine
        // is taken from it.
        MobileEngineComponent mobileEngineComponent = DaggerMobileEngineComponent.builder().mobileEngineModule(new MobileEngineModule(mContext, mSession)).build();
        mPersistenceEngine = mobileEngineComponent.persistenceEngine();
    }

    @Override
    public SeekableInputStream getSeekableInputStream(String uri) throws FileNotFoundException, IOException, AudioEngineException {
        SeekableInputStream cgfis = null;
        QuanerelLog.i(TAG, "Need file for " + uri);

        // File names have the form <contentId>-<partNumber>-<chapterNumber>.<ext>
        String ids = uri.substring(uri.lastIndexOf("/") + 1,
                uri.indexOf("."));
        // For example, "/A12-1-3.mp3" gives ids "A12-1-3" and parts ["A12","1","3"]; the uri must
        // contain a "." after its last "/", and contentId must not contain "-", or the parts shift
        // or parsing throws.
        String[] idParts = ids.split("-");
        QuanerelLog.d(TAG, "URI parsing result is Content " + idParts[0] + ", Part " + idParts[1] + ", Chapter " + idParts[2]);
        
        Chapter chapter = mPersistenceEngine.get(idParts[0], Integer.valueOf(idParts[1]), Integer.valueOf(idParts[2]));

        // The path is the audio directory string with uri appended as given, with no separator
        // added between them.
        File dlFile = new File(storageUtils.getAudioDir(mContext) + uri);
        QuanerelLog.i(TAG, "Trying to get file: "+dlFile.getAbsolutePath());
        QuanerelLog.d(TAG, "File size on disk: "+dlFile.length());

        // The size passed to the stream comes from the stored chapter record, not from the file on
        // disk, whose length is only logged.
        long fileSize = Long.valueOf(chapter.size.intValue());
        QuanerelLog.i(TAG, "File Size: " + fileSize);
        
        String v = chapter.key;
        
        try {
            
            mrc = new MrCrypto(20480);
            cgfis = new CryptoGrowingFileInputStream(dlFile, fileSize, mrc, v, 1048576);
        } catch (MrCryptoException e) {
            QuanerelLog.e(TAG, "Exception getting crypto file stream: "+e.getMessage());
            // The MrCryptoException is reduced to a bare IOException, so its message reaches only
            // the log, not the caller.
            throw new IOException();
        }
        
        return cgfis;
    }

    @Override
    public long getLength(String uri) {
        long fileSize = 0;

        try {
            // Encrypted size.
            mrc = new MrCrypto(20480);

            String ids = uri.substring(uri.lastIndexOf("/") + 1,
                    uri.indexOf("."));
            String[] idParts = ids.split("-");
            // A NumberFormatException from a non-numeric part is not caught here and propagates to
            // the caller.
            Chapter chapter = mPersistenceEngine.get(idParts[0], Integer.valueOf(idParts[1]), Integer.valueOf(idParts[2]));

            fileSize = mrc.originalSize(chapter.size.intValue());
            
        } catch (AudioEngineException e) {
            QuanerelLog.e(TAG, "AudioEngineException:  "+e.getMessage());
        }

        // Stays 0 when the lookup throws AudioEngineException.
        return fileSize;
    }

}
