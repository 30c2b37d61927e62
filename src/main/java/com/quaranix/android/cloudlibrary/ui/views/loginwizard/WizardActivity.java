package com.quaranix.android.cloudlibrary.ui.views.loginwizard;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * An activity that shows a wizard: one step at a time in a container of its layout. Back returns
 * to the previous step, or leaves the wizard from the first one.
 */
public abstract class WizardActivity extends FragmentActivity {

    private WizardFlow flow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetup(null);
        // A recreated wizard gets its steps back from the fragment manager. The first step is
        // committed after this method returns, so the subclass can set the layout holding the
        // container first.
        if (savedInstanceState == null && flow != null) {
            flow.start();
        }
    }

    /**
     * Sets the steps of the wizard. Subclasses build their flow and hand it to this method.
     */
    public void onSetup(WizardFlow flow) {
        this.flow = flow;
    }

    /**
     * Called when the last step is done.
     */
    public void onWizardDone() {
        finish();
    }

    WizardFlow getFlow() {
        return flow;
    }
}
