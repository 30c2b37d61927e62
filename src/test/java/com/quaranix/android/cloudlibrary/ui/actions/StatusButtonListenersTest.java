/*
 * Drives the title details' second button (document_details_button_two) through borrowing,
 * returning, holds and wishes in an app signed in as a patron, and after each tap compares what
 * the button shows with the status the server reports. Each test signs in through BrowseScreen,
 * opens a title, taps the button, then polls with waitFor until the screen changes, because the
 * server's answers arrive later than the tap. step bundles one tap with its expected labels before
 * and after and the server status. touch builds a raw finger event for the rating bar.
 */
package com.quaranix.android.cloudlibrary.ui.actions;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quaranix.android.cloudlibrary.network.CloudApi;
import com.quaranix.android.cloudlibrary.ui.mybooks.MyBooksParentFragment;
import com.quaranix.android.cloudlibrary.ui.navigation.FragmentChangeActivity;
import com.quaranix.android.cloudlibrary.ui.read.ReadActivity;
import com.quaranix.android.cloudlibrary.ui.views.BrowseScreen;
import com.utility.android.base.cache.Globals;
import com.zalneto.android.kindle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatusButtonListenersTest {

    @Test
    public void borrowingLendsTheTitleAndOpensItFromMyBooks() throws Exception {
        BrowseScreen s = BrowseScreen.signIn("21000001", "1234");
        s.cover(0, 0);
        // Waiting for both the title and the 'Borrow' label keeps the tap below from landing
        // before the details have loaded.
        s.app.waitFor("the details", 20000, () -> s.app.visibleTexts().contains("Bread on Sundays") && "Borrow".equals(s.status()));
        s.app.tap(s.one(R.id.document_details_button_two));
        s.app.waitFor("the book", 30000, () -> s.app.current() instanceof ReadActivity);
        // Leaving the reader should land on the main activity showing My Books, which the checks
        // below assert.
        s.app.current().onBackPressed();
        s.app.waitFor("My Books", 20000, () -> s.app.current() instanceof FragmentChangeActivity);
        assertEquals("LOAN", s.serverStatus("d113"));
        assertTrue(((FragmentChangeActivity) s.app.current()).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof MyBooksParentFragment);
        // Checked last because the loan list fills in after the fragment appears; the expiry text
        // is the sign that the new loan reached it.
        s.app.waitFor("the new loan in My Books", 20000, () -> s.app.visibleTexts().contains("Expires in 21 days"));
    }

    @Test
    public void atTheLoanLimitBorrowingShowsTheProblemAndLendsNothing() throws Exception {
        BrowseScreen s = BrowseScreen.signIn("21000002", "5678");
        // A third loan, borrowed meanwhile on the library's website.
        CloudApi.loanDocument(Globals.getInstance().getToken(), "d113");
        s.cover(0, 1);
        s.app.waitFor("the details", 20000, () -> s.app.visibleTexts().contains("Reading the Night Sky"));
        s.app.tap(s.one(R.id.document_details_button_two));
        s.app.waitFor("the problem", 20000, () -> s.app.visibleTexts().containsAll(asList(
                s.app.current().getString(R.string.problem_borrowing_book), "You have reached your limit of 3 loans.")));
        // The title tapped here stays CAN_LOAN on the server, so the refused loan changed nothing.
        assertEquals("CAN_LOAN", s.serverStatus("d110"));
    }

    @Test
    public void returningAsksFirstThenStoresTheRatingGiven() throws Exception {
        BrowseScreen s = BrowseScreen.signIn("21000001", "1234");
        s.cover(0, 2);
        s.app.waitFor("the loan's details", 20000, () -> "Return".equals(s.status()));
        s.app.tap(s.one(R.id.document_details_button_two));
        // A return needs an answer to this confirmation before anything happens on the server.
        s.app.waitFor("the question", 20000, () -> s.app.visibleTexts().contains(s.app.current().getString(R.string.checkin_confirm_message)));
        s.tap(s.app.current().getString(R.string.yes));
        // The rating panel shows only once the return has gone through; the wait keys on its
        // vote-count text.
        s.app.waitFor("the rating", 20000, () -> s.app.visibleTexts().contains("(4 people)"));
        assertEquals("CAN_LOAN", s.serverStatus("d103"));

        // The fourth of five stars.
        View stars = s.one(R.id.adrwnsa_rating);
        // With five equal stars each takes a fifth of the width, so the fourth spans 60 to 80
        // percent and 7/10 is its middle, e.g. x = 70 on a 100 px bar. A down and an up at the
        // same x make one tap.
        touch(stars, MotionEvent.ACTION_DOWN, stars.getWidth() * 7 / 10);
        touch(stars, MotionEvent.ACTION_UP, stars.getWidth() * 7 / 10);
        // Polled because the vote reaches the server some time after the touch.
        s.app.waitFor("the stored vote", 20000, () -> Integer.valueOf(4).equals(s.serverMarks("d103").get("stars")));
        s.tap(s.app.current().getString(R.string.close));
        // Closing the panel returns to the featured lists, whose headings show the panel is gone.
        assertTrue(s.app.visibleTexts().containsAll(asList("New Arrivals", "Most Popular")));
    }

    @Test
    public void aReturnAnsweredNoKeepsTheLoan() throws Exception {
        BrowseScreen s = BrowseScreen.signIn("21000001", "1234");
        s.cover(0, 2);
        s.app.waitFor("the loan's details", 20000, () -> "Return".equals(s.status()));
        s.app.tap(s.one(R.id.document_details_button_two));
        s.app.waitFor("the question", 20000, () -> s.app.visibleTexts().contains(s.app.current().getString(R.string.no)));
        s.tap(s.app.current().getString(R.string.no));
        // Requiring the button to be enabled as well as labelled 'Return' shows the screen has
        // fully recovered from the dialog.
        s.app.waitFor("the return button again", 20000, () -> "Return".equals(s.status()) && s.one(R.id.document_details_button_two).isEnabled());
        assertEquals("LOAN", s.serverStatus("d103"));
    }

    @Test
    public void holdsAndWishesFollowTheServersStatus() throws Exception {
        BrowseScreen s = BrowseScreen.signIn("21000001", "1234");
        s.allTitles();

        // A title whose only copy is out: a hold.
        s.search("murder");
        s.app.waitFor("the hit", 20000, () -> s.texts().contains("A Murder in Low Tide"));
        s.tap("A Murder in Low Tide");
        // Each pair of steps taps the same button twice, so the title ends in the state it started
        // in.
        step(s, "d102", "Place hold", "Remove hold", "HOLD");
        step(s, "d102", "Remove hold", "Place hold", "CAN_HOLD");

        // A title the library has no copy of: a wish.
        s.search("comets");
        s.app.waitFor("the hit", 20000, () -> s.texts().contains("Comets and Other Wanderers"));
        s.tap("Comets and Other Wanderers");
        step(s, "d111", "Add to wish list", "Remove from wish list", "WISH");
        step(s, "d111", "Remove from wish list", "Add to wish list", "CAN_WISH");
    }

    /** Taps the details' status button showing one text; waits for the next text and checks the server. */
    static void step(BrowseScreen s, String id, String before, String after, String serverStatus) {
        // Waiting for the 'before' label first makes sure the tap hits the loaded button, not a
        // stale one.
        s.app.waitFor("'" + before + "'", 20000, () -> before.equals(s.status()));
        s.app.tap(s.one(R.id.document_details_button_two));
        // The server status is read only after the label has changed.
        s.app.waitFor("'" + after + "'", 20000, () -> after.equals(s.status()));
        assertEquals(serverStatus, s.serverStatus(id));
    }

    /**
     * Sends one touch of the given action to v at x, centred vertically, with down time and event
     * time both set to now.
     */
    static void touch(View v, int action, int x) {
        long now = SystemClock.uptimeMillis();
        // The final 0 is the meta state, meaning no modifier keys.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        // obtain takes events from a shared pool, so the event is handed back once dispatched.
        e.recycle();
    }
}
