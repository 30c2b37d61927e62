/*
 * Sends a list of document IDs to the cloud API as books of interest on a background thread. It
 * uses the token held in the shared Globals instance and hands back the server's generic response
 * without checking it.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GenericResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("nls")
public class AddFavoritesAsyncTask extends WebResponseAsyncTask<GenericResponse>
{
    private final List<String> documentIDs;

    public AddFavoritesAsyncTask(final Context context, final List<String> value)
    {
        super(context);
        documentIDs = value;
    }
    
    @Override
    protected String getTag()
    {
        return "AddFavoritesAsyncTask";
    }

    @Override
    protected GenericResponse doInBackground()
    {
        // Stays null when either catch runs, so a null result means the call threw. Only an
        // IOException also triggers the network-timeout handling with this task's mode.
        GenericResponse webResponse = null;
        try
        {
            webResponse = CloudApi.addBooksOfInterest(Globals.getInstance().getToken(), documentIDs);
        }
        catch (final IOException e)
        {
            AndroidLog.printStackTrace(getTag(), e);
            dealWithNetworkTimeoutOrDisconnect(getWebServiceMode());
        }
        catch (final Exception e)
        {
            AndroidLog.printStackTrace(getTag(), e);
        }
        return webResponse;
    }
    
    @Override
    protected int getWebServiceMode()
    {
        return DO_NOTHING_MODE_WEBSERVICE;
    }
}
