/*
 * Fetches a page of documents related to one document, using the document id, index and page size
 * fixed at construction. The response is returned only when checkResponse accepts it. An
 * IOException is logged and reported through dealWithNetworkTimeoutOrDisconnect, other exceptions
 * are only logged, and all failure paths return null.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetDocumentsRelatedResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * This class gets related document
 */
public class RelatedDocumentAsyncTask extends WebResponseAsyncTask< GetDocumentsRelatedResponse >
{
	private String documentId;
	private int index, pageSize;
	
	public RelatedDocumentAsyncTask( final Context _context, final String documentId, final int _index, final int _pageSize )
	{
		super( _context );
		this.documentId = documentId;
		index = _index;
		pageSize = _pageSize;
	}
	
	@Override
	protected String getTag( )
	{
		// The log tag differs from the class name, so this task's log lines appear under this
		// string.
		return "ContentPresentationDocumentAsyncTask";
	}

	@Override
	protected GetDocumentsRelatedResponse doInBackground( )
	{
		try
		{
			// The token is read from Globals when the task runs, so a token replaced after
			// construction is the one sent.
			final GetDocumentsRelatedResponse documentsRelatedResult = CloudApi.getDocumentsRelated( Globals.getInstance( ).getToken( ), documentId, index, pageSize  );
			if( checkResponse( documentsRelatedResult, true ) )
			{
				return documentsRelatedResult;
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
