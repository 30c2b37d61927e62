/*
 * Exercises the settings screen against the stub library server: the email notification box with
 * its address dialog, a failed verification resend, the cellular download switch, the card
 * barcode, the About page, deleting the reading history and logging out. Each test signs in
 * through the login wizard with settings() and reads back both the screen and the server's patron
 * record or the app's preferences. Steps that call the server are awaited with waitFor, while
 * steps settled on the device alone are asserted right after the tap.
 */
package com.quaranix.android.cloudlibrary.ui.usersettings;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.quaranix.android.cloudlibrary.network.CloudApi;
import com.quaranix.android.cloudlibrary.ui.login.LoginStepWelcome;
import com.quaranix.android.cloudlibrary.ui.login.LoginWizard;
import com.quaranix.android.cloudlibrary.ui.mybooks.UserSteps;
import com.quaranix.android.cloudlibrary.util.LibraryUserHelper;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.cache.Globals;
import com.zalneto.android.kindle.AppDriver;
import com.zalneto.android.kindle.R;

import libraryserver.Library;
import libraryserver.LibraryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsFragmentTest {

    @Test
    public void emptyAddressTurnsNotificationsOffAndANewOneIsVerified() throws Exception {
        LibraryServer server = AppDriver.server();
        AppDriver app = settings("Springfield Public Library", "21000001", "1234");
        // This is the server's own record for the session token, so its fields, read after a tap,
        // show what the app sent.
        Library.Patron patron = server.library().patron(Globals.getInstance().getToken());
        app.waitFor("the account's address", 20000, () -> app.findText("ann.reader@example.org") != null);
        assertTrue(emailBox(app).isChecked());

        // Unchecking clears the address on the server to "" and turns the preference off; the
        // toast marks the end of the request.
        app.tap("Email notifications");
        app.waitFor("notifications off", 20000, () -> "Email notifications off".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", patron.email);
        assertFalse(Prefs.isAllowEmailNotification());

        // Checking again opens the address dialog; the wait needs the server to hold the new
        // address and also to report it verified.
        app.tap("Email notifications");
        address(app, "new.reader@example.org");
        app.tap("Save");
        app.waitFor("the new address", 20000, () -> "new.reader@example.org".equals(patron.email)
                && CloudApi.getUser(Globals.getInstance().getToken()).getResult().isEmailVerified());
        assertTrue(Prefs.isAllowEmailNotification());
        assertTrue(app.visibleTexts().contains("new.reader@example.org"));
    }

    @Test
    public void aBadAddressIsRefusedAndCancelLeavesNotificationsOff() throws Exception {
        LibraryServer server = AppDriver.server();
        // A null PIN makes signIn skip the PIN field, for a library that asks for the card alone.
        AppDriver app = settings("Riverton Branch Library", "22000001", null);
        Library.Patron patron = server.library().patron(Globals.getInstance().getToken());
        app.waitForText("Resend verification", 20000);
        app.tap("Resend verification");
        app.waitFor("the failure", 20000, () -> "Verification email could not be sent".equals(ShadowToast.getTextOfLatestToast()));

        app.tap("Email notifications");
        address(app, "not-an-address");
        app.tap("Save");
        // An invalid address is refused without a server call: the toast is there at once and the
        // dialog stays open.
        assertEquals("That email address is not valid.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The negative button cancels, so the box stays unchecked and the server's address stays
        // null.
        app.tap(UserSteps.button(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(emailBox(app).isChecked());
        assertNull(patron.email);
    }

    @Test
    public void cardAboutSwitchesHistoryAndLogout() throws Exception {
        AppDriver.server();
        AppDriver app = settings("Springfield Public Library", "21000001", "1234");
        String token = Globals.getInstance().getToken();
        // The preference is read first so the check holds whichever way it starts; one tap must
        // flip it.
        boolean cellular = Prefs.isAllowDownloadOverCellNetwork();
        app.tap("Wi-Fi only");
        assertEquals(!cellular, Prefs.isAllowDownloadOverCellNetwork());

        app.tap("Library card");
        app.waitFor("the barcode", 20000, () -> ((ImageView) app.current().findViewById(R.id.user_settings_barcode_image)).getDrawable() != null);
        Bitmap barcode = ((BitmapDrawable) ((ImageView) app.current().findViewById(R.id.user_settings_barcode_image)).getDrawable()).getBitmap();
        // getPixels with a stride of the width fills the array row by row as ARGB ints, the layout
        // RGBLuminanceSource reads; Code128 decoding must give the card number back.
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        assertEquals("21000001", new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)))).getText());
        assertEquals(View.INVISIBLE, app.current().findViewById(R.id.user_settings_progress_bar).getVisibility());
        back(app);

        app.tap("About");
        app.waitForText("Library card: 21000001", 20000);
        assertTrue(app.visibleTexts().contains("Library: Springfield Public Library"));
        back(app);

        // The seeded history has one loan for this patron; confirming the dialog must leave the
        // server with none.
        assertEquals(1, CloudApi.getLoanHistory(token, null, new Date(), 0, 10).getResult().getEntries().size());
        app.tap("Reading history");
        app.tap(UserSteps.button(DialogInterface.BUTTON_POSITIVE));
        app.waitFor("the history deleted", 20000, () -> CloudApi.getLoanHistory(token, null, new Date(), 0, 10).getResult().getEntries().isEmpty());

        app.tap("Log out");
        app.tap(UserSteps.button(DialogInterface.BUTTON_POSITIVE));
        // Logging out must end on the wizard's welcome step and clear the user setup, the stored
        // card and the token.
        app.waitFor("the wizard's welcome", 20000, () -> app.current() instanceof LoginWizard
                && ((LoginWizard) app.current()).getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof LoginStepWelcome);
        assertFalse(LibraryUserHelper.isUserSetup());
        assertNull(Prefs.getUserLibraryCard());
        assertNull(Globals.getInstance().getToken());
    }

    private static AppDriver settings(String library, String card, String pin) {
        AppDriver app = new AppDriver().signIn("US", "Illinois", library, card, pin);
        app.menu("Settings");
        // "Log out" on screen is the sign that the settings list has loaded; back() waits for it
        // again for the same reason.
        app.waitForText("Log out", 20000);
        return app;
    }

    private static void back(AppDriver app) {
        app.current().onBackPressed();
        app.waitForText("Log out", 20000);
    }

    private static CheckBox emailBox(AppDriver app) {
        // Goes two parents up from the label to reach the box that belongs to it, so this depends
        // on how deep the row nests that label.
        return (CheckBox) find(app.findText("Email notifications").getParent().getParent(), CheckBox.class);
    }

    /** Types the address into the email dialog. */
    private static void address(AppDriver app, String text) {
        // The prompt text shows the dialog is open before its EditText is looked up in the latest
        // dialog.
        app.waitForText("Enter the email address for your notifications.", 20000);
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText(text);
    }

    /**
     * Depth-first search that returns v itself or its first matching descendant, or null if none;
     * v is an Object so a getParent() result can be passed in, and a leaf that is not a ViewGroup
     * ends the loop at once.
     */
    private static View find(Object v, Class<?> type) {
        if (type.isInstance(v)) {
            return (View) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
