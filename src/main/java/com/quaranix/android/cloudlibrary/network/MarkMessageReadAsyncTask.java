/*
 * Marks one message as read on the server in the background. The constructor wraps the single id
 * in a list, and doInBackground sends that list with the session token from Globals. The response
 * is returned only when checkResponse accepts it. An I/O failure is logged and passed to
 * dealWithNetworkTimeoutOrDisconnect with this task's mode, any other exception is only logged,
 * and every failure path returns null.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GenericResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asynchronous task to mark a message as read
 */
public class MarkMessageReadAsyncTask extends WebResponseAsyncTask<GenericResponse>
{
	private static final String TAG = "DeleteMessageAsyncTask";
	/**
	 * Holds exactly the one id given to the constructor, because markMessageRead takes a list.
	 */
	private List< String > ids;
	
	public MarkMessageReadAsyncTask( final Context context, final String id )
	{
		super( context );
		ids = new ArrayList< String >( );
		ids.add( id );
	}
	
	@Override
	protected int getWebServiceMode()
	{
		return OFFLINE_MODE_WEBSERVICE;
	}
	
	@Override
	protected String getTag()
	{
		return TAG;
	}
	
	@Override
	protected GenericResponse doInBackground()
	{
		try
		{
			final GenericResponse response = CloudApi.markMessageRead( Globals.getInstance().getToken( ), ids );
			
			if( checkResponse( response, true ) )
			{
				return response;
			}
		}
		catch( IOException e )
		{
			AndroidLog.printStackTrace( TAG, e );
			dealWithNetworkTimeoutOrDisconnect( getWebServiceMode( ) );
		}
		catch( Exception e )
		{
			AndroidLog.printStackTrace( TAG, e );
		}
		
		return null;
	}
}
