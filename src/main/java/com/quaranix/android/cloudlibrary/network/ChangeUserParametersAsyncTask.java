/*
 * Sends a new email address for the current user to the cloud API on a background thread and
 * returns the raw response without checking it.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.ChangeUserParametersResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

public class ChangeUserParametersAsyncTask extends WebResponseAsyncTask<ChangeUserParametersResponse> 
{
    private String email;
    
    /**
     * The email is stored as given and is sent with the token read from Globals when the task
     * runs, not when it is built.
     */
    public ChangeUserParametersAsyncTask(Context context, String email)
    {
        super(context);
        
        this.email = email;
    }
    
    @Override
    protected String getTag()
    {
        return "ChangeUserParametersAsyncTask";
    }
    
    @Override
    protected ChangeUserParametersResponse doInBackground()
    {
        // Null when the call throws. An IOException also goes to the network-timeout handling with
        // OFFLINE_MODE_WEBSERVICE, while other exceptions are only logged.
        ChangeUserParametersResponse webResponse = null;
        try
        {
            webResponse = CloudApi.changeUserParameters(Globals.getInstance().getToken(), email);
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
        return OFFLINE_MODE_WEBSERVICE;
    }
}
