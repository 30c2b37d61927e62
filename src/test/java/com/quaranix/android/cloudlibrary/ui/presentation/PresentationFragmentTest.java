/*
 * Checks the Featured screen through BrowseScreen: the shelf titles and the first shelf's document
 * ids, then that shelf's Show All list with its sort options, then paging in Show All.
 * NEW_ARRIVALS is both the first row's order and the order in which Show All starts. expect polls
 * until the Show All list equals the given ids exactly, order included.
 */
package com.quaranix.android.cloudlibrary.ui.presentation;

import android.widget.ListView;

import com.quaranix.android.cloudlibrary.ui.views.BrowseScreen;
import com.zalneto.android.kindle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PresentationFragmentTest {

    /** The patron's New Arrivals: newest first, without the titles other patrons hold. */
    static final List<String> NEW_ARRIVALS = asList("d113", "d110", "d103", "d107", "d106", "d101");

    @Test
    public void featuredShelvesShowTheirCoversAndShowAllSortsInvertsAndStartsOver() throws Exception {
        BrowseScreen s = BrowseScreen.signIn("21000001", "1234");
        assertTrue(s.app.visibleTexts().containsAll(asList("New Arrivals", "Most Popular", "Staff Picks")));
        // row(0) gives the document ids of the first shelf in the order they are shown.
        assertEquals(NEW_ARRIVALS, s.row(0));

        // The first Show All button belongs to New Arrivals.
        s.app.tap(s.all(R.id.presentation_row_listview_button).get(0));
        expect(s, NEW_ARRIVALS);
        assertTrue(s.app.visibleTexts().containsAll(asList("New Arrivals", "Bread on Sundays", "Lena Marsh", "Borrow")));

        s.sortBy(R.string.title);
        expect(s, asList("d107", "d113", "d103", "d110", "d106", "d101"));
        // Picking the same sort again gives the exact reverse of the previous order.
        s.sortBy(R.string.title);
        expect(s, asList("d101", "d106", "d110", "d103", "d113", "d107"));
        // Another sort starts in its own order.
        s.sortBy(R.string.author);
        expect(s, asList("d110", "d113", "d101", "d107", "d106", "d103"));
    }

    @Test
    public void showAllPagesThroughAShelfTenAtATime() throws Exception {
        BrowseScreen s = BrowseScreen.signIn("21000001", "1234");
        s.allTitles();
        // Most Popular holds the 11 rated titles, ten to a page: the second page comes on scrolling.
        s.app.waitFor("the shelves", 20000, () -> s.all(R.id.presentation_row_listview_button).size() > 1);
        s.app.tap(s.all(R.id.presentation_row_listview_button).get(1));
        s.app.waitFor("the first page", 20000, () -> s.list().size() >= 10);
        ((ListView) s.one(R.id.presentation_showall_lv)).setSelection(9);
        s.app.waitFor("the second page", 20000, () -> s.list().size() == 11);
        // Eleven distinct ids among eleven rows: the second page repeats no title from the first.
        assertEquals(11, new HashSet<>(s.list()).size());
    }

    /**
     * The ids appear in the wait's description, so a timeout names the order that was expected.
     */
    static void expect(final BrowseScreen s, final List<String> ids) {
        s.app.waitFor("the titles " + ids, 20000, () -> ids.equals(s.list()));
    }
}
