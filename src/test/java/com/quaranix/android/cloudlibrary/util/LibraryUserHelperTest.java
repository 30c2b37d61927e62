package com.quaranix.android.cloudlibrary.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.brilatec.android.mmm.ui.intro.MmmIntroActivity;
import com.quaranix.android.cloudlibrary.ui.login.LoginStepWelcome;
import com.quaranix.android.cloudlibrary.ui.login.LoginWizard;
import com.quaranix.android.cloudlibrary.ui.navigation.FragmentChangeActivity;
import com.utility.android.base.cache.Globals;
import com.zalneto.android.kindle.AppDriver;
import com.zalneto.android.kindle.R;

import libraryserver.LibraryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LibraryUserHelperTest {

    @Test
    public void restartGoesStraightToTheMainScreenAndLogoutBackToTheWizard() throws Exception {
        AppDriver.server();
        new AppDriver().signIn("US", "Illinois", "Springfield Public Library", "21000001", "1234").settle(500, 10000);

        LibraryServer server = AppDriver.server();
        final AppDriver app = new AppDriver().launch(MmmIntroActivity.class);
        app.waitFor("the main screen", 20000, () -> {
            assertFalse(app.current() instanceof LoginWizard);
            return app.current() instanceof FragmentChangeActivity;
        });
        assertEquals("21000001", server.library().patron(Globals.getInstance().getToken()).card);

        app.menu("Settings");
        ListView settings = (ListView) app.current().findViewById(android.R.id.list);
        settings.setSelection(settings.getCount() - 1);
        app.settle(300, 5000);
        app.tap(app.current().getString(R.string.usersettings_logout_title));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitFor("the wizard's welcome", 20000, () -> app.current() instanceof LoginWizard
                && ((LoginWizard) app.current()).getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof LoginStepWelcome);
        assertFalse(LibraryUserHelper.isUserSetup());
        assertNull(Prefs.getUserLibraryCard());
        assertNull(Globals.getInstance().getToken());
    }
}
