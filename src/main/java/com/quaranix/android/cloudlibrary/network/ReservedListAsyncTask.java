package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetReservedDocumentsResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * This class handles the response from the server
 * after a request for the reserved items (holds)
 */
public class ReservedListAsyncTask extends WebResponseAsyncTask< GetReservedDocumentsResponse >
{
	public ReservedListAsyncTask( final Context _context )
	{
		super( _context );
	}
	
	@Override
	protected String getTag( )
	{
		return "ReservedListAsyncTask";
	}

	@Override
	protected GetReservedDocumentsResponse doInBackground( )
	{
		try {
			// Returned only when checkResponse accepts it. A rejected response and any exception
			// both give null.
			final GetReservedDocumentsResponse documentsInReserveListResult = CloudApi.getDocumentsInReserveList( Globals.getInstance( ).getToken( ) );
			if( checkResponse( documentsInReserveListResult, true ) )
			{
				return documentsInReserveListResult;				
			}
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
		// This task reports DO_NOTHING_MODE_WEBSERVICE, like the migration and remove-favorites
		// tasks, while most sibling tasks use OFFLINE_MODE_WEBSERVICE.
		return DO_NOTHING_MODE_WEBSERVICE;
	}
}
