/*
 * Fetches one document by id with the current token, stores it in Prefs under that id, and starts
 * a SyncEngine built from it. The document is saved before the sync thread starts. A failed check
 * or any exception yields null. An IOException also triggers the disconnect handling in the mode
 * from getWebServiceMode.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.network.sync.threads.SyncEngine;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetDocumentResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * <code>DocumentAsyncTask</code>. Asynchronous task that
 * makes a network call to the getDocument method of the
 * web service.
 *
 */
public class DocumentAsyncTask extends WebResponseAsyncTask<GetDocumentResponse>{
	
	private String documentId;
	
	/**
	 * Constructor.
	 * 
	 * @param context The Android Context.
	 * @param documentId The web service id of the object to fetch.
	 */
	public DocumentAsyncTask(Context context, String documentId) {
		super(context);
		this.documentId = documentId;
	}

	@Override
	protected String getTag(){
		return "DocumentAsyncTask";
	}
	
	@Override
	protected GetDocumentResponse doInBackground() {
		GetDocumentResponse result;
		
		try {
			result = CloudApi.getDocument(Globals.getInstance().getToken(), documentId);
			if( checkResponse(result, true)){
				// A response can pass the check and still carry no document. Then nothing is
				// stored or synced, but the response is still returned.
				if (result != null && result.getResult() != null) {
	 
					Prefs.setDocument(documentId, result.getResult());
					// A new engine is started on each successful fetch, and this method does not
					// wait for it to finish.
					SyncEngine engine = new SyncEngine(result.getResult());
					engine.start();
				}
				
				return result;
			}
		} catch (IOException e) {
			AndroidLog.printStackTrace(getTag(), e);
			dealWithNetworkTimeoutOrDisconnect(getWebServiceMode());
			
		} catch (Exception e) {
			AndroidLog.printStackTrace(getTag(), e);
		}
		
		return null;
	}

	@Override
	protected int getWebServiceMode() {
		return OFFLINE_MODE_WEBSERVICE;
	}

}
