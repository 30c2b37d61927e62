/*
 * A dialog fragment where the user rates a document and sees its average rating and vote count.
 * onCreateDialog builds the view, puts it in a loading state and starts an async fetch of the
 * document. On success the document is stored and updateUI fills in the averages and ends loading.
 * On failure the error is logged and the dialog dismissed. onResume also calls updateUI, so
 * whichever of fetch and resume comes later fills the view.
 */
package com.quaranix.android.cloudlibrary.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.quaranix.android.cloudlibrary.network.DocumentAsyncTask;
import com.quaranix.android.cloudlibrary.ui.actions.DocumentRatingChangedListener;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.utility.android.base.datacontract.response.GetDocumentResponse;
import com.utility.android.base.datacontract.shared.Document;
import com.utility.android.base.logging.AndroidLog;
import com.zalneto.android.kindle.R;

@Instrumented
public class DocumentRatingDialog extends DialogFragment implements TraceFieldInterface
{
	private static final String TAG = "DocumentRatingDialog";
	
	/**
	 * Stays null until the fetch succeeds; updateUI treats null as not loaded yet.
	 */
	private Document document;
	private AlertDialogRatingWithNeverShowAgain content;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(
			getActivity());
		builder.setTitle(R.string.rating);
		
		content = (AlertDialogRatingWithNeverShowAgain)
			getActivity().getLayoutInflater().inflate(
				R.layout.alert_dialog_with_never_show_again_rating, null);
		content.setOnCheckChangedListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A checked box means never show again, so the stored preference is its opposite:
				// checked stores false, unchecked stores true.
				Prefs.setShowRatingAfterCheckin(!content.isChecked());
			}
		});
		// Rating changes are handled by a separate listener that gets the activity and this
		// fragment's tag.
		content.setOnRatingChangedListener(new DocumentRatingChangedListener(
			getActivity(), getTag()));
		builder.setView(content);		
		builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		// The view stays disabled with the spinner showing until updateUI runs with a loaded
		// document.
		content.loading(true);
		
		//get the document from the data service
		new DocumentAsyncTask(getActivity(), getTag()) {
			@Override
			public void onPostExecute(GetDocumentResponse response)
			{
				super.onPostExecute(response);
				
				// checkResponse, from the task, decides whether the response counts as success.
				if(checkResponse(response, true))
				{
					AndroidLog.v(TAG, "document response success");			
					document = response.getResult();
					updateUI();
				}
				else
				{
					AndroidLog.e(TAG, "Problem getting document for rating dialog:");
					if(response.getError() != null)
					{
						AndroidLog.e(TAG, response.getError().getMsg());
					}
					// Any failed fetch closes the whole dialog, since it has nothing to show
					// without the document.
					DocumentRatingDialog.this.dismiss();
				}
			}
		}.start();

		return builder.create();
	}
	
	private void updateUI()
	{
		AndroidLog.v(TAG, "updateUI called");
		
		//make sure the document has been loaded and we are actually showing
		//on the screen
		if(document == null || isAdded() == false)
		{
			return;
		}
		
		// num of users
		this.content.setRatingBarAvgNumPeopleValue(document.getNumberOfVotes());
		// avg rating value
		float stars = document.getCumulativeVotes().getStars();
		this.content.setRatingBarAvgValue(stars);
		this.content.loading(false);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		AndroidLog.v(TAG, "onResume");
		updateUI();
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
