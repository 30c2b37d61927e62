package com.quaranix.android.cloudlibrary.ui.views.loginwizard;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered steps of a wizard and the container they are shown in.
 */
public class WizardFlow {

    private final WizardActivity activity;
    private final int containerId;
    private final List<Class<? extends WizardStep>> steps;

    private WizardFlow(WizardActivity activity, int containerId, List<Class<? extends WizardStep>> steps) {
        this.activity = activity;
        this.containerId = containerId;
        this.steps = steps;
    }

    /**
     * Shows the first step.
     */
    void start() {
        show(0, new Bundle(), false);
    }

    /**
     * Moves on from the given step, handing the context it was given plus its own context
     * variables to the next step. The last step ends the wizard.
     */
    void next(WizardStep current) {
        int index = steps.indexOf(current.getClass());
        if (index + 1 >= steps.size()) {
            activity.onWizardDone();
        } else {
            show(index + 1, current.getWizardContext(), true);
        }
    }

    private void show(int index, Bundle context, boolean keepPrevious) {
        WizardStep step;
        try {
            step = steps.get(index).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create wizard step " + steps.get(index), e);
        }
        step.setArguments(context);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, step);
        if (keepPrevious) {
            // Back pops this transaction and shows the previous step again.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Builds a flow step by step.
     */
    public static class Builder {

        private WizardActivity activity;
        private int containerId;
        private final List<Class<? extends WizardStep>> steps = new ArrayList<Class<? extends WizardStep>>();

        public Builder setActivity(WizardActivity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setContainerId(int containerId) {
            this.containerId = containerId;
            return this;
        }

        public Builder addStep(Class<? extends WizardStep> step) {
            steps.add(step);
            return this;
        }

        public WizardFlow create() {
            return new WizardFlow(activity, containerId, steps);
        }
    }
}
