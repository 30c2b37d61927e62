package com.brilatec.android.mmm.ui.intro;

import com.quaranix.android.cloudlibrary.ui.login.LoginStepWelcome;
import com.quaranix.android.cloudlibrary.ui.login.LoginWizard;
import com.zalneto.android.kindle.AppDriver;
import com.zalneto.android.kindle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MmmIntroActivityTest {

    @Test
    public void freshInstallGoesFromSplashToTheWizardsFirstStep() throws Exception {
        AppDriver.server();
        final AppDriver app = new AppDriver().launch(MmmIntroActivity.class);
        app.waitFor("the welcome step", 20000, () -> app.current() instanceof LoginWizard
                && ((LoginWizard) app.current()).getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof LoginStepWelcome
                && app.current().findViewById(R.id.step_container).isShown());
        assertTrue(app.visibleTexts().contains(app.current().getString(R.string.welcome_message)));
    }
}
