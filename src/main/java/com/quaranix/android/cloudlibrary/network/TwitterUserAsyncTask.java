/*
 * Looks up the user profile for the library's feed ID in the background, fetching a bearer token
 * first if none is stored. A first attempt that throws, returns nothing or has no result leads to
 * one token refresh and one retry. It returns the result, or null when library information is
 * missing or neither attempt produced a result.
 */
package com.quaranix.android.cloudlibrary.network;

import com.quaranix.android.cloudlibrary.network.abstraction.BaseTwitterAsyncTask;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.datacontract.response.GetTwitterUserResponse;
import com.utility.android.base.datacontract.shared.twitter.TwitterUser;
import com.utility.android.base.logging.AndroidLog;

public class TwitterUserAsyncTask extends BaseTwitterAsyncTask<com.utility.android.base.datacontract.shared.twitter.TwitterUser> {

    public static final String TAG = "TwitterUserAsyncTask";

    @Override
    protected TwitterUser doInBackground(Void... params) {
        // The token is fetched before the library check below, so it is fetched even when the
        // method then returns null.
        if (Prefs.getTwitterBearerToken() == null) {
            updateTwitterBearerToken();
        }
        if (Prefs.getLibraryInformation() == null) {
            return null;
        }
        String twitterId = Prefs.getLibraryInformation().getTwitterFeedID();
        GetTwitterUserResponse response = null;
        try {
            response = WebService.getTwitterUser(twitterId);
        } catch (Exception e) {
            AndroidLog.printStackTrace(TAG, e);
        }
        // Any kind of failure triggers the refresh here, not only a 401 error code.
        if (response == null || response.getResult() == null) {
            updateTwitterBearerToken();
            try {
                response = WebService.getTwitterUser(twitterId);
            } catch (Exception e) {
                AndroidLog.printStackTrace(TAG, e);
            }
        }
        // If the retry throws, response keeps the first attempt's value, whose result is null or
        // which is itself null.
        return response == null ? null : response.getResult();
    }

}
