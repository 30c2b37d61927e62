/*
 * Drives the signed-in app through My Books in a Robolectric run against the library server,
 * checking the tab strip's titles and the texts each tab's page shows. The first test changes the
 * patron's state on the server through CloudApi with the session token before opening My Books,
 * then clears a list through its confirm dialog and checks that the server's list is empty too.
 * The second test signs in to another library and checks that neither a HISTORY tab nor a Reading
 * history entry in Settings appears there. Both tests read tabs through UserSteps.tab, which taps
 * a tab and waits until its page shows text.
 */
package com.quaranix.android.cloudlibrary.ui.mybooks;

import com.quaranix.android.cloudlibrary.network.CloudApi;
import com.utility.android.base.cache.Globals;
import com.zalneto.android.kindle.AppDriver;
import com.zalneto.android.kindle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.quaranix.android.cloudlibrary.ui.mybooks.UserSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyBooksFragmentTest {

    @Test
    public void myBooksShowsLoansHoldsHistoryInterestAndReturns() throws Exception {
        // Every test here calls this before signing in; this test does not need the returned
        // server.
        AppDriver.server();
        AppDriver app = new AppDriver().signIn("US", "Illinois", "Springfield Public Library", "21000001", "1234");
        // The CloudApi calls below act as this patron only through the token of the session just
        // signed in.
        String token = Globals.getInstance().getToken();
        // A hold placed meanwhile from the library's website.
        CloudApi.addDocumentToHoldList(token, "d102");
        // A title of the history borrowed and returned again.
        CloudApi.loanDocument(token, "d105");
        CloudApi.returnLoanedDocument(token, "d105");
        // The server changes come before My Books opens, so the screen's fetch already includes
        // the hold and the returned loan.
        app.menu("My Books");
        // The tooltip must show and be tapped away before the tabs are read.
        app.waitForText(app.current().getString(R.string.books_of_interest_tooltip_text), 20000);
        app.tap(app.current().getString(R.string.books_of_interest_tooltip_text));

        // The reading shelf's cover tagged d103 shows only once the loans have loaded.
        app.waitFor("the loan's cover", 20000, () -> UserSteps.loan(app, "d103") != null);
        // The fourth child of the strip is not a TextView, so tabTitles records an empty string
        // for it.
        assertEquals(Arrays.asList("READING", "HOLDS", "HISTORY", "", "RETURN"), tabTitles(app));
        assertTrue(tab(app, 1).contains("A Murder in Low Tide"));
        assertTrue(tab(app, 2).contains("Letters from the Prairie"));
        // Each loan shows its own return date.
        assertEquals(2, tab(app, 2).stream().filter(t -> t.startsWith("Returned ")).distinct().count());
        assertTrue(tab(app, 3).contains("Reading the Night Sky"));
        List<String> returns = tab(app, 4);
        assertTrue(returns.containsAll(Arrays.asList("Orbit of Small Things", "Return", "Expires in 19 days")));

        // The result is ignored: the call only taps the fourth tab and waits until its page shows
        // text, so that Clear is tapped on that page.
        tab(app, 3);
        app.tap("Clear");
        // Taps the positive button of the alert dialog shown last, which confirms the clear.
        app.tap(UserSteps.button(android.content.DialogInterface.BUTTON_POSITIVE));
        app.waitFor("the emptied list", 20000, () -> !tab(app, 3).contains("Reading the Night Sky"));
        // After the screen empties, the server's list of interest must be empty as well.
        assertTrue(CloudApi.getBooksOfInterestDocuments(token).getResult().isEmpty());
    }

    @Test
    public void historyTabAndEntryOnlyWhereTheLibraryKeepsHistory() throws Exception {
        AppDriver.server();
        AppDriver app = new AppDriver().signIn("US", "Oregon", "Lakeside Community Library", "30000001", null);
        app.menu("My Books");
        app.waitForText("RETURN", 20000);
        // Compared with the first test, the strip has no HISTORY title, so it has four children.
        assertEquals(Arrays.asList("READING", "HOLDS", "", "RETURN"), tabTitles(app));
        app.menu("Settings");
        app.waitForText("Log out", 20000);
        assertFalse(app.visibleTexts().contains("Reading history"));
        assertTrue(app.visibleTexts().contains("Library card"));
    }

    /**
     * Reads the strip as the first child of the tabs view; each strip child gives its text, or an
     * empty string if it is not a TextView, in strip order.
     */
    private static List<String> tabTitles(AppDriver app) {
        List<String> titles = new java.util.ArrayList<>();
        android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) app.current().findViewById(R.id.mybookstwo_currentlyreading_tabs)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(strip.getChildAt(i) instanceof android.widget.TextView ? ((android.widget.TextView) strip.getChildAt(i)).getText().toString() : "");
        }
        return titles;
    }
}
