/*
 * Fetches one page of results for an existing search, named by the search id given at
 * construction, and returns it only when checkResponse accepts it. The index and page size cannot
 * change after construction. Failures return null, and an IOException is also reported through
 * dealWithNetworkTimeoutOrDisconnect.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.BlockingSearchResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * This class creates a search task
 */
public class SearchAsyncTask extends WebResponseAsyncTask< BlockingSearchResponse >
{
	private String searchId;
	private int index, pageSize;
	
	public SearchAsyncTask( final Context _context, final String _searchId, final int _index, final int _pageSize )
	{
		super( _context );
		searchId = _searchId;
		index = _index;
		pageSize = _pageSize;
	}
	
	@Override
	protected String getTag( )
	{
		// The log tag differs from the class name, so this task's log lines appear under this
		// string.
		return "CreateSearchAsyncTask";
	}

	@Override
	protected BlockingSearchResponse doInBackground( )
	{
		try {
			// The arguments go in the order token, searchId, index, pageSize, and the token is
			// read when the task runs.
			final BlockingSearchResponse resultsBySearchIdResult = CloudApi.getResultsBySearchId( Globals.getInstance( ).getToken( ), searchId, index, pageSize );
			
			if( checkResponse( resultsBySearchIdResult, true ) )
			{
				return resultsBySearchIdResult;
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
		return OFFLINE_MODE_WEBSERVICE;
	}

}
