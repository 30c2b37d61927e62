package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.util.BookMaintenance;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.AuthenticatePatronResponse;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.ConnectionManager;

/**
 * Static helper that handles the initial network calls
 * to the web service.
 *
 */
public class DataFetcher {
    private static final String TAG = "DataFetcher";

    /**
     * Obtains a token, starts the user data task and refreshes the
     * shelf titles, reading list and holds list.
     * 
     * @throws Exception
     */
    public static void populateServiceData() throws Exception {
    	
    	//set the current connection mode to online if a token can be obtained
        AndroidLog.i(TAG, "Populating service data");	
        if(attemptToken()){
        	ConnectionManager.getInstance().setAppOnlineMode();
        }
            
        fetchUserData();

        prePopulateShelveTitles();
        
        BookMaintenance.updateReadingList();
        BookMaintenance.updateHoldsList();
    }

    private static void fetchUserData() {
        final Context context = UtilityApplication.getAppContext();
        final UserAsyncTask userTask = new UserAsyncTask(context);
        userTask.start();
    }

    /**
     * Fetch a token for the user to work in the application and store it in the globals.
     * @return true if a non-empty token was retrieved.
     * @throws Exception
     */
    public static boolean attemptToken() throws Exception {
        final String libraryThirdLevelId = Prefs.getLibraryId();
        final String libraryCard = Prefs.getUserLibraryCard();
        final String libraryHash = Prefs.getUserLibraryHash();
        final String nature = Prefs.getLibraryNature();
        
        AuthenticatePatronResponse authenticateResponse = CloudApi.authenticatePatron(libraryThirdLevelId, libraryCard, libraryHash, nature, true);
		
		boolean validToken = false;
		if (authenticateResponse != null && authenticateResponse.getError() == null
				&& authenticateResponse.getResult() != null
				&& authenticateResponse.getResult().getToken() != null
				&& !authenticateResponse.getResult().getToken().isEmpty()) {
			Globals.getInstance().setToken(authenticateResponse.getResult().getToken());
			validToken = true;
		}
		return validToken;
    }
    
    /**
     * Requests the active content presentations of the library
     * when a token is available.
     */
    public static void prePopulateShelveTitles() throws Exception {

        final String token = Globals.getInstance().getToken();
        final String libraryId = Prefs.getLibraryId();
        
        if(token != null){
	        CloudApi.getActiveContentPresentations(token, libraryId, true);
        }
    }
}
