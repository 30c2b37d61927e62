package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.ui.views.MMMAlertDialog;
import com.utility.android.base.datacontract.response.GetLibraryByBranchStateResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * <code>LibraryListAsyncTask</code>. Asynchronous task that
 * makes a network call to the getLibraryByBranchState method of the
 * web service.
 *
 */
public class LibraryListAsyncTask extends WebResponseAsyncTask<GetLibraryByBranchStateResponse> {
	
	private String nature;
	private String location;
	
	/**
	 * Constructor.
	 * 
	 * @param context The Android Context.
	 * @param nature The nature used to obtain the authorization token.
	 * @param location The search string by which to search for libraries.
	 */
	public LibraryListAsyncTask(Context context, String nature, String location) {
		super(context);
		this.nature = nature;
		this.location = location;
	}


	@Override
	protected String getTag(){
		return "LibraryListAsyncTask";
	}
	
	@Override
	protected GetLibraryByBranchStateResponse doInBackground() {
		
		
		try {
			GetLibraryByBranchStateResponse result = CloudApi.getLibraryByBranchState(Authorization.getToken(nature), location);

			if(checkResponse(result, true)){
				return result;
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
