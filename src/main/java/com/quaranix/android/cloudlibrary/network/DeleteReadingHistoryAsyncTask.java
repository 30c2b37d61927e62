/*
 * Asks the web service to delete the user's loan history, using the token held in Globals, and
 * returns the raw response. Any exception is logged and gives null. An IOException also runs the
 * timeout or disconnect handling with the mode from getWebServiceMode.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GenericResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * <code>DeleteReadingHistoryAsyncTask</code>. Asynchronous task that
 * makes a network call to the deleteLoanHistory method of the
 * web service.
 *
 */
public class DeleteReadingHistoryAsyncTask extends WebResponseAsyncTask<GenericResponse> {

	/**
	 * Constructor.
	 * 
	 * @param context The Android Context.
	 */
	public DeleteReadingHistoryAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String getTag() {
		return "DeleteReadingHistory";
	}

	@Override
	protected GenericResponse doInBackground() {
		try {
			// The response is returned as is, with no checkResponse call, so any error it carries
			// reaches the caller unchanged.
			return CloudApi.deleteLoanHistory(Globals.getInstance().getToken());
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
