/*
 * Asks the server for an e-mail verification for the user that owns the session token, and returns
 * the response as received without checkResponse. Any exception yields null, and an IOException is
 * also passed to dealWithNetworkTimeoutOrDisconnect in offline mode.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GenericResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * Requests an e-mail verification.
 */
public class RequestEmailVerificationAsyncTask extends WebResponseAsyncTask< GenericResponse >
{
	public RequestEmailVerificationAsyncTask( final Context context )
	{
		super( context );
	}

	@Override
	protected String getTag( )
	{
		return "RequestEmailVerificationAsyncTask";
	}

	@Override
	protected GenericResponse doInBackground()
	{
		try
		{
			// The token is the only value sent.
			return CloudApi.requestEmailVerification( Globals.getInstance( ).getToken( ) );
		}
		catch( IOException e )
		{
			AndroidLog.printStackTrace( getTag( ), e );
			dealWithNetworkTimeoutOrDisconnect( getWebServiceMode() );
		}
		catch( Exception e )
		{
			AndroidLog.printStackTrace( getTag( ), e );
		}
		
		return null;
	}

	@Override
	protected int getWebServiceMode( )
	{
		return OFFLINE_MODE_WEBSERVICE;
	}
	
}
