/*
 * Adds a document to the user's wish list with the session token, then clears the presentation
 * cache with clearCacheBlocking and returns the server's response. An IOException is logged and
 * passed to dealWithNetworkTimeoutOrDisconnect in offline mode, other exceptions are only logged,
 * and both paths return null.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.CacheManager;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.WishDocumentResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * This class places a wish on a document
 */
public class PlaceWishAsyncTask extends WebResponseAsyncTask< WishDocumentResponse >
{
	private String documentId;
	
	public PlaceWishAsyncTask( final Context _context, final String documentId )
	{
		super( _context );
		this.documentId = documentId;
	}

	@Override
	protected String getTag( )
	{
		return "PlaceWishAsyncTask";
	}

	@Override
	protected WishDocumentResponse doInBackground( )
	{
		try
		{
			// checkResponse is not applied, so an error response is still returned and the cache
			// is still cleared.
			final WishDocumentResponse wishDocumentResult = CloudApi.addDocumentToWishList( Globals.getInstance( ).getToken( ), documentId );
			//clear the cache for the presentation cache
			CacheManager.clearCacheBlocking( "PRESENTATION_CACHE" );
			return wishDocumentResult;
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
