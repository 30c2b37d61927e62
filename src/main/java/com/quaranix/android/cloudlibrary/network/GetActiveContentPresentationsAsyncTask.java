/*
 * Requests the library's active content presentations, using the token from Globals and the
 * library id from Prefs. It returns the response only when checkResponse accepts it, and null
 * otherwise. Exceptions are logged. An IOException also runs the timeout or disconnect handling
 * with the mode from getWebServiceMode.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.ExclusiveWebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetActiveContentPresentationResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * <code>GetActiveContentPresentationsAsyncTask</code>. Asynchronous task that
 * makes a network call to the GetActiveContentPresentations method of the
 * web service.
 *
 */
public class GetActiveContentPresentationsAsyncTask extends ExclusiveWebResponseAsyncTask<GetActiveContentPresentationResponse>{

	/**
	 * Constructor.
	 * 
	 * @param context The Android Context.
	 */
	public GetActiveContentPresentationsAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String getTag(){
		return "GetActiveContentPresentationsAsyncTask";
	}


	@Override
	protected GetActiveContentPresentationResponse doInBackground() {
		
	
		GetActiveContentPresentationResponse result;

		try {
			// The final argument is false here, while DataFetcher.prePopulateShelveTitles makes
			// the same call with true.
			result = CloudApi.getActiveContentPresentations(Globals.getInstance().getToken(), Prefs.getLibraryId(), false);

			// A rejected response falls through to the null return at the end of the method.
			if(checkResponse(result, false))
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
		return OFFLINE_MODE_WEBSERVICE;
	}

}
