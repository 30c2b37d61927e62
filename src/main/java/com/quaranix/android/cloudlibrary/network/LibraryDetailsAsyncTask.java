/*
 * Loads one library's details with the anonymous token, not the user token. It copies the
 * library's URLs, logo flag, support email, city, name, full record and Twitter feed id into
 * Prefs. The result is the record's isPatronPin value. Null means no record came back or an
 * exception occurred, and an IOException also runs the disconnect handling.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetLibraryByIdResponse;
import com.utility.android.base.datacontract.response.GetLibraryByResponseResult;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * <code>LibraryDetailsAsyncTask</code>. Asynchronous task that
 * makes a network call to the getLibraryById method of the
 * web service.
 *
 */
public class LibraryDetailsAsyncTask extends WebResponseAsyncTask<Boolean> {
	
	private String libraryId;
	
	/**
	 * Constructor.
	 * 
	 * @param context The Android Context.
	 * @param libraryId The web service id of the library to be fetched.
	 */
	public LibraryDetailsAsyncTask(Context context, String libraryId) {
		super(context);
		this.libraryId = libraryId;
	}


	@Override
	protected String getTag(){
		return "LoginAsyncTask";
	}

	@Override
	protected Boolean doInBackground() {

		try {
			// No checkResponse call is made here; the result object is read directly.
			GetLibraryByIdResponse response = CloudApi.getLibraryById(Globals.getInstance().getAnonymousToken(), libraryId);


			GetLibraryByResponseResult libResponse = response.getResult();

			if (libResponse != null) {
				Prefs.setLibraryUrl(libResponse.getUrl());
				Prefs.setLibrarySupportUrl(libResponse.getSupportUrl());
				Prefs.setHasLibraryLogo(libResponse.isHasImage());
				Prefs.setLibrarySupportEmail(libResponse.getSupportEmail());
				Prefs.setLibraryCity(libResponse.getAddress().getCity());
				Prefs.setLibraryName(libResponse.getName());
				// The whole result object is stored as well as the separate fields set around it.
				Prefs.setLibraryInformation(libResponse); 
				Prefs.setLibraryTwitterFeedId(libResponse.getTwitterFeedID());
				
				// The Boolean is read only after all the Prefs writes. A true or false return
				// therefore means the preferences were updated.
				return libResponse.isPatronPin();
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
