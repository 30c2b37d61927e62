/*
 * Opens a title's details from a cover and checks its texts, the related-titles grid behind the
 * More button, and the books-of-interest flag. The flag is checked both through the drawable
 * resource the button shows and through the server's 'favorite' mark, so screen and server must
 * agree after each tap.
 */
package com.quaranix.android.cloudlibrary.ui.documents;

import android.view.ViewGroup;
import android.widget.ImageButton;

import com.quaranix.android.cloudlibrary.ui.views.BrowseScreen;
import com.quaranix.android.cloudlibrary.ui.views.TwoWayGridViewPaginated;
import com.zalneto.android.kindle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentFragmentTest {

    @Test
    public void aCoverOpensItsDetailsWithRelatedTitlesAndTheInterestFlag() throws Exception {
        BrowseScreen s = BrowseScreen.signIn("21000001", "1234");
        s.cover(0, 4);
        s.app.waitFor("the details", 20000, () -> s.app.visibleTexts().contains("A young fox tries to count every star before morning."));
        assertTrue(s.app.visibleTexts().containsAll(asList("The Fox Who Counted Stars", "Penny Albright", "Little Lantern, 2018",
                "ISBN: 9780000000106", "eBook (EPUB)", "Borrow")));

        // More: the titles of the same author or category, which open in turn.
        s.tap(R.id.document_details_more_ib);
        TwoWayGridViewPaginated related = (TwoWayGridViewPaginated) s.one(R.id.document_details_more_relateddocument_twgv);
        // Polled until the grid's adapter holds exactly one related id, d107.
        s.app.waitFor("the related titles", 20000, () -> asList("d107").equals(BrowseScreen.ids(related.getAdapter())));
        // The grid's first child wraps the cover, and its inner view takes the tap.
        s.app.tap(((ViewGroup) related.getChildAt(0)).getChildAt(0));
        s.app.waitFor("the related title's details", 20000, () -> s.app.visibleTexts().contains("Barnaby the Brave Badger"));

        // The interest flag is the server's: set, then cleared.
        s.tap(R.id.document_details_buttons_books_of_interest);
        s.app.waitFor("the filled flag", 20000, () -> flag(s) == R.drawable.document_books_of_interest_filled);
        // The server keeps the flag as favorite 1 when set and 0 when cleared.
        assertEquals(1, s.serverMarks("d107").get("favorite"));
        s.tap(R.id.document_details_buttons_books_of_interest);
        s.app.waitFor("the empty flag", 20000, () -> flag(s) == R.drawable.document_books_of_interest_empty);
        assertEquals(0, s.serverMarks("d107").get("favorite"));
    }

    static int flag(BrowseScreen s) {
        // Reads, through Robolectric's shadow, which drawable resource the button's image came
        // from, telling the filled flag from the empty one.
        return shadowOf(((ImageButton) s.one(R.id.document_details_buttons_books_of_interest)).getDrawable()).getCreatedFromResId();
    }
}
