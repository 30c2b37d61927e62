/*
 * Fetches the child categories under one category in the background, passing the minimum document
 * count, offset and count fixed at construction. The response is returned only when checkResponse
 * accepts it. Failures return null, and an IOException is also passed to
 * dealWithNetworkTimeoutOrDisconnect.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetChildrenBySearchSourceResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * Referesh Sub Category asynchronous task
 */
public class SubCategoriesAsyncTask extends WebResponseAsyncTask<GetChildrenBySearchSourceResponse>
{
	public static final String SORT_BY_TITLE = "TITLE";
	public static final boolean INVERT = false;
	
	private String category;
	private int minimumDocuments, offset, count;
	
	/**
	 * The arguments are stored as given without checks, so a zero or negative offset or count
	 * reaches the API call unchanged.
	 */
	public SubCategoriesAsyncTask( final Context _context, final String category, final int mininumDocuments, final int offset, final int count )
	{
		super( _context );
		this.category = category;
		this.minimumDocuments = mininumDocuments;
		this.offset = offset;
		this.count = count;
	}
	
	@Override
	protected String getTag( )
	{
		return "SubCategoriesAsyncTask";
	}

	@Override
	protected GetChildrenBySearchSourceResponse doInBackground( )
	{
		try
		{
			// The arguments go in the order token, category, minimumDocuments, offset, count, and
			// the token is read when the task runs.
			final GetChildrenBySearchSourceResponse getChildrenBySearchSourceResult = CloudApi.getChildrenBySearchSource(Globals.getInstance( ).getToken( ), category, minimumDocuments, offset, count ); 
			if( checkResponse( getChildrenBySearchSourceResult, true ) )
			{					
				return getChildrenBySearchSourceResult;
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
