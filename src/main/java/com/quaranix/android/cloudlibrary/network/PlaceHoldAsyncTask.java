/*
 * Adds a document to the user's hold list, then clears the presentation cache and refreshes the
 * holds list through BookMaintenance before returning the server's response. checkResponse is not
 * run, so the response is returned as received even if it carries an error. Only an exception
 * yields null.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.util.BookMaintenance;
import com.utility.android.base.cache.CacheManager;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.HoldDocumentResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * This class places a hold on a document
 */
public class PlaceHoldAsyncTask extends WebResponseAsyncTask< HoldDocumentResponse >
{
	private String documentId;
	
	public PlaceHoldAsyncTask( final Context _context, final String documentId )
	{
		super( _context );
		this.documentId = documentId;
	}

	@Override
	protected String getTag( )
	{
		return "PlaceHoldAsyncTask";
	}

	@Override
	protected HoldDocumentResponse doInBackground( )
	{
		try
		{
			// The cache clear and the holds refresh run after this call returns, whatever the
			// response holds, and an exception here skips both. This task uses
			// CacheManager.clearCache, while the wish and remove tasks use clearCacheBlocking.
			final HoldDocumentResponse holdDocumentResult = CloudApi.addDocumentToHoldList( Globals.getInstance( ).getToken( ), documentId );
			
			//clear cache
			CacheManager.clearCache( "PRESENTATION_CACHE" );
			
			//update the holds list
			BookMaintenance.updateHoldsList();
			
			// Returned without checkResponse, so the caller must inspect any error itself.
			return holdDocumentResult;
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
