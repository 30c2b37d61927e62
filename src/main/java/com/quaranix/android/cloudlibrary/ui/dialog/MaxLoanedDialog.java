/*
 * A dialog fragment with a title and message about the maximum number of loans. It has no buttons,
 * so it closes only by the usual cancel paths such as back or tapping outside. TAG is public, so
 * other code can use it as the fragment tag. onStart and onStop report to New Relic's application
 * state monitor.
 */
package com.quaranix.android.cloudlibrary.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalneto.android.kindle.R;

@Instrumented
public class MaxLoanedDialog extends DialogFragment implements TraceFieldInterface
{
	public static final String TAG = "MaxLoanedDialog";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.max_loaned_title);
		builder.setMessage(R.string.max_loaned_message);
		
		return builder.create();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		ApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	public void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}
}
