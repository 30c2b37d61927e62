/*
 * Checks that audiobook bookmarks and the last listening position reach the library server and
 * come back from it, using AudioHost to drive the player and CloudApi direct calls to act as
 * another device. The other device's data is written as document user properties: bookmark keys
 * such as bookmark_AUDIO/1/2/12000 with _note and _timestamp suffixes, and lastPosition_ fields
 * with a timestamp. One test covers a bookmark saved before sign-in being uploaded and merged on
 * open; the other covers the position uploaded on pause and a newer remote position winning on the
 * next open.
 */
package com.quaranix.android.cloudlibrary.ui.audio.bookmark;

import com.brilatec.android.mmm.ui.audio.AudioHost;
import com.quanerel.audioengine.mobile.PlayerState;
import com.quaranix.android.cloudlibrary.network.CloudApi;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.shared.AudioBookmark;
import com.utility.android.base.datacontract.shared.Document;
import com.zalneto.android.kindle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Bookmarks and the listening position shared with the patron's other devices through the library server. */
@RunWith(RobolectricTestRunner.class)
public class AudioSyncHelperTest {

    @Test
    public void bookmarksSyncBothWaysWhenTheAudiobookOpens() throws Exception {
        AudioHost host = new AudioHost();
        // made on this device while it was offline
        ArrayList<AudioBookmark> offline = new ArrayList<AudioBookmark>();
        offline.add(new AudioBookmark(1, 3, 9000, "Frost on the glass"));
        // Saved before sign-in, so at this point the bookmark exists only on the device.
        AudioSyncHelper.saveBookmarks("d104", offline);
        host.app.signIn("US", "Illinois", "Springfield Public Library", "21000002", "5678");
        // made on another device
        Map<String, String> tablet = new HashMap<String, String>();
        tablet.put("bookmark_AUDIO/1/2/12000_note", "From the tablet");
        // The remote bookmark sits at 1/2/12000 and the local one at 1/3/9000, so a merge should
        // keep both.
        tablet.put("bookmark_AUDIO/1/2/12000_timestamp", String.valueOf(System.currentTimeMillis()));
        CloudApi.changeDocumentUserProperties(Globals.getInstance().getToken(), "d104", true, tablet);
        host.openBook("d104");
        host.waitFor("the offline bookmark on the server", 20000,
                () -> "Frost on the glass".equals(server().getUserProperties().getAdditionalProperties().get("bookmark_AUDIO/1/3/9000_note")));
        // Opening the bookmark list should show the merged bookmarks from both sources.
        host.app.tap(host.app.current().findViewById(R.id.audioPlayerBookmarkIB));
        host.waitFor("both bookmarks", 10000, () -> host.app.findText("From the tablet") != null
                && host.app.findText("Frost on the glass") != null);
    }

    @Test
    public void thePositionGoesToTheServerOnPauseAndANewerOneWinsOnTheNextOpen() throws Exception {
        AudioHost host = new AudioHost().onWifi().open("d104").downloaded("d104")
                .listen(5);
        host.app.tap(host.app.current().findViewById(R.id.audioPlayerPlayPauseIB));
        host.waitFor("paused", 10000, () -> host.service().getState() == PlayerState.PAUSED);
        // Read after the pause, so it matches the position this device sends.
        int shown = host.shownSeconds();
        // The server keeps milliseconds as a string; dividing by 1000 compares whole seconds, e.g.
        // 5400 gives 5.
        host.waitFor("this device's position on the server", 10000, () -> server().getLastPartRead() == 1
                && server().getLastChapterRead() == 1 && Integer.parseInt(server().getLastPositionRead()) / 1000 == shown);
        // later, another device got to 12 s into the second chapter
        Map<String, String> tablet = new HashMap<String, String>();
        // A timestamp a second ahead of now makes this position newer than the one just uploaded.
        tablet.put("lastPosition_timestamp", String.valueOf(System.currentTimeMillis() + 1000));
        tablet.put("lastPosition_part", "1");
        tablet.put("lastPosition_sequence", "2");
        tablet.put("lastPosition_position", "12000");
        CloudApi.changeDocumentUserProperties(Globals.getInstance().getToken(), "d104", true, tablet);
        host.app.current().onBackPressed();
        host.openBook("d104");
        host.waitFor("the other device's position", 10000,
                () -> AudioSyncHelper.getCurrentPositionAsAudioBookmark("d104").getChapter() == 2);
        host.app.step();
        host.app.tap(host.app.current().findViewById(R.id.audioPlayerPlayPauseIB));
        host.waitFor("playing from there", 10000, () -> host.service().getState() == PlayerState.PLAYING
                && host.service().getCurrentChapter() == 2 && host.service().getCurrentPosition() >= 12000);
        // Rounds down to whole seconds, e.g. 12350 becomes 12000, so playback resumed within the
        // second after the 12 s mark.
        assertEquals(12000, host.service().getCurrentPosition() / 1000 * 1000);
    }

    /**
     * Fetches document d104 from the server, with the current token, on every call.
     */
    static Document server() throws Exception {
        return CloudApi.getDocument(Globals.getInstance().getToken(), "d104").getResult();
    }
}
