/*
 * Borrows a document through the cloud API. When checkResponse accepts the loan, the task clears
 * the presentation cache, refreshes the reading list synchronously, downloads the ACSM file for
 * the loaned document and starts a SyncEngine thread for it. The loan response is returned even
 * when it fails the check; null comes only from an exception.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.network.sync.threads.SyncEngine;
import com.quaranix.android.cloudlibrary.util.BookMaintenance;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.cache.CacheManager;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.LoanDocumentResponse;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.APIRequest;

import java.io.IOException;

@SuppressWarnings("nls")
public class CheckoutAsyncTask extends WebResponseAsyncTask<LoanDocumentResponse>
{
    private String documentId;

    public CheckoutAsyncTask(final Context context, final String value)
    {
        super(context);
        this.documentId = value;
    }

    @Override
    protected String getTag()
    {
        return "CheckoutAsyncTask";
    }

    @Override
    protected LoanDocumentResponse doInBackground()
    {
        LoanDocumentResponse webResponse = null;
        try
        {
            final String token = Globals.getInstance().getToken();
            webResponse = CloudApi.loanDocument(token, documentId);
            // The reading list is refreshed synchronously, so it is current by the time
            // doInBackground returns; only the sync work keeps running on its own thread.
            if (checkResponse(webResponse, true))
            {
                CacheManager.clearCache("PRESENTATION_CACHE");
                BookMaintenance.updateReadingListSync();
                if (webResponse.getResult() != null
                    && webResponse.getResult().getDocument() != null)
                {
                    // Shadows the field, so the ACSM lookup and download use the ID of the loaned
                    // document in the response. That ID may differ from the one the task was built
                    // with.
                    String documentId = webResponse.getResult().getDocument().getDocumentID();
                    
                    //Also at this point should get the ACSM / DRM information
                    String acsmName = Prefs.getACSMPath(documentId);
                    // The ACSM path is looked up in Prefs by that ID before downloading to it.
                    APIRequest.downloadAcsm(documentId, acsmName);
                    
                    //Should also sync this data to the server
                    new SyncEngine(webResponse.getResult().getDocument()).start();
                }
            }
            return webResponse;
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
        return OFFLINE_MODE_WEBSERVICE;
    }
}
