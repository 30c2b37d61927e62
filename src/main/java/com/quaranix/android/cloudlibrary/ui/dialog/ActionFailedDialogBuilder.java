package com.quaranix.android.cloudlibrary.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the alert telling the user that an action on a title (borrow, hold) failed, with the
 * server's message.
 */
public class ActionFailedDialogBuilder extends AlertDialog.Builder
{
	public ActionFailedDialogBuilder(final Context context, final int titleResId, final String message)
	{
		super(context);
		setTitle(titleResId);
		setMessage(message);
		setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
	}
}
