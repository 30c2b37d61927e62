/*
 * A dialog fragment that shows a migration web page inside the custom WebView layout.
 * setWebsiteURL has to be called before the dialog is created, because onCreateDialog reads the
 * URL once while building the view. onStart and onStop report to New Relic's application state
 * monitor.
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
public class MigrateApplicationDialog extends DialogFragment implements TraceFieldInterface
{
	private static final String TAG = "MigrateApplicationDialog";
	
	/**
	 * Kept only in a plain field and not saved in arguments or state, so a fragment recreated by
	 * the framework starts with it null.
	 */
	private String websiteURL;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(
			getActivity());
		builder.setTitle(R.string.migrate);
		
		//display the expected content ('correct' migration website)
		AlertDialogMigrateApplication content = (AlertDialogMigrateApplication)
				getActivity().getLayoutInflater().inflate(
					R.layout.alert_dialog_migrate_application, null);
		builder.setView(content);
		// Called after inflation, so the layout's WebView child already exists when setWebsite
		// looks it up.
		content.setWebsite(this.websiteURL);
		
		return builder.create();
	}
	
	public void setWebsiteURL(String website)
	{
		this.websiteURL = website;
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
