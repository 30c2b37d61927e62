/*
 * Fetches the wish list with the session token. It returns the list only when checkResponse
 * accepts it; that check shows an error dialog or starts a re-login that reruns this task. An
 * IOException counts as a network failure and leads to offline-mode handling. Other exceptions are
 * only logged, and every failure returns null.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetWishListResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

public class WishListAsyncTask extends WebResponseAsyncTask<GetWishListResponse> {

    public WishListAsyncTask(Context context) {
        super(context);
    }

    protected String getTag() {
        // This tag labels the logs and keys the method trace started in onPreExecute and stopped
        // in onPostExecute.
        return "CreateWishListAsyncTask";
    }

    @Override
    protected GetWishListResponse doInBackground() {
        try {
            GetWishListResponse response = WebService.getWishListResult(Globals.getInstance().getToken());
            // Passing true lets checkResponse show an error dialog. A null response or one
            // carrying an error makes it return false, so null is returned.
            if (checkResponse(response, true)) {
                return response;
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
        return OFFLINE_MODE_WEBSERVICE;
    }
}
