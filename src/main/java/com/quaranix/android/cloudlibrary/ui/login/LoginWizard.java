/*
 * Sets up and runs the login wizard. A fresh start clears stored user information; a restore
 * leaves it in place. onSetup adds an environment step only when the app config enables the
 * environment selector, then adds welcome, locality, library and credentials steps in that order,
 * hosted in step_container. When the wizard completes, the activity finishes.
 */
package com.quaranix.android.cloudlibrary.ui.login;

import android.os.Bundle;

import com.quaranix.android.cloudlibrary.ui.views.loginwizard.WizardActivity;
import com.quaranix.android.cloudlibrary.ui.views.loginwizard.WizardFlow;
import com.quaranix.android.cloudlibrary.util.LibraryUserHelper;
import com.utility.android.base.cache.Globals;
import com.zalneto.android.kindle.R;

/**
 * The Class LoginWizard.
 */
public class LoginWizard extends WizardActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_wizard);

        // A null Bundle means a fresh start, so a restore after recreation keeps the user's
        // information.
        if (savedInstanceState == null) {
            LibraryUserHelper.clearUserInformationForLogout();
        }
    }

    @Override
    public void onSetup(WizardFlow flow) {
        WizardFlow.Builder builder = new WizardFlow.Builder().setActivity(this).setContainerId(R.id.step_container);
        // When the selector is off, the flow starts at the welcome step.
        if (Globals.getInstance().getAppConfig().isEnvironmentSelector()) {
            builder.addStep(LoginStepEnvironment.class);
        }

        // Locality comes before library because the library step reads the IDs the locality step
        // sets.
        super.onSetup(builder.addStep(LoginStepWelcome.class).addStep(LoginStepLocality.class)
                .addStep(LoginStepLibrary.class).addStep(LoginStepCredentials.class).create());
    }

    @Override
    public void onWizardDone() {
        finish();
    }
}
