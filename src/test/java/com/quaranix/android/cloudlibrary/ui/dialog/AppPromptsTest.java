/*
 * Checks three prompts on the main screen: rating the app once enough use has piled up, the
 * migration notice for a library that has one, and rating a title after it is returned. Use is the
 * 'uptime' long in the AnalyticsUtil preferences; addUse raises it, and comeBack then leaves for
 * the message center and returns so the main screen shows again before the check. Prefs flags keep
 * the patron's answers: 'Later' leaves asking on, while 'No thanks' and 'Rate it' turn it off, and
 * 'Never ask me again' turns off the title rating.
 */
package com.quaranix.android.cloudlibrary.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.brilatec.android.mmm.ui.messagecenter.MessageCenterActivity;
import com.quaranix.android.cloudlibrary.network.CloudApi;
import com.quaranix.android.cloudlibrary.ui.mybooks.UserSteps;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.cache.Globals;
import com.zalneto.android.kindle.AppDriver;
import com.zalneto.android.kindle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The prompts of the main screen: rating the app after enough use, the migration notice where the
 * library sends one, and rating a title after its return.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPromptsTest {

    /**
     * Title of the app rating prompt, whose presence each check looks for.
     */
    private static final String RATE = "Rate this app";

    @Test
    public void ratingPromptAfterEnoughUseAgainAfterLaterNeverAfterNoThanks() throws Exception {
        AppDriver.server();
        AppDriver app = new AppDriver().signIn("US", "Illinois", "Riverton Branch Library", "22000001", null);
        app.waitForText("Audiobooks are here: try Barnaby the Brave Badger.", 20000);
        // Neither prompt shows right after sign-in.
        assertNull(app.findText(RATE));
        assertNull(app.findText("Move to the new app"));

        // Five hours of use.
        addUse(18000001L);
        comeBack(app);
        app.waitForText(RATE, 20000);
        app.tap("Later");
        // 'Later' keeps the ask flag on, yet the next return shows nothing, so more use has to
        // build up first.
        assertTrue(Prefs.isAskForRating());
        comeBack(app);
        assertNull(app.findText(RATE));

        // Forty more hours.
        addUse(144000001L);
        comeBack(app);
        app.waitForText(RATE, 20000);
        app.tap("No thanks");
        assertFalse(Prefs.isAskForRating());
        // Even a very large amount of further use brings no prompt after 'No thanks'.
        addUse(1000000000L);
        comeBack(app);
        assertNull(app.findText(RATE));
    }

    @Test
    public void rateItOnADeviceWithoutAnAppStoreClosesThePrompt() throws Exception {
        AppDriver.server();
        AppDriver app = new AppDriver().signIn("US", "Illinois", "Riverton Branch Library", "22000001", null);
        app.waitForText("Audiobooks are here: try Barnaby the Brave Badger.", 20000);
        addUse(18000001L);
        comeBack(app);
        app.waitForText(RATE, 20000);
        // With checkActivities on, Robolectric refuses to start activities no installed app can
        // handle, as on a device without an app store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        app.tap("Rate it");
        // The prompt still closes and asking stops, even though the store could not open.
        assertFalse(Prefs.isAskForRating());
        assertNull(app.findText(RATE));
    }

    @Test
    public void migrationNoticeWhereTheLibrarySendsOneAndNotOnAQuickReturn() throws Exception {
        AppDriver.server();
        AppDriver app = new AppDriver().signIn("CA", "British Columbia", "Harbour Point Library", "50000001", null);

        app.waitForText("Move to the new app", 30000);
        // The notice is a dialog fragment tagged MigrateApplication whose web view must have
        // loaded the library's page.
        DialogFragment notice = (DialogFragment) ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentByTag("MigrateApplication");
        WebView page = (WebView) notice.getDialog().findViewById(R.id.webView1);
        assertEquals("https://apps.example.org/library-books", shadowOf(page).getLastLoadedUrl());
        // Coming straight back does not show the notice a second time.
        comeBack(app);
        assertNull(app.findText("Move to the new app"));
    }

    @Test
    public void titleRatingAfterAReturnUntilNeverAskAgain() throws Exception {
        AppDriver.server();
        AppDriver app = new AppDriver().signIn("US", "Illinois", "Springfield Public Library", "21000001", "1234");
        // The token is saved now so the direct server calls below use this session.
        String token = Globals.getInstance().getToken();
        giveBack(app, "Orbit of Small Things");
        app.waitForText("Never ask me again", 20000);
        assertTrue(app.visibleTexts().contains("Rating"));
        app.tap("Never ask me again");
        app.tap("Close");
        // 'Never ask me again' clears the flag that shows the rating after a return.
        assertFalse(Prefs.isShowRatingAfterCheckin());

        // Borrowed meanwhile on the library's website.
        CloudApi.loanDocument(token, "d101");
        giveBack(app, "The Lighthouse Keeper's Log");
        // With no panel to wait for, the return is seen on the server as an empty loan list.
        app.waitFor("the return", 20000, () -> CloudApi.getLoanedDocuments(token).getResult().isEmpty());
        // Gives a panel time to appear, so its absence below means something.
        app.settle(1000, 10000);
        assertNull(app.findText("Never ask me again"));
    }

    /** Opens My Books' return list and returns the title. */
    private static void giveBack(AppDriver app, String title) {
        // Going to Featured first makes the menu open My Books afresh.
        app.menu("Featured");
        app.menu("My Books");
        // UserSteps.tab(app, 4) is polled until the title appears; the Return tap is then
        // confirmed with the dialog's positive button.
        app.waitFor(title, 20000, () -> UserSteps.tab(app, 4).contains(title));
        app.tap("Return");
        app.tap(UserSteps.button(DialogInterface.BUTTON_POSITIVE));
    }

    private static void addUse(long ms) {
        // Adds ms to the stored 'uptime', starting from 0 when it is absent; commit writes at
        // once, so the next check sees the new total.
        SharedPreferences uptime = RuntimeEnvironment.getApplication().getSharedPreferences("AnalyticsUtil", Context.MODE_PRIVATE);
        uptime.edit().putLong("uptime", uptime.getLong("uptime", 0) + ms).commit();
    }

    /** Leaves the main screen for the message center and comes back to it. */
    private static void comeBack(AppDriver app) {
        // Kept so the wait below can confirm the same main activity instance came back.
        Activity main = app.current();
        app.tap(main.findViewById(R.id.leftnav_library_rl));
        app.waitFor("the message center", 20000, () -> app.current() instanceof MessageCenterActivity);
        app.current().onBackPressed();
        app.waitFor("the main screen", 20000, () -> app.current() == main);
        // Lets prompts raised by the return to the main screen appear before the caller checks for
        // them.
        app.settle(500, 10000);
    }
}
