package com.quaranix.android.cloudlibrary.ui.search;

import android.content.Context;
import android.view.View;

import com.quaranix.android.cloudlibrary.network.CreateSearchAsyncTask;
import com.quaranix.android.cloudlibrary.network.SearchAsyncTask;
import com.quaranix.android.cloudlibrary.ui.views.DocumentDataSource;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.BlockingSearchResponse;
import com.utility.android.base.datacontract.response.BlockingSearchResult;
import com.utility.android.base.datacontract.response.BlockingSearchResultAdditional;
import com.utility.android.base.logging.AndroidLog;

/**
 * Pages search results in blocks of 10; page 0 comes from the results cached in Globals unless a
 * filter is pending.
 */
public class SearchAdapter extends DocumentDataSource
{
    private final transient View emptyView;
    private static final int SEARCH_PAGE_SIZE = 10;
    private static final String TAG = "SearchAdapter";
    private BlockingSearchResult results;

    public SearchAdapter(Context context, View emptyView) {
        super(context, SEARCH_PAGE_SIZE);
        // Takes the result set left in Globals by the search that opened this screen; it may be
        // null.
        results = (BlockingSearchResult) Globals.getInstance().getSearchResults();
        setNumberOfPages();
        this.emptyView = emptyView;
    }

    private void setNumberOfPages()
    {
        int tempNumOfPages = 0;

        if (results != null)
        {
            // Rounds up, so 25 available results give 3 pages; null results or 0 results give 0
            // pages.
            tempNumOfPages = (int) Math.ceil(results.getAvailableNumberOfResults() / (double) SEARCH_PAGE_SIZE);
        }

        setNumOfPages(tempNumOfPages);
    }

    /**
     * Handles the display of the ordered search results.
     * Code was broken out into 3 main if/else statements.
     * The first is to load all of the already have search results.
     * The second is to perform a new search based on either invert or filter or both.
     * The last statement uses the first result set to grab all of the other pages of search results.
     * Each statement notifies the page complete listener when done.
     *
     * @param pageToLoad     the page to load, starting at 0
     */
    @Override
    public void makeCall(final int pageToLoad, final IPageComplete onPageComplete) {
        AndroidLog.i(TAG, "Page To Load: " + pageToLoad);
        // Recorded before branching so every path reports against the requested page.
        setCurrentLoadingPage(pageToLoad);
        //if already did a search
        if (!isFilter && pageToLoad == 0)
        {
            // With no cached results this still finishes, leaving an empty list.
            if (results != null)
            {
                for (BlockingSearchResultAdditional bsra : results.getResults())
                {
                    add(bsra.getSearchResult());
                }
            }
            finishedParsing();
            onPageComplete.onWebServiceComplete();
        }
        //perform a new search if filter or invert
        else if (isFilter && pageToLoad == 0)
        {
            new CreateSearchAsyncTask(getContext(), Globals.getInstance().getSearchQuery(), getFilter(), isInvert())
            {
                @Override
                public void onPostExecute(BlockingSearchResponse result)
                {
                    super.onPostExecute(result);
                    if (result != null && result.getError() == null)
                    {
                        if (result.getResult().getTotalNumberOfResults() > 0)
                        {
                            // Cleared only when the filtered search finds something; otherwise the
                            // next page-0 load runs the filtered search again.
                            isFilter = false;
                            // Replaces the global set so later pages use this search's ID.
                            Globals.getInstance().setSearchResults(result.getResult());
                            results = result.getResult();
                            setNumberOfPages();
                            for (BlockingSearchResultAdditional bsra : results.getResults())
                            {
                                add(bsra.getSearchResult());
                            }
                        }
                    }
                    // Reached on error or zero results too, so the list never waits.
                    finishedParsing();
                    onPageComplete.onWebServiceComplete();
                }
            }.start();
        }
        else if (results != null)
        {
            // Later pages use the stored search ID at offset page times 10, so page 2 asks for
            // results 20 to 29.
            new SearchAsyncTask(getContext(), results.getSearchID(), pageToLoad * SEARCH_PAGE_SIZE, SEARCH_PAGE_SIZE)
            {
                @Override
                public void onPostExecute(BlockingSearchResponse result)
                {
                    super.onPostExecute(result);

                    if (result != null && result.getError() == null)
                    {
                        for (BlockingSearchResultAdditional bsra : result.getResult().getResults())
                        {
                            add(bsra.getSearchResult());
                        }
                    }
                    // Reached on error too, so the list leaves its loading state.
                    finishedParsing();
                    onPageComplete.onWebServiceComplete();
                }
            }.start();
        }
    }

    @Override
    public View getEmptyView()
    {
        return emptyView;
    }
}
