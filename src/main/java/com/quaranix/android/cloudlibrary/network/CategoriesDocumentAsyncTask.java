/*
 * Fetches documents through the cloud API using the stored token plus the category, sort key,
 * inverted-order flag, offset and count fixed at construction. The response is handed back only
 * when checkResponse accepts it; otherwise, or on any exception, the result is null.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetDocumentsInContentCategoryBySearchSourceResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * Returns a page of the documents in the specified content category.
 * 
 */
@SuppressWarnings("nls")
public class CategoriesDocumentAsyncTask
    extends
    WebResponseAsyncTask<GetDocumentsInContentCategoryBySearchSourceResponse>
{
    private String category;
    
    /**
     * Passed unchanged to the API as the paging arguments, together with count.
     */
    private int offset;
    
    private int count;
    private String sortBy;
    /**
     * Package-private, unlike the other fields, so code in the same package can read or change it
     * before the task runs.
     */
    boolean isInvert;
    
    public CategoriesDocumentAsyncTask(
        final Context context,
        final String value,
        String sortBy,
        boolean invert,
        int offset,
        int count)
    {
        super(context);
        this.category = value;
        this.offset = offset;
        this.count = count;
        this.sortBy = sortBy;
        this.isInvert = invert;
    }
    
    @Override
    protected String getTag()
    {
        return "SubCategoriesAsyncTask";
    }
    
    @Override
    protected GetDocumentsInContentCategoryBySearchSourceResponse doInBackground()
    {
        GetDocumentsInContentCategoryBySearchSourceResponse result = null;
        try
        {
            final String token = Globals.getInstance().getToken();
            // The true and empty-string arguments are the same for every request; only the
            // constructor's values vary between pages.
            result = CloudApi.getDocumentsInContentCategoryBySearchSource(
                token,
                category,
                true,
                "",
                sortBy,
                isInvert,
                offset,
                count);
            if (checkResponse(result, false))
            {
                return result;
            }
        }
        catch (final IOException e)
        {
            // Only an IOException triggers the network-timeout handling; other exceptions are
            // logged and also end in null.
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
