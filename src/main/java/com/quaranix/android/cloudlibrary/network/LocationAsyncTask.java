/*
 * Obtains an authorization token from Authorization.getToken, then requests the list of states
 * with it. It returns the response when checkResponse accepts it. A null token shows an error
 * dialog whose action exits the application, and the task returns null. Exceptions are logged and
 * give null, and an IOException also runs the timeout or disconnect handling.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.ui.views.MMMAlertDialog;
import com.utility.android.base.datacontract.response.GetLocationsResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * <code>LocationAsyncTask</code>. Asynchronous task that
 * makes a network call to the getStates method of the
 * web service.
 *
 */
public class LocationAsyncTask extends WebResponseAsyncTask<GetLocationsResponse>{

	private String location;
	
	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param location The search string that finds matching locations.
	 */
	public LocationAsyncTask(Context context, String location) {
		super(context);
		this.location = location;
	}

	@Override
	protected String getTag(){
		return "LocationAsyncTask";
	}
	
	@Override
	protected GetLocationsResponse doInBackground() {
		
		try{
			// The stored location string is the argument passed to the token lookup.
			String token = Authorization.getToken(location);
			
			if(token != null){
				GetLocationsResponse result = CloudApi.getStates(token);

				// A rejected response returns null with no dialog; the dialog is shown only when
				// the token is missing.
				if(checkResponse(result, true)){
					return result;
				}
			}
			else{
				MMMAlertDialog.displayErrorMessage(_context, 
						"Network Error", 
						"The application has experienced a web service error, click the button to exit", 
						MMMAlertDialog.EXIT_APPLICATION_ACTION);
				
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
		return QUIT_APP_MODE_WEB_WEBSERVICE;
	}

}
