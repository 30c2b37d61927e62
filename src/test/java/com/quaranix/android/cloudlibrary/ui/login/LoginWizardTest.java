/*
 * Drives the sign-in wizard against a local LibraryServer: choosing country, state and library,
 * entering card and PIN, opening the get-a-card and terms pages in a web view, and refused logins.
 * A successful login shows in LibraryUserHelper, in Prefs and in the server's patron record for
 * the session token. The sign-up page reports its result through a JavaScript bridge named
 * WebViewInterface, which the test calls itself after faking the load of the result page. tapLink
 * clicks a span directly, the way a finger on it would.
 */
package com.quaranix.android.cloudlibrary.ui.login;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.quaranix.android.cloudlibrary.ui.navigation.FragmentChangeActivity;
import com.quaranix.android.cloudlibrary.util.LibraryUserHelper;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.cache.Globals;
import com.zalneto.android.kindle.AppDriver;
import com.zalneto.android.kindle.R;

import libraryserver.LibraryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginWizardTest {

    @Test
    public void newPatronLogsInThroughTheWizard() throws Exception {
        LibraryServer server = AppDriver.server();
        new AppDriver().signIn("US", "Illinois", "Springfield Public Library", "21000001", "1234");
        // The patron is set up locally, the library id is stored, and the server ties the token to
        // card 21000001.
        assertTrue(LibraryUserHelper.isUserSetup());
        assertEquals("springfield", Prefs.getLibraryId());
        assertEquals("21000001", server.library().patron(Globals.getInstance().getToken()).card);
    }

    @Test
    public void libraryCardAndTermsPagesOpenInTheWebViewAndTheSignUpFillsTheFields() throws Exception {
        LibraryServer server = AppDriver.server();
        AppDriver app = new AppDriver().toLibrary("US", "Illinois", "Springfield Public Library");
        // Kept for its strings after other activities come to the front.
        Activity wizard = app.current();
        String getCard = wizard.getString(R.string.library_patron_get_library_card);
        app.waitForText(getCard, 20000);

        // The get-a-card link opens the web view activity at the library's registration page and
        // shows a toast.
        tapLink(app, app.findText(getCard), getCard);
        Activity web = app.current();
        WebView page = (WebView) web.findViewById(R.id.webView);
        assertTrue(web instanceof LoginStepWebViewActivity);
        assertEquals(server.url() + "/register/springfield", shadowOf(page).getLastLoadedUrl());
        assertEquals("Sign up for a library card and start borrowing today.", ShadowToast.getTextOfLatestToast());
        // The sign-up's result page loads: the app asks its script for the result, and the script
        // answers through the bridge.
        shadowOf(page).getWebViewClient().onLoadResource(page, server.url() + "/PatronRegistrationWeb/result");
        // The app answers that load by running a javascript: URL that calls
        // captureRegistrationInfo on the bridge.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:window.WebViewInterface.captureRegistrationInfo("));
        ((LoginStepWebViewFragment.RegistrationInterface) shadowOf(page).getJavascriptInterface("WebViewInterface"))
                .captureRegistrationInfo("Success", "21000003", "0000");
        // A Success result finishes the web activity; step lets the wizard resume with the card
        // and PIN filled in.
        assertTrue(web.isFinishing());
        app.step();
        assertEquals("21000003", ((TextView) app.current().findViewById(R.id.textUserName)).getText().toString());
        assertEquals("0000", ((TextView) app.current().findViewById(R.id.textUserPwd)).getText().toString());

        // The terms link opens the same web view with the EULA page, and no bridge is added there.
        tapLink(app, (TextView) app.current().findViewById(R.id.termsTextView), wizard.getString(R.string.library_patron_term_EULA_text));
        page = (WebView) app.current().findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/App_EULA.html"));
        assertNull(shadowOf(page).getJavascriptInterface("WebViewInterface"));
        app.current().onBackPressed();
        app.step();
        // Logging in with the filled fields stores the new card 21000003.
        app.tap(app.current().findViewById(R.id.terms_login_button));
        app.waitFor("the main screen", 30000, () -> app.current() instanceof FragmentChangeActivity);
        assertEquals("21000003", Prefs.getUserLibraryCard());
    }

    @Test
    public void pinFieldAndLoginFollowTheStepsChosenBefore() throws Exception {
        AppDriver.server();
        AppDriver app = new AppDriver().toLibrary("US", "Illinois", "Springfield Public Library");
        // This library's login shows a PIN field.
        assertTrue(app.current().findViewById(R.id.textUserPwd).isShown());

        // Back returns to the library list so another library can be picked.
        app.current().onBackPressed();
        app.waitForText("Riverton Branch Library", 20000);
        app.tap("Riverton Branch Library");
        // Waiting for the library name field as well shows the details step has replaced the list.
        app.waitFor("Riverton's details", 20000, () -> app.findText("Riverton Branch Library") != null
                && app.current().findViewById(R.id.terms_library_name).isShown());
        // This library needs no PIN, so the field is hidden and only the card is typed.
        assertFalse(app.current().findViewById(R.id.textUserPwd).isShown());
        app.type(R.id.textUserName, "22000001");
        app.tap(app.current().findViewById(R.id.terms_login_button));
        app.waitFor("the main screen", 30000, () -> app.current() instanceof FragmentChangeActivity);
        // Country, state and library were chosen on earlier steps and reach the login.
        assertEquals("riverton", Prefs.getLibraryId());
        assertEquals("3m.us", Prefs.getLibraryNature());
        // No user hash is stored for this login without a PIN.
        assertNull(Prefs.getUserLibraryHash());
    }

    @Test
    public void refusedLoginsShowTheReasonAndStayOnTheStep() throws Exception {
        AppDriver.server();
        AppDriver app = new AppDriver().toLibrary("US", "Illinois", "Springfield Public Library");
        String failed = app.current().getString(R.string.login_failed);

        // A tap with nothing typed brings the invalid-card reason.
        app.tap(app.current().findViewById(R.id.terms_login_button));
        app.waitForText("The library card number is not valid.", 20000);
        // Tapping the failure text dismisses it before typing again.
        app.tap(failed);
        app.type(R.id.textUserName, "21000001");
        app.type(R.id.textUserPwd, "9999");
        app.tap(app.current().findViewById(R.id.terms_login_button));
        app.waitForText("The PIN is not valid for this library card.", 20000);

        // After the second refusal the failure text remains and the login button stays shown and
        // enabled, so the patron can try again.
        assertTrue(app.findText(failed) != null && app.current().findViewById(R.id.terms_login_button).isShown());
        assertTrue(app.current().findViewById(R.id.terms_login_button).isEnabled());
        // Refused attempts leave no setup and no token behind.
        assertFalse(LibraryUserHelper.isUserSetup());
        assertNull(Globals.getInstance().getToken());
    }

    /** Taps the link with the given text inside a text view, as a finger on it would. */
    private static void tapLink(AppDriver app, TextView view, String link) {
        // The view's text must be a Spanned; only a span covering exactly the given text matches.
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) {
                // onClick acts as the tap, and step runs the queued main-thread work so whatever
                // it starts comes up.
                span.onClick(view);
                app.step();
                return;
            }
        }
        // Reached only when no span covers exactly the given text.
        throw new AssertionError("No link " + link);
    }
}
