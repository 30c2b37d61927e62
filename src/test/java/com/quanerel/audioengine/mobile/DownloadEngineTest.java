/*
 * Tests the download engine together with the local streaming server. Chapters are stored as
 * received, in encrypted chunks, and are decrypted when the local server streams them. Each check
 * therefore compares the bytes served over HTTP with the plain audio the simulated server
 * produced. The first test pauses a download through a listener and resumes it from a truncated
 * file, and the second fetches a whole chapter and then a byte range.
 */
package com.quanerel.audioengine.mobile;

import com.brilatec.android.mmm.ui.audio.AudioHost;
import com.quanerel.audioengine.DownloadListener;
import com.quanerel.audioengine.mobile.util.StorageUtils;
import com.quanerel.audioengine.model.Chapter;
import com.quanerel.audioengine.model.DownloadStatus;
import com.zalneto.android.kindle.R;

import libraryserver.Library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** How chapters are downloaded, stored and served back to the player. */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {

    @Test
    public void aPausedChapterResumesFromItsLastWholeChunk() throws Exception {
        AudioHost host = new AudioHost().open("d104");
        DownloadEngine engine = (DownloadEngine) host.engine().getDownloadEngine();
        // the user pauses once while the second chapter is coming in
        boolean[] paused = {false};
        // The dynamic proxy handles downloadProgress and answers equals by identity, so the engine
        // can match the listener; every other method gets null.
        engine.register((DownloadListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DownloadListener.class},
                (proxy, method, args) -> {
                    // The pause fires on the first downloadProgress call whose third argument is 2
                    // and whose fourth is at least 15.
                    if (method.getName().equals("downloadProgress") && args[2].equals(2) && (Integer) args[3] >= 15
                            && !paused[0]) {
                        paused[0] = true;
                        engine.pause("4104");
                    }
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                }));
        host.app.tap(host.app.current().findViewById(R.id.audioPlayerDownloadIB));
        // Answering Yes, always to the cell network prompt lets the download begin off Wi-Fi.
        host.app.tap("Yes, always");
        host.waitFor("the pause", 30000, () -> host.app.findText("Download paused") != null);
        // The chapter before the paused one is done, the paused one is PAUSED, and the one after
        // it has not started.
        assertEquals(DownloadStatus.DOWNLOADED, engine.getStatus("4104", 1, 1));
        assertEquals(DownloadStatus.PAUSED, engine.getStatus("4104", 1, 2));
        assertEquals(DownloadStatus.NOT_DOWNLOADED, engine.getStatus("4104", 1, 3));
        // the transfer had stopped 30000 bytes in, inside the second stored chunk
        File partial = new StorageUtils().getChapterFile(host.app.current(), new Chapter("4104", 1, 2));
        try (RandomAccessFile f = new RandomAccessFile(partial, "rw")) {
            // One stored chunk takes 16 + 20480 = 20496 bytes, so a length of 30000 falls between
            // 20496 and 40992, and resuming must restart from byte 20496, the end of the last
            // whole chunk.
            f.setLength(30000);
        }
        host.app.tap(host.app.current().findViewById(R.id.audioPlayerDownloadIB));
        host.waitFor("the whole book", 30000, () -> engine.getStatus("4104") == DownloadStatus.DOWNLOADED);
        // Index 1 is the second chapter, and the served bytes must equal its whole plain audio, so
        // no chunk may be lost or doubled at the resume point.
        assertArrayEquals(plain(host, "d104", 1), served(AudioHost.url("4104", 1, 2)));
    }

    @Test
    public void theLocalServerServesADownloadedChapterDecryptedAndInRanges() throws Exception {
        AudioHost host = new AudioHost().onWifi().open("d104");
        // On Wi-Fi the book downloads after opening without any tap.
        host.waitFor("the download", 30000, () -> host.engine().getDownloadEngine().getStatus("4104") == DownloadStatus.DOWNLOADED);
        byte[] plain = plain(host, "d104", 0);
        assertArrayEquals(plain, served(AudioHost.url("4104", 1, 1)));
        HttpURLConnection c = (HttpURLConnection) new URL(AudioHost.url("4104", 1, 1)).openConnection();
        // An open-ended range from byte 30000 must get 206 and a Content-Range of 30000 to length
        // - 1 over the length; 30000 lies inside the second stored chunk.
        c.setRequestProperty("Range", "bytes=30000-");
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes 30000-" + (plain.length - 1) + "/" + plain.length, c.getHeaderField("Content-Range"));
        assertArrayEquals(java.util.Arrays.copyOfRange(plain, 30000, plain.length), read(c.getInputStream()));
    }

    /** The sound of the title's chapter at that index, as the content service made it. */
    static byte[] plain(AudioHost host, String documentId, int index) {
        Library.Title t = host.server.library().title(documentId);
        return host.server.audio().plainAudio(t, t.audio.get(index));
    }

    /** What the local streaming server answers for the URL. */
    static byte[] served(String url) throws Exception {
        // A plain request must get 200 and the whole chapter, not a partial answer.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        return read(c.getInputStream());
    }

    /**
     * Reads in 8192-byte blocks until read returns -1, then closes the stream; an empty stream
     * gives an empty array.
     */
    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
