package com.quaranix.android.cloudlibrary.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaranix.android.cloudlibrary.ui.views.loginwizard.WizardStep;
import com.zalneto.android.kindle.R;

/**
 * Wizard step greeting the user. A tap anywhere on it continues to the next step.
 */
public class LoginStepWelcome extends WizardStep implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_step_welcome, container, false);
        v.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        done();
    }
}
