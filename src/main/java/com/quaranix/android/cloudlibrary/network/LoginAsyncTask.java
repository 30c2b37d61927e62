package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.datacontract.response.AuthenticatePatronResponse;
import com.utility.android.base.datacontract.response.AuthenticatePatronResult;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * <code>LoginAsyncTask</code>. Asynchronous task that
 * makes a network call to the authenticatePatron method of the
 * web service.
 *
 */
public class LoginAsyncTask extends WebResponseAsyncTask<AuthenticatePatronResult> {
	
	private String thirdLevelId;
	private String userName;
	private String password;
	private String userNature;
	
	/**
	 * Constructor.
	 * 
	 * @param context The Android Context.
	 * @param thirdLevelId The id of the branch or system to log into.
	 * @param userName The identifying user name/ library card number.
	 * @param password The password/ library pin.
	 * @param userNature The user nature.				
	 */
	public LoginAsyncTask(Context context, String thirdLevelId, String userName, String password, String userNature) {
		super(context);
		this.thirdLevelId = thirdLevelId;
		this.userName = userName;
		this.password = password;
		this.userNature = userNature;
	}

	@Override
	protected String getTag(){
		return "LoginAsyncTask";
	}
	
	@Override
	protected AuthenticatePatronResult doInBackground() {
			try {
				AuthenticatePatronResponse authenticateResponse = CloudApi.authenticatePatron(this.thirdLevelId, this.userName, this.password, this.userNature, true);
				AndroidLog.i(getTag(), "A token has been intialized");
				if(checkResponse(authenticateResponse, true)){
					if (authenticateResponse.getResult().getToken() != null) {
						Prefs.setLibraryId(thirdLevelId);
						Prefs.setUserLibraryCard(userName);
						Prefs.setUserLibraryHash(password);
						Prefs.setLibraryNature(userNature);
					}
					else{
						AndroidLog.e(getTag(), "Login token was null!");						
					}
				}
				
				return authenticateResponse.getResult();

			} catch (IOException e) {
				AndroidLog.printStackTrace(getTag(), e);
				dealWithNetworkTimeoutOrDisconnect(getWebServiceMode());

			} catch (Exception e) {
				AndroidLog.printStackTrace(getTag(), e);
			}

		return null;
	}

	@Override
	protected int getWebServiceMode(){
		return QUIT_APP_MODE_WEB_WEBSERVICE;
	}

}
