/*
 * Drives the search of the main screen through BrowseScreen as a signed-in patron: a query with
 * one hit, the paging of a search over the whole catalogue, a next page whose request fails, and a
 * query with no hit. Search results load off the main thread, so each check polls with waitFor
 * rather than reading the list at once.
 */
package com.quaranix.android.cloudlibrary.ui.search;

import android.widget.ListView;

import com.quaranix.android.cloudlibrary.ui.views.BrowseScreen;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedDataSource;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedListView;
import com.zalneto.android.kindle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.HashSet;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void searchShowsTheHitsAndScrollingLoadsTheNextPageOnce() throws Exception {
        BrowseScreen s = BrowseScreen.signIn("21000001", "1234");
        s.allTitles();
        s.search("night");
        s.app.waitFor("the hit", 20000, () -> asList("d110").equals(s.list()));
        assertTrue(s.texts().containsAll(asList("night", "Reading the Night Sky", "Imogen Vale", "Borrow")));

        // Every title of the catalogue: 13, ten to a page.
        s.search("*");
        s.app.waitFor("the first page", 20000, () -> s.list().size() == 10);
        ListView list = (ListView) s.one(R.id.presentation_showall_lv);
        // Selecting row 9, the last of the first page, scrolls the list to its end, and that is
        // what asks for page two; the wait then expects 10 + 3 = 13 titles.
        list.setSelection(9);
        s.app.waitFor("the second page", 20000, () -> s.list().size() == 13);
        list.setSelection(12);
        // Selecting the last row again once all 13 are in, then settling, gives any further load
        // the chance to run; 13 distinct ids and 13 rows show that no page was appended twice.
        s.app.settle(1000, 5000);
        assertEquals(13, new HashSet<>(s.list()).size());
        assertEquals(13, s.list().size());
    }

    @Test
    public void aNextPageThatFailsLeavesTheLoadingState() throws Exception {
        BrowseScreen s = BrowseScreen.signIn("21000001", "1234");
        s.allTitles();
        s.search("*");
        s.app.waitFor("the first page", 20000, () -> s.list().size() == 10);
        int closed;
        // Port 0 binds a free port, and closing the socket leaves that port with no listener, so
        // requests to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Only the trailing ":port" of the server URL is replaced, so the host stays and the next
        // page request goes to the closed port.
        Prefs.setServerUrl(Prefs.getServerUrl().replaceFirst(":\\d+$", ":" + closed));
        IPaginatedListView list = (IPaginatedListView) s.one(R.id.presentation_showall_lv);
        IPaginatedDataSource source = list.getPaginatedAdapter().getDataSource();
        list.setSelection(9);
        // Back on page 1 and not loading means the failed page two left the loading state instead
        // of staying stuck in it.
        s.app.waitFor("the failed page to end", 20000, () -> source.getCurrentLoadingPage() == 1 && !source.isLoading());
        assertEquals(10, s.list().size());
    }

    @Test
    public void aSearchWithNoHitShowsTheEmptyView() throws Exception {
        BrowseScreen s = BrowseScreen.signIn("21000001", "1234");
        s.search("zebra");
        s.app.waitFor("the empty view", 20000, () -> s.one(R.id.presentation_showall_empty_view).isShown());
        assertTrue(s.texts().containsAll(asList("zebra", s.app.current().getString(R.string.no_search_results))));
    }
}
