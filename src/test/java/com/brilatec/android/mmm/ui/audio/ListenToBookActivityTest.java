/*
 * Drives the audiobook screen end to end through an AudioHost, which signs a patron in against a
 * simulated library server and opens a borrowed title, and which can then download it, play it and
 * move simulated time. Each test builds its own host and waits on conditions with a time limit
 * instead of sleeping, so work on other threads can finish. Results on screen are checked against
 * what the server, the audio engine's store and the stored files hold. The static helpers at the
 * end find a view in a list row, count engine rows, read a bookmark note back from the server, and
 * tap a control while delivering the services it started.
 */
package com.brilatec.android.mmm.ui.audio;

import android.app.Notification;
import android.view.View;
import android.widget.SeekBar;

import com.quanerel.audioengine.mobile.AudioEngineProvider;
import com.quanerel.audioengine.mobile.DownloadEngine;
import com.quanerel.audioengine.mobile.PlayerState;
import com.quanerel.audioengine.mobile.util.StorageUtils;
import com.quanerel.audioengine.model.Chapter;
import com.quanerel.audioengine.model.DownloadStatus;
import com.quaranix.android.cloudlibrary.network.CloudApi;
import com.quaranix.android.cloudlibrary.util.AudioUtil;
import com.utility.android.base.cache.Globals;
import com.zalneto.android.kindle.R;

import libraryserver.Library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The audiobook jobs of a patron, from sign-in and My Books on. */
@RunWith(RobolectricTestRunner.class)
public class ListenToBookActivityTest {

    @Test
    public void opensTheBorrowedAudiobookWithItsCoverAndChapters() throws Exception {
        // Neither onWifi nor downloaded is called here, so every chapter still shows Not
        // downloaded.
        AudioHost host = new AudioHost().open("d104");
        host.waitFor("the chapters", 20000, () -> host.app.findText("First Frost") != null);
        assertEquals("The Glass Colony", host.app.current().getTitle().toString());
        Library library = host.server.library();
        // The session key in the fulfillment must be the one the server derives for the patron
        // behind the current token.
        assertEquals(library.sessionKey(library.patron(Globals.getInstance().getToken())),
                ((ListenToBookActivity) host.app.current()).getFulfillment().getSessionKey());
        assertTrue(host.app.visibleTexts().containsAll(java.util.Arrays.asList("COVER ART", "TRACKS", "INFO",
                "Arrival", "(0:24)", "The Dome", "(0:31)", "First Frost", "(0:27)", "Not downloaded")));
    }

    @Test
    public void downloadsTheChaptersOneAfterAnotherOnceAllowedOverTheCellNetwork() throws Exception {
        AudioHost host = new AudioHost().open("d104");
        // Off Wi-Fi, the download button first raises the cell network prompt, and the test
        // answers it with Just once.
        tap(host, R.id.audioPlayerDownloadIB);
        host.waitFor("the cell network prompt", 10000, () -> host.app.findText("Download over cell network") != null);
        host.app.tap("Just once");
        // The download row disappearing is taken as the end of the download, and the loop below
        // then checks each chapter separately.
        host.waitFor("the download", 30000, () -> !host.app.current().findViewById(R.id.audioPlayerDownload).isShown());
        DownloadEngine engine = host.engine().getDownloadEngine();
        Library.Title title = host.server.library().title("d104");
        // The engine knows the book by content id 4104 while the server calls it d104, so chapters
        // are matched by part and chapter number.
        for (Library.AudioChapter c : title.audio) {
            assertEquals(DownloadStatus.DOWNLOADED, engine.getStatus("4104", c.part, c.chapter));
            Chapter chapter = new Chapter("4104", c.part, c.chapter);
            // Example: 50000 plain bytes give (50000 + 20479) / 20480 = 3 chunks, because the
            // division rounds a partial last chunk up, so the expected file length is 50000 + 48 =
            // 50048.
            int plain = host.server.audio().plainAudio(title, c).length;
            // stored as sent: each 20480-byte chunk after its 16-byte IV
            assertEquals(plain + 16 * ((plain + 20479) / 20480), new StorageUtils().getChapterFile(host.app.current(), chapter).length());
        }
        assertEquals(Integer.valueOf(100), engine.getProgress("4104"));
        // The download notification is looked up by the hash of the document id.
        Notification done = shadowOf(AudioUtil.getNotificationManager()).getNotification("d104".hashCode());
        assertEquals("Downloaded", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void playsPausesSeeksAndChangesChapters() throws Exception {
        // The listening helper starts from a downloaded book that has played five seconds, so the
        // shown time begins near 5.
        AudioHost host = listening("d104", 5);
        tap(host, R.id.audioPlayerForward15IB);
        host.pass(Duration.ofSeconds(1));
        // From about 5 s, a forward skip of 15 s gives 20, and the second that passed makes at
        // least 21.
        host.waitFor("the time after 15 s more", 10000, () -> host.shownSeconds() >= 21);
        tap(host, R.id.audioPlayerBack15IB);
        host.pass(Duration.ofSeconds(1));
        // Back 15 s from about 21 gives about 6, or 7 after the passed second, and the upper bound
        // 12 rejects a skip that never took effect.
        host.waitFor("the time after 15 s back", 10000, () -> host.shownSeconds() >= 7 && host.shownSeconds() < 12);
        SeekBar bar = (SeekBar) host.app.current().findViewById(R.id.audioPlayerTrackSB);
        // The bar's listener is called directly with fromUser true, as if the user dragged it; the
        // accepted window of 3 to 7 s fits 2000 read as milliseconds plus the passed second.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2000, true);
        // The seek is handed on by starting a service, so started services are delivered before
        // time moves on.
        host.deliverStartedServices();
        host.pass(Duration.ofSeconds(1));
        host.waitFor("the time where the bar was dragged", 10000, () -> host.shownSeconds() >= 3 && host.shownSeconds() < 7);
        tap(host, R.id.audioPlayerNextChapterIB);
        host.waitFor("the next chapter", 10000, () -> host.playing(2));
        tap(host, R.id.audioPlayerPreviousChapterIB);
        host.waitFor("the previous chapter", 10000, () -> host.playing(1));
        tap(host, R.id.audioPlayerPlayPauseIB);
        host.waitFor("paused", 10000, () -> host.service().getState() == PlayerState.PAUSED);
    }

    @Test
    public void skippingBeforeTheFirstSecondIsTimedKeepsPlaying() throws Exception {
        // No listen call is made here, so the skip comes before the player has timed its first
        // second.
        AudioHost host = new AudioHost().onWifi().open("d104").downloaded("d104");
        tap(host, R.id.audioPlayerPlayPauseIB);
        host.waitFor("playing", 10000, () -> host.service().getState() == PlayerState.PLAYING);
        tap(host, R.id.audioPlayerForward15IB);
        host.pass(Duration.ofSeconds(1));
        host.waitFor("still playing", 10000, () -> host.service().getState() == PlayerState.PLAYING);
    }

    @Test
    public void addsEditsGoesToAndRemovesBookmarksKeptOnTheServer() throws Exception {
        AudioHost host = listening("d104", 5);
        tap(host, R.id.audioPlayerPlayPauseIB);
        host.waitFor("paused", 10000, () -> host.service().getState() == PlayerState.PAUSED);
        // The time text is captured after pausing so that the new bookmark's form must show the
        // same value, and position keeps that time in milliseconds for checking Go To.
        String at = ((android.widget.TextView) host.app.current().findViewById(R.id.audioPlayerTrackTimeTV)).getText().toString();
        int position = host.shownSeconds() * 1000;
        tap(host, R.id.audioPlayerBookmarkIB);
        host.waitFor("the empty list", 10000, () -> host.app.findText("No bookmarks yet.") != null);
        host.app.tap("Create Bookmark");
        host.waitFor("the new bookmark", 10000, () -> host.app.findText("Add Bookmark") != null);
        assertTrue(host.app.visibleTexts().containsAll(java.util.Arrays.asList("Chapter: 1", at)));
        host.app.type(R.id.bookmarkFormNoteET, "Under the dome");
        host.app.tap("Save");
        // Both the list and the server must carry the note; serverNote looks for the chapter 1-1
        // bookmark among the document's user properties.
        host.waitFor("the bookmark on the list and the server", 10000, () -> host.app.findText("Under the dome") != null
                && "Under the dome".equals(serverNote(host)));
        host.app.tap("Under the dome");
        host.waitFor("the bookmark's form", 10000, () -> host.app.findText("Edit Bookmark") != null);
        host.app.type(R.id.bookmarkFormNoteET, "Dome at dawn");
        host.app.tap("Save");
        host.waitFor("the edited note", 10000, () -> host.app.findText("Dome at dawn") != null
                && "Dome at dawn".equals(serverNote(host)));
        host.app.tap("Dome at dawn");
        host.waitFor("the bookmark's form", 10000, () -> host.app.findText("Go To") != null);
        host.app.tap("Go To");
        // Go To must resume playback within four seconds after the bookmarked position and bring
        // back the player screen, which the COVER ART tab identifies.
        host.waitFor("playing from the bookmark", 10000, () -> host.service().getState() == PlayerState.PLAYING
                && host.service().getCurrentPosition() >= position && host.service().getCurrentPosition() < position + 4000
                && host.app.findText("COVER ART") != null);
        tap(host, R.id.audioPlayerBookmarkIB);
        host.waitFor("the list", 10000, () -> host.app.findText("Dome at dawn") != null);
        host.app.tap("Dome at dawn");
        host.waitFor("the bookmark's form", 10000, () -> host.app.findText("Remove Bookmark") != null);
        host.app.tap("Remove Bookmark");
        host.waitFor("no bookmark on the list nor on the server", 10000, () -> host.app.findText("No bookmarks yet.") != null
                && serverNote(host) == null);
    }

    @Test
    public void returningTheAudiobookDeletesItsFilesAndRows() throws Exception {
        // The book is downloaded first so that its directory holds one file per chapter, which is
        // three for this title.
        AudioHost host = new AudioHost().onWifi().open("d104").downloaded("d104");
        File book = new StorageUtils().getAudioDir(host.app.current(), "4104");
        assertEquals(3, book.list().length);
        host.app.current().onBackPressed();
        host.waitFor("My Books", 10000, () -> host.app.findText("READING") != null);
        host.app.tap("RETURN");
        host.waitFor("the return list", 10000, () -> host.app.findText("The Glass Colony") != null);
        // Every row on the return list has its own Return button, so the one in The Glass Colony's
        // row is picked.
        host.app.tap(inRow(host.app.findText("The Glass Colony"), "Return"));
        host.waitFor("the question", 10000, () -> host.app.findText("Yes") != null);
        host.app.tap("Yes");
        // Returning the book must remove its directory and its rows in both engine tables, matched
        // by contentId 4104.
        host.waitFor("the files and rows gone", 20000, () -> !book.exists() && rows(host, AudioEngineProvider.CHAPTER_URI) == 0
                && rows(host, AudioEngineProvider.CONTENT_URI) == 0);
        assertTrue(CloudApi.getLoanedDocuments(Globals.getInstance().getToken()).findByDocumentId("d104") == null);
    }

    /** The view showing the text in the list row that holds the given view. */
    static View inRow(View v, String text) {
        // Climbs from the given view until its parent is the list itself, so v ends as the whole
        // row; the view must lie inside an AdapterView, or the climb ends in an exception.
        while (!(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match is taken, and with no match get(0) throws IndexOutOfBoundsException.
        return found.get(0);
    }

    static int rows(AudioHost host, android.net.Uri uri) {
        // Counts the engine rows at that address for content id 4104, and try-with-resources
        // closes the cursor.
        try (android.database.Cursor c = host.app.current().getContentResolver().query(uri, null, "contentId = ?", new String[] {"4104"}, null)) {
            return c.getCount();
        }
    }

    /** The note of the patron's bookmark of chapter 1-1 on the library server, or null. */
    static String serverNote(AudioHost host) throws Exception {
        // The server keeps bookmarks as flat user properties, so a note is found by a key that
        // starts with the part and chapter path and ends in _note; if several keys match, map
        // order decides which is returned.
        Map<String, String> properties = CloudApi.getDocument(Globals.getInstance().getToken(), "d104").getResult()
                .getUserProperties().getAdditionalProperties();
        for (Map.Entry<String, String> e : properties.entrySet()) {
            if (e.getKey().startsWith("bookmark_AUDIO/1/1/") && e.getKey().endsWith("_note")) {
                return e.getValue();
            }
        }
        return null;
    }

    /** Signs in on Wi-Fi, opens the audiobook, lets it download, and plays it for some seconds. */
    static AudioHost listening(String documentId, int seconds) throws Exception {
        return new AudioHost().onWifi().open(documentId).downloaded(documentId)
                .listen(seconds);
    }

    /**
     * Started services are delivered after the tap, so a control that starts a service takes
     * effect before the test begins waiting.
     */
    static void tap(AudioHost host, int id) {
        host.app.tap(host.app.current().findViewById(id));
        host.deliverStartedServices();
    }
}
