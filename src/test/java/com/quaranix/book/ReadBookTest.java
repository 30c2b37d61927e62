package com.quaranix.book;

import com.quaranix.android.cloudlibrary.ui.read.ReadActivity;
import com.quaranix.android.cloudlibrary.ui.read.ReaderSteps;
import com.utility.android.base.cache.Globals;
import com.zalneto.android.kindle.AppDriver;
import com.zalneto.android.kindle.R;

import libraryserver.Library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ReadBookTest {

	@Test
	public void aMissingOrWrongFulfilmentShowsTheAppsErrorAndNoBook() throws Exception {
		Library library = AppDriver.server().library();
		AppDriver app = new AppDriver().signIn("US", "Illinois", "Springfield Public Library", "21000001", "1234");
		ReaderSteps reader = new ReaderSteps(app);
		Library.Title title = library.title(ReaderSteps.BOOK);
		byte[] epub = title.epub;

		// My Books lists the loan before the server loses the book file, which its loan list reads.
		app.menu("My Books");
		app.waitFor("the loan", 20000, () -> reader.cover() != null);
		// The fulfilment names a book file that the server cannot send.
		title.epub = null;
		reader.tapCover();
		app.waitForText(app.current().getString(R.string.ADEPT_NETWORK), 20000);
		assertNotNull(app.findText(app.current().getString(R.string.adobe_fulfillment_error)));
		assertNull(ReadBook.getBookLocalFileName(ReaderSteps.BOOK));
		app.tap(app.current().getString(R.string.adobe_fulfillment_error));

		// The loan ended on the server before the tap: there is no fulfilment to download.
		title.epub = epub;
		library.loan(library.patron(Globals.getInstance().getToken()), title).dueDate = System.currentTimeMillis() - 1000;
		reader.tapCover();
		app.waitForText("This book could not be downloaded.  Please try again later.", 20000);
		assertFalse(app.current() instanceof ReadActivity);
		assertNull(ReadBook.getBookLocalFileName(ReaderSteps.BOOK));
	}
}
