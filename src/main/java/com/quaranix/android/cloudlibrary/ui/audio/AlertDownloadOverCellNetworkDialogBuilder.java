/*
 * Builds a dialog that asks whether an audio book download may use the cell network. "Yes always"
 * stores that permission in Prefs and starts downloading the fulfillment's first item. "Just once"
 * starts the same download but leaves the stored preference unchanged. "No" starts nothing.
 */
package com.quaranix.android.cloudlibrary.ui.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quanerel.audioengine.exceptions.AudioEngineException;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.quaranix.book.R;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.shared.AudioBookFulfillment;
import com.utility.android.base.datacontract.shared.AudioBookFulfillmentItem;
import com.utility.android.base.logging.AndroidLog;

public class AlertDownloadOverCellNetworkDialogBuilder extends AlertDialog.Builder
{
	private static final String TAG = "CellNetworkDialogBuilder";

	public AlertDownloadOverCellNetworkDialogBuilder(Context context, final AudioBookFulfillment fulfillment)
	{
        super(context);

		setTitle(R.string.download_over_cell_network_title);
		setMessage(R.string.download_over_cell_network_message);
		setPositiveButton(R.string.yes_always, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The preference is saved before the engine call, so it stays set even if the
				// download then throws.
				Prefs.setAllowDownloadOverCellNetwork(true);
				try
				{
					// Only the first item is requested, and an empty item list throws
					// IndexOutOfBoundsException, which the catch below does not handle.
					AudioBookFulfillmentItem fulfillmentItem = fulfillment.getItems().get(0);
					Globals.getInstance().getAudioEngine(fulfillment.getSessionKey()).getDownloadEngine().download(fulfillment.getFulfillmentId(), fulfillmentItem.getPart(), fulfillmentItem.getChapter(), fulfillment.getCheckoutId(), fulfillment.getAccountId(), true, false);
				}
				catch (AudioEngineException e)
				{
					// A failed start is only logged, and the dialog closes as usual.
					AndroidLog.printStackTrace(TAG, e);
				}
			}
		});
		setNeutralButton(R.string.just_once, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					AudioBookFulfillmentItem fulfillmentItem = fulfillment.getItems().get(0);
					Globals.getInstance().getAudioEngine(fulfillment.getSessionKey()).getDownloadEngine().download(fulfillment.getFulfillmentId(), fulfillmentItem.getPart(), fulfillmentItem.getChapter(), fulfillment.getCheckoutId(), fulfillment.getAccountId(), true, false);
				}
				catch (AudioEngineException e)
				{
					AndroidLog.printStackTrace(TAG, e);
				}
			}
		});
		// With a null listener this button just dismisses the dialog.
		setNegativeButton(com.zalneto.android.kindle.R.string.no, null);
	}
}
