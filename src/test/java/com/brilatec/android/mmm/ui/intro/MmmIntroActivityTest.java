/*
 * Checks where the launch activity sends the user: a fresh install reaches the login wizard's
 * welcome step, and a restart after a completed sign-in goes straight to the main screen. Each
 * test first gets the simulated library server from AppDriver.server(), and the second test
 * fetches it again before relaunching.
 */
package com.brilatec.android.mmm.ui.intro;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MmmIntroActivityTest {

    @Test
    public void freshInstallGoesFromSplashToTheWizardsFirstStep() throws Exception {
        AppDriver.server();
        final AppDriver app = new AppDriver().launch(MmmIntroActivity.class);
        // The welcome step must be the fragment in the step container and that container must be
        // shown, so a wizard that has merely started does not pass.
        app.waitFor("the welcome step", 20000, () -> app.current() instanceof LoginWizard
                && ((LoginWizard) app.current()).getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof LoginStepWelcome
                && app.current().findViewById(R.id.step_container).isShown());
        assertTrue(app.visibleTexts().contains(app.current().getString(R.string.welcome_message)));
    }

    @Test
    public void restartWithASetUpUserGoesStraightToTheMainScreen() throws Exception {
        AppDriver.server();
        // The settle call lets the sign-in work finish before the second launch, and card 21000001
        // is what the server must later report for the token.
        new AppDriver().signIn("US", "Illinois", "Springfield Public Library", "21000001", "1234").settle(500, 10000);

        LibraryServer server = AppDriver.server();
        final AppDriver app = new AppDriver().launch(MmmIntroActivity.class);
        app.waitFor("the main screen", 20000, () -> {
            // The assertion inside the condition makes a wizard screen a failure instead of just a
            // false answer.
            assertFalse(app.current() instanceof LoginWizard);
            return app.current() instanceof FragmentChangeActivity;
        });
        assertEquals("21000001", server.library().patron(Globals.getInstance().getToken()).card);
    }
}
