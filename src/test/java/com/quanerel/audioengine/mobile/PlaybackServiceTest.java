/*
 * Checks the playback service at chapter ends and on pause, and checks the local streaming
 * server's answer to a suffix range. Playback time moves only when the host passes simulated time,
 * so the 31 and 27 second steps match the lengths of chapters 2 and 3 shown in the track list.
 */
package com.quanerel.audioengine.mobile;

import android.preference.PreferenceManager;

import com.brilatec.android.mmm.ui.audio.AudioHost;
import com.zalneto.android.kindle.R;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** What the player does when a chapter ends. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

    @Test
    public void theNextChapterFollowsTheEndOfOneAndTheBookStopsAfterTheLast() throws Exception {
        AudioHost host = new AudioHost().onWifi().open("d104").downloaded("d104");
        // Picking a track on the TRACKS tab starts that chapter.
        host.app.tap("TRACKS");
        host.waitFor("the tracks", 10000, () -> host.app.findText("The Dome") != null);
        host.app.tap("The Dome");
        host.waitFor("the second chapter", 10000, () -> host.playing(2));
        host.pass(Duration.ofSeconds(31));
        host.waitFor("the third chapter", 10000, () -> host.playing(3));
        host.pass(Duration.ofSeconds(27));
        // After the last chapter the state becomes IDLE, the current chapter stays 3, and the seek
        // bar is disabled.
        host.waitFor("the end of the book", 10000, () -> host.service().getState() == PlayerState.IDLE);
        assertEquals(Integer.valueOf(3), host.service().getCurrentChapter());
        assertFalse(host.app.current().findViewById(R.id.audioPlayerTrackSB).isEnabled());
    }

    @Test
    public void aPausedListeningEventIsNotKeptOpenForTheNextStart() throws Exception {
        AudioHost host = new AudioHost().onWifi().open("d104").downloaded("d104").listen(5);
        host.app.tap(host.app.current().findViewById(R.id.audioPlayerPlayPauseIB));
        host.waitFor("the pause", 10000, () -> host.service().getState() == PlayerState.PAUSED);
        // CurrentEvent is the preference key for an open listening event, and pausing must remove
        // it instead of leaving it for the next start.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app.current()).contains("CurrentEvent"));
    }

    @Test
    public void aSuffixRangeGetsTheLastBytesOfTheChapter() throws Exception {
        new AudioHost().onWifi().open("d104").downloaded("d104");
        URL chapter = new URL(AudioHost.url("4104", 1, 1));
        // The whole chapter is read first to get its length and last bytes.
        byte[] whole = IOUtils.toByteArray(chapter.openStream());
        HttpURLConnection last = (HttpURLConnection) chapter.openConnection();
        // The range bytes=-5 asks for the last five bytes; for example, with 1000 bytes it covers
        // 995 to 999, and Content-Range reads bytes 995-999/1000.
        last.setRequestProperty("Range", "bytes=-5");
        assertArrayEquals(Arrays.copyOfRange(whole, whole.length - 5, whole.length), IOUtils.toByteArray(last.getInputStream()));
        assertEquals(206, last.getResponseCode());
        assertEquals("bytes " + (whole.length - 5) + "-" + (whole.length - 1) + "/" + whole.length, last.getHeaderField("Content-Range"));
    }
}
