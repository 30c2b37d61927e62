/*
 * Removes a hold on one document. If the server reports no error, it clears the presentation cache
 * and fetches the document again, so the caller gets the document's updated state. When the
 * removal response carries an error, its message is shown in an error dialog. Null is returned
 * when the removal response is null or has an error, or when any exception is thrown.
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
 * This class removes a hold on a document
 */
public class RemoveHoldAsyncTask extends WebResponseAsyncTask< GetDocumentResponse >
{
	/**
	 * This holds the same string that getTag returns, and only the debug log line uses this
	 * constant.
	 */
	private static final String TAG = "RemoveHoldAsyncTask";
	private String documentId;
	
	public RemoveHoldAsyncTask( final Context _context, final String documentId )
	{
		super( _context );
		this.documentId = documentId;
	}

	@Override
	protected String getTag( )
	{
		return "RemoveHoldAsyncTask";
	}

	@Override
	protected GetDocumentResponse doInBackground( )
	{
		try
		{
			final GenericResponse removeHoldResponse = CloudApi.removeDocumentFromHoldList( Globals.getInstance( ).getToken( ), documentId );
			
			// Success means a non-null response with no error object; checkResponse is not used
			// here.
			if( removeHoldResponse != null && removeHoldResponse.getError( ) == null )
			{
				// Clear the cache
				CacheManager.clearCacheBlocking( "PRESENTATION_CACHE" );
				
				// This second request runs after the cache clear call has returned.
				final GetDocumentResponse getDocumentResponse = CloudApi.getDocument( Globals.getInstance( ).getToken( ), documentId );
				// If the fetched response or its result is null, this line throws, and the generic
				// catch turns that into a null return.
				AndroidLog.d( TAG, "Document returned with status: " + getDocumentResponse.getResult( ).canHold( ) );
				return getDocumentResponse;				
			}
			else if( removeHoldResponse != null )
			{
				// The dialog is raised from within doInBackground, and its text comes straight
				// from the server's error object.
				MMMAlertDialog.displayErrorMessage( _context, "Error", removeHoldResponse.getError( ).getMsg( ), MMMAlertDialog.NO_ACTION );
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
