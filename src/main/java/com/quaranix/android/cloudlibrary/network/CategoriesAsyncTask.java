/*
 * Runs the category-roots call and, when enabled, the featured-categories call at once on a
 * short-lived thread pool, then merges them. The roots response is the result; featured categories
 * are de-duplicated by ID and attached to it only if their response carries no error. A failed or
 * interrupted wait returns null, as does a roots response that fails checkResponse.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetCatalogContentCategoryRootsBySearchSourceResponse;
import com.utility.android.base.datacontract.response.GetFeaturedCategoriesResponse;
import com.utility.android.base.datacontract.shared.ContentCategory;
import com.utility.android.base.datacontract.shared.ReaktorError;
import com.utility.android.base.logging.AndroidLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Gets the content category roots and, optionally, the featured categories in parallel.
 * 
 */
@SuppressWarnings("nls")
public class CategoriesAsyncTask extends WebResponseAsyncTask<GetCatalogContentCategoryRootsBySearchSourceResponse>
{
    private static final String TAG = "CategoriesAsyncTask";
    /**
     * Read at the start of doInBackground to size the pool and to decide whether the featured call
     * is made, so it must be set before the task runs.
     */
    public boolean shouldGetFeaturedCategories = true;

    public CategoriesAsyncTask(Context context)
    {
        super(context);
    }

    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    protected GetCatalogContentCategoryRootsBySearchSourceResponse doInBackground()
    {
        // One thread per call, so with featured categories both requests run in parallel: 2
        // threads for two callables, or 1 when only the roots are fetched.
        ExecutorService threadPool = Executors.newFixedThreadPool(shouldGetFeaturedCategories ? 2 : 1);

        Callable<GetCatalogContentCategoryRootsBySearchSourceResponse> getContentCategoryRoots = new Callable<GetCatalogContentCategoryRootsBySearchSourceResponse>()
        {
            @Override
            public GetCatalogContentCategoryRootsBySearchSourceResponse call() throws Exception
            {
                return CloudApi.getCategoryRootsBySearchSource(Globals.getInstance().getToken());
            }
        };

        Callable<GetFeaturedCategoriesResponse> getFeaturedCategories = null;
        if (shouldGetFeaturedCategories)
        {
            getFeaturedCategories = new Callable<GetFeaturedCategoriesResponse>()
            {
                @Override
                public GetFeaturedCategoriesResponse call() throws Exception
                {
                    return CloudApi.getFeaturedCategories(Globals.getInstance().getToken());
                }
            };
        }

        // Both submits happen before either get, which is what lets the two requests overlap.
        Future<GetCatalogContentCategoryRootsBySearchSourceResponse> categoriesFuture = threadPool
            .submit(getContentCategoryRoots);

        Future<GetFeaturedCategoriesResponse> featuredCategoriesFuture = null;
        if (getFeaturedCategories != null)
        {
            featuredCategoriesFuture = threadPool.submit(getFeaturedCategories);
        }

        try
        {
            // Blocks until the roots call finishes; an exception thrown inside a callable arrives
            // here wrapped in ExecutionException. The featured wait comes after it, so a failure
            // in either one drops both results.
            GetCatalogContentCategoryRootsBySearchSourceResponse categoriesResponse = categoriesFuture.get();
            GetFeaturedCategoriesResponse featuredCategoriesResponse = null;
            if (featuredCategoriesFuture != null)
            {
                featuredCategoriesResponse = featuredCategoriesFuture.get();
            }

            // A roots response rejected by checkResponse falls through to the null return, even
            // when the featured categories loaded.
            if (checkResponse(categoriesResponse, true))
            {
                if (featuredCategoriesResponse != null)
                {
                    if (featuredCategoriesResponse.getError() == null)
                    {
                        // The de-duplicated list replaces the original before the featured
                        // response is attached to the roots response.
                        featuredCategoriesResponse.setResult(ensureNoDuplicates(featuredCategoriesResponse.getResult()));
                        categoriesResponse.setFeaturedResult(featuredCategoriesResponse);
                    }
                    else
                    {
                        // A failure of the featured categories only gets logged; the category roots are still returned.
                        ReaktorError error = featuredCategoriesResponse.getError();
                        String message =  "Error getting featured categories: " + error.getMsg() + " (" + error.getReaktorErrorCode() + ")";
                        AndroidLog.w(getTag(), message);

                    }
                }
                
                return categoriesResponse;
            }
        }
        catch (InterruptedException e)
        {
            AndroidLog.printStackTrace(getTag(), e);
            dealWithNetworkTimeoutOrDisconnect(getWebServiceMode());
        }
        catch (ExecutionException e)
        {
            AndroidLog.printStackTrace(getTag(), e);
            dealWithNetworkTimeoutOrDisconnect(getWebServiceMode());
        }
        finally
        {
            // Runs on every path, including the early return, so the pool's threads are released;
            // shutdown lets tasks that are already running finish.
            threadPool.shutdown();
        }

        return null;
    }

    // Keeps the first category for each ID and drops later repeats
    private List<ContentCategory> ensureNoDuplicates(List<ContentCategory> resultsFeatured)
    {
        List<String> ids = new ArrayList<String>();
        List<ContentCategory> newList = new ArrayList<ContentCategory>();
        // Example: IDs A, B, A, C give A, B, C, with one warning logged for the second A. The
        // order of first appearance is kept.
        for (ContentCategory cat : resultsFeatured)
        {
            if(!ids.contains(cat.getID()))
            {
                ids.add(cat.getID());
                newList.add(cat);
            }
            else
            {
                AndroidLog.w(TAG, "Removing duplicate featured category: " + cat.getID());
            }
        }
        
        return newList;
    }

    @Override
    protected int getWebServiceMode()
    {
        return OFFLINE_MODE_WEBSERVICE;
    }
}
