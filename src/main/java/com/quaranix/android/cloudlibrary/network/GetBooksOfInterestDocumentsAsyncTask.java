/*
 * Fetches the user's books-of-interest documents with the token from Globals. It returns the
 * response when checkResponse accepts it, or null after a rejection or an exception. Nothing is
 * stored locally, so the caller only receives the response object.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetBooksOfInterestDocumentsResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * <code>GetBooksOfInterestDocumentsAsyncTask</code>. Asynchronous task that
 * makes a network call to the getBooksOfInterestDocuments method of the
 * web service.
 *
 */
public class GetBooksOfInterestDocumentsAsyncTask extends WebResponseAsyncTask<GetBooksOfInterestDocumentsResponse> {

	/**
	 * Constructor.
	 * @param context The Android Context.
	 */
	public GetBooksOfInterestDocumentsAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String getTag(){
		return "GetBooksOfInterestDocumentsAsyncTask"; 
	}

	@Override
	protected GetBooksOfInterestDocumentsResponse doInBackground() {

		GetBooksOfInterestDocumentsResponse result;

		try {
			result = CloudApi.getBooksOfInterestDocuments(Globals.getInstance().getToken());

			// The check is called with true, unlike the false used by the presentation tasks. A
			// failed check leads to the null return below.
			if( checkResponse(result, true))
				return result;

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
		// This mode is the value dealWithNetworkTimeoutOrDisconnect receives after an IOException.
		return DO_NOTHING_MODE_WEBSERVICE;
	}
}
