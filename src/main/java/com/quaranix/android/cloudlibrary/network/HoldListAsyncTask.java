/*
 * Fetches the documents the user has in the hold queue, saves the accepted response through
 * Prefs.setHeldDocuments, and returns it. A rejected response or an exception gives null and
 * leaves the saved hold list untouched. An IOException also runs the timeout or disconnect
 * handling.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetDocumentsInHoldQueueResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * <code>HoldListAsyncTask</code>. Asynchronous task that
 * makes a network call to the getDocumentsInHoldQueue method of the
 * web service.
 *
 */
public class HoldListAsyncTask extends WebResponseAsyncTask<GetDocumentsInHoldQueueResponse> {

	/**
	 * Constructor.
	 * 
	 * @param context The Android Context.
	 */
	public HoldListAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String getTag(){
		return "HoldListAsyncTask";
	}

	@Override
	protected GetDocumentsInHoldQueueResponse doInBackground() {
		GetDocumentsInHoldQueueResponse result;

		try {
			result = CloudApi.getDocumentsInHoldQueue(Globals.getInstance().getToken());

			if(checkResponse(result, true)){
				// The response is stored before it is returned, so readers of Prefs see the new
				// hold list even if the caller ignores the result.
				Prefs.setHeldDocuments(result);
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
		return DO_NOTHING_MODE_WEBSERVICE;
	}

}
