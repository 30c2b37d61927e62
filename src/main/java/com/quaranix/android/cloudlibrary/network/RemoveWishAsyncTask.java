/*
 * Removes a document from the user's wish list. On success it clears the presentation cache and
 * returns a fresh copy of the document from the server. A non-null response carrying an error
 * shows the server's message in an error dialog. That case, a null response and any exception all
 * return null.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.ui.views.MMMAlertDialog;
import com.utility.android.base.cache.CacheManager;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GenericResponse;
import com.utility.android.base.datacontract.response.GetDocumentResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * This class removes a wish on a document
 */
public class RemoveWishAsyncTask extends WebResponseAsyncTask< GetDocumentResponse >
{
	private String documentId;
	
	public RemoveWishAsyncTask( final Context _context, final String documentId )
	{
		super( _context );
		this.documentId = documentId;
	}

	@Override
	protected String getTag( )
	{
		return "RemoveWishAsyncTask";
	}

	@Override
	protected GetDocumentResponse doInBackground( )
	{
		try
		{
			// Success means a non-null response whose error is null; checkResponse is not used.
			final GenericResponse removeWishResponse = CloudApi.removeDocumentFromWish( Globals.getInstance( ).getToken( ), documentId );
			if( removeWishResponse != null )
			{
				if( removeWishResponse.getError( ) == null )
				{
					// Clear cache
					CacheManager.clearCacheBlocking( "PRESENTATION_CACHE" );
					// Fetched after the cache clear returns, so the caller receives the document's
					// state after the wish removal.
					final GetDocumentResponse getDocumentResponse = CloudApi.getDocument( Globals.getInstance( ).getToken( ), documentId );
					return getDocumentResponse;
				}
				// Falls through to here on error.
				MMMAlertDialog.displayErrorMessage( _context, "Error", removeWishResponse.getError( ).getMsg( ), MMMAlertDialog.NO_ACTION );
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
