/*
 * Checks that a call made with an expired session signs the patron in again and is then sent once
 * more, so the search results still arrive.
 */
package com.quaranix.android.cloudlibrary.network.abstraction;

import android.widget.SearchView;

import com.utility.android.base.cache.Globals;
import com.zalneto.android.kindle.AppDriver;
import com.zalneto.android.kindle.R;

import libraryserver.LibraryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class WebResponseAsyncTaskTest {

    @Test
    public void expiredSessionLogsInAgainAndTheCallIsRetried() throws Exception {
        LibraryServer server = AppDriver.server();
        final AppDriver app = new AppDriver().signIn("US", "Illinois", "Springfield Public Library", "21000001", "1234");
        // The settle call lets the sign-in work finish, so the token read next is the one in use.
        app.settle(500, 10000);
        String expired = Globals.getInstance().getToken();
        // Every session the server holds is now expired, including the one behind the saved token.
        server.library().expireSessions();

        app.tap(app.current().findViewById(R.id.menu_search));
        ((SearchView) app.current().findViewById(R.id.menu_search)).setQuery("night", true);
        app.waitFor("the search, sent again after the new login", 30000, () -> app.findText("Reading the Night Sky") != null);
        // A new token shows that a fresh login took place, and the server must tie that token to
        // the same card.
        assertNotEquals(expired, Globals.getInstance().getToken());
        assertEquals("21000001", server.library().patron(Globals.getInstance().getToken()).card);
    }
}
