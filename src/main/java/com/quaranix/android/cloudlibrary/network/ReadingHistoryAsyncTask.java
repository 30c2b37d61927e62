/*
 * Fetches one page of the user's loan history in the background, using the index and page size
 * given at construction. The response is returned only when checkResponse accepts it. I/O failures
 * are also passed to dealWithNetworkTimeoutOrDisconnect, and every failure path returns null.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.LoanHistoryResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;
import java.util.Date;

/**
 * This class gets reading history
 */
public class ReadingHistoryAsyncTask extends WebResponseAsyncTask< LoanHistoryResponse >
{
	/**
	 * Passed unchanged to getLoanHistory in the order index, pageSize. The constructor also takes
	 * index first, although this declaration lists pageSize first.
	 */
	private int pageSize, index;
	
	public ReadingHistoryAsyncTask( final Context _context, final int _index, final int _pageSize )
	{
		super( _context );
		pageSize = _pageSize;
		index = _index;
	}
	
	@Override
	protected String getTag( )
	{
		return "CreateReadingHistoryAsyncTask";
	}

	@Override
	protected LoanHistoryResponse doInBackground( )
	{
		try
		{
			// The Date is created when doInBackground runs, not when the task is constructed, so
			// it marks the moment of the request.
			final LoanHistoryResponse loanHistoryResult = CloudApi.getLoanHistory( Globals.getInstance( ).getToken( ), null, new Date(), index, pageSize );
			if( checkResponse( loanHistoryResult, true ) )
			{
				return loanHistoryResult;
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
