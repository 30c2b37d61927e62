/*
 * Fetches the signed-in user with the session token from Globals. It then saves the user's email
 * and the vendor id from the user's settings through Prefs. An exception on the call triggers
 * offline-mode handling and returns null. An exception while reading or saving the fields, such as
 * a null result or settings, also returns null.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetUserResponse;
import com.utility.android.base.datacontract.shared.User;
import com.utility.android.base.logging.AndroidLog;

public class UserAsyncTask extends WebResponseAsyncTask<GetUserResponse> {

    public static final String TAG = "UserAsyncTask";

    public UserAsyncTask(Context context) {
        super(context);
    }

    protected int getWebServiceMode() {
        // On a network failure while the app is online, dealWithNetworkTimeoutOrDisconnect shows
        // the offline-mode alert.
        return OFFLINE_MODE_WEBSERVICE;
    }

    protected String getTag() {
        return TAG;
    }

    @Override
    protected GetUserResponse doInBackground() {
        GetUserResponse response = null;
        try {
            response = WebService.getUser(Globals.getInstance().getToken());
        } catch (Exception e) {
            AndroidLog.printStackTrace(getTag(), e);
            dealWithNetworkTimeoutOrDisconnect(getWebServiceMode());
            // Returning here skips the field saving, so response is never dereferenced after a
            // failed call.
            return null;
        }
        try {
            User user = response.getResult();
            Prefs.setUserEmailId(user.getEmail());
            Prefs.setUserActivationUUID(user.getSettings().getCom_bookpac_server_user_vendorid_user());
        } catch (Exception e) {
            AndroidLog.printStackTrace(getTag(), e);
            // The response is discarded so callers see the same null as for a failed call, even if
            // the email was already saved.
            response = null;
        }
        return response;
    }

}
