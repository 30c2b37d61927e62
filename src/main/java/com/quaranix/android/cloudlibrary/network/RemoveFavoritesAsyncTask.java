/*
 * Removes a list of documents from the user's books of interest in one call and returns the
 * server's response as received, without checkResponse. On any exception it returns null. Only an
 * IOException is also passed to dealWithNetworkTimeoutOrDisconnect, here with
 * DO_NOTHING_MODE_WEBSERVICE.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GenericResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;
import java.util.List;

/**
 * Asynchronous task to remove a favorite book.
 */
public class RemoveFavoritesAsyncTask extends WebResponseAsyncTask< GenericResponse >
{
	/**
	 * The caller's list is kept by reference, so the request sends the list as it stands when the
	 * task runs.
	 */
	private final List< String > documentIDs;
	
	public RemoveFavoritesAsyncTask( final Context context, final List< String > documentIDs )
	{
		super( context );
		
		this.documentIDs = documentIDs;
	}

	@Override
	protected String getTag( )
	{
		return "RemoveFavoritesAsyncTask";
	}

	@Override
	protected GenericResponse doInBackground( )
	{
		try
		{
			return CloudApi.removeBooksOfInterest( Globals.getInstance( ).getToken( ), documentIDs );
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
		return DO_NOTHING_MODE_WEBSERVICE;
	}

}
