/*
 * Fetches the company record from the cloud API, with no token, and sorts its natures with
 * NatureComparator before returning it. A response rejected by checkResponse, or any exception,
 * gives null. On an IOException the network-timeout handling runs with
 * QUIT_APP_MODE_WEB_WEBSERVICE.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.util.share.NatureComparator;
import com.utility.android.base.datacontract.response.GetCompanyResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;
import java.util.Collections;

@SuppressWarnings("nls")
public class CompanyAsyncTask extends WebResponseAsyncTask<GetCompanyResponse>
{

    public CompanyAsyncTask(final Context context)
    {
        super(context);
    }

    @Override
    protected String getTag()
    {
        return "CompanyAsyncTask";
    }

    @Override
    protected GetCompanyResponse doInBackground()
    {
        GetCompanyResponse webResponse = null;
        try
        {
            webResponse = CloudApi.getCompany();
            if (checkResponse(webResponse, true))
            {
                // The sort reorders the list held inside the response, so callers see the sorted
                // order. It happens only for an accepted response.
                Collections.sort(webResponse.getCompany().getNatures(), new NatureComparator());

                return webResponse;
            }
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
        return null;
    }

    @Override
    protected int getWebServiceMode()
    {
        return QUIT_APP_MODE_WEB_WEBSERVICE;
    }
}
