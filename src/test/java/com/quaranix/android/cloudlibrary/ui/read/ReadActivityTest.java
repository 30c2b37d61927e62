/*
 * Tests the reader's jobs on the borrowed ebook d103, each test starting from a fresh sign-in made
 * in the @Before method. Every test opens the book through ReaderSteps, then checks one job:
 * opening at the saved position, page turns, the slider, the table of contents, font size, margins
 * and night mode, search, bookmarks and highlights with notes, the last position shared with other
 * devices, and removal of the book files of ended loans. The page is read from the "Page: n of 3"
 * label and the RMBook's text on screen. Server state is read through serverProperties, and
 * changed through otherDevice or directly on the server's Library objects.
 */
package com.quaranix.android.cloudlibrary.ui.read;

import android.graphics.RectF;

import com.peldevo.dlreader.jni.RMBook;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.quaranix.book.ReadBook;
import com.utility.android.base.cache.Globals;
import com.zalneto.android.kindle.AppDriver;
import com.zalneto.android.kindle.R;

import libraryserver.Library;
import libraryserver.LibraryServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.quaranix.android.cloudlibrary.ui.read.ReaderSteps.bookFile;
import static com.quaranix.android.cloudlibrary.ui.read.ReaderSteps.otherDevice;
import static com.quaranix.android.cloudlibrary.ui.read.ReaderSteps.serverProperties;
import static com.quaranix.android.cloudlibrary.ui.read.ReaderSteps.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The reader's jobs, each from the start: a patron signs in, opens My Books and taps the borrowed
 * ebook, which the stubs/ library server fulfils.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
	/**
	 * DAY is a long, so 22 * DAY and past + 21 * DAY are computed in long arithmetic.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/** Where the first line, "Inventory", is drawn. */
	private static final float WORD_X = 20, WORD_Y = 30;
	/**
	 * These fields are set again before each test, so no state carries from one test to the next.
	 */
	private LibraryServer server;
	private AppDriver app;
	private ReaderSteps reader;

	@Before
	public void signIn() throws Exception {
		server = AppDriver.server();
		app = new AppDriver().signIn("US", "Illinois", "Springfield Public Library", "21000001", "1234");
		reader = new ReaderSteps(app);
	}

	@Test
	public void opensTheBorrowedEbookAtTheSavedPosition() throws Exception {
		reader.openBook();
		// Opening the book leaves the device activated for the activation UUID saved in Prefs.
		assertTrue(ReadBook.getInstance().isDeviceActivatedForUUID(Prefs.getUserActivationUUID()));
		assertTrue(bookFile().getPath().endsWith("/Digital Editions/d103.epub") && bookFile().isFile());
		assertEquals("Page: 1 of 3", reader.pageLabel());
		assertTrue(shownText().startsWith("Inventory\nItem 114: one button, blue."));
		// A tap at 90% of the page's width turns forward; leaving and reopening must then show
		// page 2, the saved place.
		reader.tapPage(0.9f);
		reader.leaveBook();
		reader.openBook();
		assertEquals("Page: 2 of 3", reader.pageLabel());
		assertTrue(shownText().startsWith("The Owner"));
	}

	@Test
	public void turnsPagesAndMovesWithTheSlider() throws Exception {
		reader.openBook();
		reader.tapPage(0.9f);
		assertEquals("Page: 2 of 3", reader.pageLabel());
		assertTrue(shownText().startsWith("The Owner"));
		// A tap at 10% of the width turns back a page.
		reader.tapPage(0.1f);
		assertEquals("Page: 1 of 3", reader.pageLabel());
		// slideTo counts from 0, so 2 is the third page.
		reader.slideTo(2);
		assertEquals("Page: 3 of 3", reader.pageLabel());
		assertTrue(shownText().startsWith("Return"));
	}

	@Test
	public void tableOfContentsJumpsToAChapter() throws Exception {
		reader.openBook();
		reader.menu(R.id.table_of_contents);
		app.waitForText("Return", 10000);
		assertTrue(app.visibleTexts().containsAll(Arrays.asList("Inventory", "The Owner", "Return")));
		app.tap("The Owner");
		// The jump can come after the tap, so the label is polled for up to 10 s.
		app.waitFor("chapter 2", 10000, () -> "Page: 2 of 3".equals(reader.pageLabel()));
		assertTrue(shownText().startsWith("The Owner"));
	}

	@Test
	public void fontSizeMarginsAndModeRelayThePageKeepingThePlace() throws Exception {
		reader.openBook();
		// Moves to page 2 first; the checks at the end show that the page stays after each change
		// relays the text.
		reader.slideTo(1);
		RMBook book = ReadBook.getInstance().rmBook;
		reader.menu(R.id.read_font_size);
		// Taps the font-size entry tagged 10, which gives a font size of 28.
		reader.tapTagged(10);
		assertEquals(28f, book.getFontSize(), 0.01);
		// The left edge of the first text box on screen measures the margin: 16 after the font
		// change, 32 after the large margin.
		assertEquals(16f, firstLine(book).left, 0.01);
		reader.menu(R.id.reading_margin_large);
		assertEquals(32f, firstLine(book).left, 0.01);
		reader.menu(R.id.reading_mode_night);
		// In night mode the page's top-left pixel is opaque black.
		assertEquals(0xFF000000, reader.pageBitmap().getPixel(0, 0));
		assertEquals("Page: 2 of 3", reader.pageLabel());
		assertTrue(shownText().startsWith("The Owner"));
	}

	/**
	 * The first text box of the text on screen; the tests use its left edge to measure the margin.
	 */
	private static RectF firstLine(RMBook book) {
		return book.getTextBoxes(book.getStartOfCurrentScreen(), book.getEndOfCurrentScreen()).get(0);
	}

	@Test
	public void searchListsTheHitsWithTheirPagesAndSaysWhenThereIsNone() throws Exception {
		reader.openBook();
		reader.search("photograph");
		app.waitForText("Search completed: 3 found", 10000);
		// The three hits are on pages 1, 2 and 3, and each hit is listed with its page.
		assertTrue(app.visibleTexts().containsAll(Arrays.asList("Page: 1", "Page: 2", "Page: 3")));
		app.tap("Page: 3");
		assertEquals("Page: 3 of 3", reader.pageLabel());
		reader.search("zebra");
		// A word with no hits gives this text instead of a list.
		app.waitForText("No search results", 10000);
	}

	@Test
	public void bookmarksAndHighlightsWithNotesAreKeptOnTheServer() throws Exception {
		reader.openBook();
		reader.menu(R.id.toggle_bookmark);
		// The server keeps each mark as flat properties, such as bookmark_loc0_name for the first
		// bookmark.
		app.waitFor("the bookmark on the server", 10000, () -> "bookmark".equals(serverProperties().get("bookmark_loc0_name")));
		reader.longPress(WORD_X, WORD_Y);
		assertTrue(app.visibleTexts().containsAll(Arrays.asList("Edit highlight", "Inventory")));
		// The long press opened the edit-highlight dialog; its text field takes the note.
		reader.typeInDialog("what K-7 keeps");
		app.tap("Save");
		app.waitFor("the highlight on the server", 10000, () -> "what K-7 keeps".equals(serverProperties().get("highlight_loc0_note")));
		// The highlight made from the long press ends at location loc10.
		assertEquals("loc10", serverProperties().get("highlight_loc0_endLocation"));

		reader.menu(R.id.bookmarks);
		// The highlight's entry shows the highlighted text and its note on two lines.
		assertTrue(app.visibleTexts().containsAll(Arrays.asList("Bookmark", "Highlight", "Inventory\nwhat K-7 keeps")));
		reader.longTap("Bookmark");
		reader.typeInDialog("start here");
		app.tap("Save");
		app.waitFor("the bookmark's note on the server", 10000, () -> "start here".equals(serverProperties().get("bookmark_loc0_note")));
		reader.menu(R.id.bookmarks);
		app.tap("Highlight");
		// Tapping the highlighted word opens the highlight's dialog again, where the note is
		// replaced.
		reader.tapAt(WORD_X, WORD_Y);
		reader.typeInDialog("a list of lost things");
		app.tap("Save");
		app.waitFor("the new note on the server", 10000, () -> "a list of lost things".equals(serverProperties().get("highlight_loc0_note")));

		reader.tapAt(WORD_X, WORD_Y);
		app.tap("Delete");
		reader.menu(R.id.toggle_bookmark);
		// Deleting the highlight and toggling the bookmark off leaves no properties on the server.
		app.waitFor("the marks gone from the server", 10000, () -> serverProperties().isEmpty());
		reader.menu(R.id.bookmarks);
		// With no marks left, the bookmarks menu shows only this toast.
		assertEquals("No bookmarks", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lastPositionGoesToTheServerAndANewerOneWins() throws Exception {
		reader.openBook();
		reader.slideTo(2);
		reader.leaveBook();
		// Leaving the book on page 3 sends location loc240 to the server.
		app.waitFor("the position on the server", 10000, () -> "loc240".equals(serverProperties().get("lastPosition_position")));
		long sent = Long.parseLong(serverProperties().get("lastPosition_timestamp"));

		// The other device's position carries a timestamp 60 higher than the one sent, so it is
		// the newer and wins.
		otherDevice("lastPosition_position", "loc130", "lastPosition_timestamp", String.valueOf(sent + 60));
		reader.openBook();
		// loc130 is on page 2, so the reopened book shows page 2.
		app.waitFor("the newer position", 10000, () -> "Page: 2 of 3".equals(reader.pageLabel()));
		assertTrue(shownText().startsWith("The Owner"));
	}

	@Test
	public void theBookOfAnEndedLoanIsRemoved() throws Exception {
		reader.openBook();
		reader.leaveBook();
		// Three weeks on: the book of an earlier loan, returned since, and this loan's book are as old.
		long past = System.currentTimeMillis() - 22 * DAY;
		File book = bookFile();
		// A copy of the book, in the same folder, stands for the book file of an earlier loan that
		// is no longer on loan.
		File returned = new File(book.getParentFile(), "d105.epub");
		Files.copy(book.toPath(), returned.toPath());
		// Both files get the same old modification time, so only the loan state can explain why
		// one is kept.
		assertTrue(book.setLastModified(past) && returned.setLastModified(past));
		reader.refreshMyBooks();
		// Refreshing My Books removes the file of the returned book.
		app.waitFor("the returned book removed", 10000, () -> !returned.exists());
		// Age alone does not remove a book that is still on loan.
		assertTrue("the loan keeps its book", book.exists());

		// On the server's clock, the loan ended yesterday.
		Library.Loan loan = server.library().loan(server.library().patron(Globals.getInstance().getToken()), server.library().title(ReaderSteps.BOOK));
		loan.loanDate = past;
		// Loaned 22 days ago and due 21 days later, the loan ended one day ago.
		loan.dueDate = past + 21 * DAY;
		reader.refreshMyBooks();
		app.waitFor("the book removed", 10000, () -> !book.exists());
		// The ended loan is no longer shown on My Books, so its cover is absent.
		assertNull(reader.cover());
	}
}
