/*
 * Builds a three-button alert dialog asking the user to rate the app. Each button has its own
 * listener, set up in the constructor. Positive and negative both turn off the ask-for-rating
 * preference and dismiss the dialog. Positive also tries to open this app's store listing through
 * a market URI. Neutral only dismisses and leaves the preference as it was. The caller still
 * creates and shows the dialog from this builder.
 */
package com.quaranix.android.cloudlibrary.ui.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.quaranix.android.cloudlibrary.util.MMMApplication;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.logging.AndroidLog;
import com.zalneto.android.kindle.R;

public class AlertAppRatingDialogBuilder extends AlertDialog.Builder
{
	private static final String TAG = "AlertAppRatingDialogBuilder";

	public AlertAppRatingDialogBuilder(final Context context)
	{
		super(context);
		
		final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				AndroidLog.i(TAG, "User clicked ratings positive button");
				Prefs.setAskForRating(false);
				dialog.dismiss();
				
				// The package name comes from the application-wide context, not the one passed in,
				// so the URI always names this app's own listing.
				Uri marketUri = Uri.parse("market://details?id=" +
					MMMApplication.getAppContext().getPackageName());
				Intent i = new Intent(Intent.ACTION_VIEW, marketUri);
				// If no installed app can handle the market URI, startActivity throws
				// ActivityNotFoundException, which is only logged. By then the preference is
				// already cleared and the dialog dismissed, so the user is not asked again either
				// way.
				try
				{
					context.startActivity(i);
				}
				catch (ActivityNotFoundException e)
				{
					AndroidLog.i(TAG, "No activity available to open the store page");
				}
			}
		};
		
		final DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				AndroidLog.i(TAG, "User clicked ratings neutral button");
				dialog.dismiss();
			}
		};
		
		final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog,	int which)
			{
				AndroidLog.i(TAG, "User clicked ratings negative button");
				Prefs.setAskForRating(false);
				dialog.dismiss();
			}
		};
		
		// All three buttons are given the listeners declared above; text comes from string
		// resources.
		setTitle(R.string.rating_title);
		setMessage(R.string.rating_message);
		setPositiveButton(R.string.rating_positive_button, positiveListener);
		setNeutralButton(R.string.rating_neutral_button, neutralListener);
		setNegativeButton(R.string.rating_negative_button, negativeListener);
	}
}
