/*
 * Checks how the reading marks and last position that another device leaves in the server's user
 * properties reach the reader when a book opens. otherDevice writes properties as key and value
 * pairs, serverProperties reads them back, and ReaderSteps opens, pages and leaves the book. The
 * signIn setup runs before each test, so each test starts with a newly signed-in patron and a
 * fresh reader helper.
 */
package com.quaranix.android.cloudlibrary.network.sync.threads;

import com.quaranix.android.cloudlibrary.ui.read.ReaderSteps;
import com.quaranix.android.cloudlibrary.ui.read.bookmark.HighlightSyncHelper;
import com.quaranix.android.cloudlibrary.ui.read.bookmark.ReadingSyncHelper;
import com.zalneto.android.kindle.AppDriver;
import com.zalneto.android.kindle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.quaranix.android.cloudlibrary.ui.read.ReaderSteps.BOOK;
import static com.quaranix.android.cloudlibrary.ui.read.ReaderSteps.otherDevice;
import static com.quaranix.android.cloudlibrary.ui.read.ReaderSteps.serverProperties;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The reading data that another device of the patron keeps in the server's userProperties, as the
 * reader's sync brings it in when the book opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncEngineTest {
	private AppDriver app;
	private ReaderSteps reader;

	@Before
	public void signIn() throws Exception {
		AppDriver.server();
		app = new AppDriver().signIn("US", "Illinois", "Springfield Public Library", "21000001", "1234");
		reader = new ReaderSteps(app);
	}

	@Test
	public void marksFromAnotherDeviceArriveAndTheirDeletionsToo() throws Exception {
		// The array holds key and value pairs for one bookmark and one highlight, each keyed by
		// kind and location with timestamp, context, note and name fields; the highlight also has
		// an end location.
		String[] marks = {"bookmark_loc240_timestamp", "1700000000", "bookmark_loc240_context", "Return",
				"bookmark_loc240_note", "the end", "bookmark_loc240_name", "bookmark",
				"highlight_loc115_timestamp", "1700000000", "highlight_loc115_endLocation", "loc124",
				"highlight_loc115_context", "The Owner", "highlight_loc115_note", "who lost it", "highlight_loc115_name", "highlight"};
		otherDevice(marks);
		reader.openBook();
		// The stored lists for BOOK must each hold exactly one entry.
		app.waitFor("the marks from the server", 10000, () -> ReadingSyncHelper.getBookmarkList(BOOK).size() == 1
				&& HighlightSyncHelper.getHighlightList(BOOK).size() == 1);
		reader.menu(R.id.bookmarks);
		// Each row shows its context and note on two lines, plus a page: loc240 is on page 3 and
		// loc115 is on page 2.
		assertTrue(app.visibleTexts().containsAll(Arrays.asList("Return\nthe end", "Page: 3", "The Owner\nwho lost it", "Page: 2")));
		// Tapping the bookmark jumps to its page, where the bookmark icon shows.
		app.tap("Return\nthe end");
		assertEquals("Page: 3 of 3", reader.pageLabel());
		assertTrue(app.current().findViewById(R.id.imageViewBookmark).isShown());
		reader.leaveBook();

		// The odd indexes hold the values, so setting each one to null sends every key back with
		// no value.
		for (int i = 1; i < marks.length; i += 2) {
			marks[i] = null;
		}
		otherDevice(marks);
		reader.openBook();
		app.waitFor("the marks gone", 10000, () -> ReadingSyncHelper.getBookmarkList(BOOK).isEmpty()
				&& HighlightSyncHelper.getHighlightList(BOOK).isEmpty());
		reader.menu(R.id.bookmarks);
		// With no marks left, the bookmarks menu shows a toast instead of a list.
		assertEquals("No bookmarks", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOlderServerPositionGivesWayToTheLocalOne() throws Exception {
		reader.openBook();
		// Index 2 is the third page, loc240, and leaving the book sends it to the server.
		reader.slideTo(2);
		reader.leaveBook();
		app.waitFor("the position on the server", 10000, () -> "loc240".equals(serverProperties().get("lastPosition_position")));
		String sent = serverProperties().get("lastPosition_timestamp");

		// The other device's position carries a timestamp 60 below the one sent, so opening keeps
		// loc240 and writes it back with its own timestamp.
		otherDevice("lastPosition_position", "loc130", "lastPosition_timestamp", String.valueOf(Long.parseLong(sent) - 60));
		reader.openBook();
		app.waitFor("the local position back on the server", 10000, () -> "loc240".equals(serverProperties().get("lastPosition_position"))
				&& sent.equals(serverProperties().get("lastPosition_timestamp")));
		assertEquals("Page: 3 of 3", reader.pageLabel());
	}
}
