/*
 * Fetches the user's messages in the background with the session token and returns them only when
 * checkResponse accepts the response, otherwise null.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetMessagesResponse;
import com.utility.android.base.logging.AndroidLog;

/**
 * Asynchronous task to fetch the message 
 */
public class MessageAsyncTask extends WebResponseAsyncTask< GetMessagesResponse >
{
	public static final String TAG = "MessageAsyncTask";
	
	public MessageAsyncTask( final Context context )
	{
		super( context );
	}
	
	@Override
	protected int getWebServiceMode( )
	{
		return OFFLINE_MODE_WEBSERVICE;
	}

	@Override
	protected String getTag( )
	{
		return TAG;
	}

	@Override
	protected GetMessagesResponse doInBackground()
	{
		try
		{
			// The two true flags and the paging values 0 and 20 are fixed, so every run sends the
			// same request apart from the token.
			final GetMessagesResponse messageResult = CloudApi.getMessageResult( Globals.getInstance().getToken(), true, true, 0, 20 );
			if( checkResponse( messageResult, true ) )
			{
				return messageResult;
			}
		}
		catch( Exception e)
		{
			AndroidLog.printStackTrace( getTag(), e );
			dealWithNetworkTimeoutOrDisconnect( getWebServiceMode() );
		}
		return null;
	}
}
