/*
 * A dialog fragment that asks the user to confirm a check-in. The message goes into the
 * never-show-again layout with its checkbox hidden. Yes and No buttons are added only for
 * listeners that are non-null. The no-argument constructor passes two nulls, so an instance made
 * that way shows a dialog with no buttons. onStart and onStop report to New Relic's application
 * state monitor.
 */
package com.quaranix.android.cloudlibrary.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalneto.android.kindle.R;

@Instrumented
public class CheckinDialog extends DialogFragment implements TraceFieldInterface
{
	/**
	 * Both listeners live only in fields. A fragment that the framework recreates goes through the
	 * no-argument constructor, so both are then null.
	 */
	private final DialogInterface.OnClickListener positiveListener;
	private final DialogInterface.OnClickListener negativeListener;
	
	public CheckinDialog()
	{
		this(null, null);
	}
	
	public CheckinDialog(final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener)
	{
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(
			getActivity());
		builder.setTitle(R.string.checkin_confirm_title);
		
		// Inflated with no parent; the cast holds only while that layout's root element is this
		// custom view class.
		AlertDialogWithNeverShowAgain content = (AlertDialogWithNeverShowAgain)
			getActivity().getLayoutInflater().inflate(
				R.layout.alert_dialog_with_never_show_again, null);
		content.showNeverShowAgainCheckbox(false);
		content.setMessage(R.string.checkin_confirm_message);
		builder.setView(content);
		
		// Each button is added only when its listener is non-null, so the dialog can show both,
		// one or neither.
		if (positiveListener != null)
		{
			builder.setPositiveButton(R.string.yes, positiveListener);
		}

		if (negativeListener != null)
		{
			builder.setNegativeButton(R.string.no, negativeListener);
		}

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
