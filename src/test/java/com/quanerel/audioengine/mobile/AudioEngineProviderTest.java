/*
 * Exercises the audio engine's content provider through a ContentResolver, the way any other
 * component reaches it. One test downloads a book, then reads its content row and its chapter rows
 * with a projection, a selection and a sort order, then a distinct view of content ids, and
 * expects an unknown path to be refused. The other test inserts and deletes chapter rows directly
 * and records the change notices sent for the chapters address.
 */
package com.quanerel.audioengine.mobile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.brilatec.android.mmm.ui.audio.AudioHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The engine's store as other code reads it: content and chapters under the provider's authority. */
@RunWith(RobolectricTestRunner.class)
public class AudioEngineProviderTest {

    @Test
    public void answersQueriesWithTheDownloadedAudiobook() throws Exception {
        AudioHost host = new AudioHost().onWifi().open("d104").downloaded("d104");
        ContentResolver resolver = host.app.current().getContentResolver();
        // The authority is written out in full, so the test fails if the provider is registered
        // under any other authority.
        Uri base = Uri.parse("content://com.brilatec.android.mmm.audioengine.contentprovider");
        // The path content/4104 selects the single content row for that id.
        try (Cursor c = resolver.query(Uri.withAppendedPath(base, "content/4104"), null, null, null, null)) {
            c.moveToFirst();
            assertEquals(1, c.getCount());
            assertEquals("The Glass Colony", c.getString(c.getColumnIndex("title")));
        }
        try (Cursor c = resolver.query(Uri.withAppendedPath(base, "chapters"), new String[] {"chapterNumber", "downloadStatus"},
                "contentId = ?", new String[] {"4104"}, "chapterNumber DESC")) {
            assertEquals(3, c.getCount());
            c.moveToFirst();
            assertEquals(3, c.getInt(0));
            assertEquals("DOWNLOADED", c.getString(1));
        }
        // The path chapters/distinct yields one row per content id, so one downloaded book gives
        // one row.
        try (Cursor c = resolver.query(Uri.withAppendedPath(base, "chapters/distinct"), new String[] {"contentId"}, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        try {
            // A chapter key appended to chapters is not a known address, and the resolver throws
            // IllegalArgumentException.
            resolver.query(Uri.withAppendedPath(base, "chapters/4104-1-1"), null, null, null, null);
            fail("an unknown address is refused");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    @Test
    public void deletingAndBulkInsertingTellTheObserversOfTheAddress() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri chapters = Uri.parse("content://com.brilatec.android.mmm.audioengine.contentprovider/chapters");
        List<Uri> changed = new ArrayList<>();
        // With notifyForDescendants false, only notices for exactly this URI are recorded, and the
        // null handler runs onChange on the notifying thread.
        resolver.registerContentObserver(chapters, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });
        // This minimal chapter row uses content id 4999, which no downloaded book has, so the
        // delete below removes only this row.
        ContentValues chapter = new ContentValues();
        chapter.put("contentId", "4999");
        chapter.put("partNumber", 1);
        chapter.put("chapterNumber", 1);
        resolver.bulkInsert(chapters, new ContentValues[] {chapter});
        // Each call sends exactly one notice: the bulk insert sends one for the chapters URI, not
        // one per row, and the delete adds a second.
        assertEquals(asList(chapters), changed);
        resolver.delete(chapters, "contentId = ?", new String[] {"4999"});
        assertEquals(asList(chapters, chapters), changed);
    }
}
