/*
 * Pages through all documents of one presentation ten at a time, using
 * ContentPresentationDocumentAsyncTask with the current filter and invert flag and adding results
 * as they arrive. The page count is derived from the expected result count. The empty view passed
 * in is what getEmptyView returns.
 */
package com.quaranix.android.cloudlibrary.ui.presentation;

import android.content.Context;
import android.view.View;

import com.quaranix.android.cloudlibrary.network.ContentPresentationDocumentAsyncTask;
import com.quaranix.android.cloudlibrary.ui.views.DocumentDataSource;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.utility.android.base.datacontract.response.GetContentPresentationDocumentsResponse;
import com.utility.android.base.datacontract.shared.Document;

public class PresentationShowAllAdapter extends DocumentDataSource {
    private static final int PAGE_SIZE = 10;

    private static final String TAG = "PresentationShowAllAdapter";

    private String presentationId;

    /**
     * Transient, so this view is left out when the adapter is serialized.
     */
    private final transient View emptyView;

    public PresentationShowAllAdapter(Context context, String presentationId, int resultCount, View emptyView) {
        super(context, PAGE_SIZE);
        this.presentationId = presentationId;

        // pages needed for the known result count,
        // or 1000 if the count is unknown
        int numberOfPages = 1000;
        if (resultCount > 0) {
            // Example: 25 results give ceil(25 / 10.0) = 3 pages. A count of 0 or below keeps the
            // 1000 default.
            numberOfPages = (int) Math.ceil(resultCount / (double) PAGE_SIZE);
        }

        setNumOfPages(numberOfPages);
        this.emptyView = emptyView;
    }

    public String getPresentationId() {
        return presentationId;
    }

    public void setPresentationId(String presentationId) {
        // A new ID affects only later makeCall requests; documents already added stay.
        this.presentationId = presentationId;
    }

    @Override
    public void makeCall(int pageToLoad, final IPageComplete onPageComplete) {
        setCurrentLoadingPage(pageToLoad);
        new ContentPresentationDocumentAsyncTask(getContext(), presentationId, pageToLoad * PAGE_SIZE, PAGE_SIZE,
                getFilter(), isInvert()) {
            @Override
            public void onPostExecute(GetContentPresentationDocumentsResponse result) {
                super.onPostExecute(result);
                // A null or failed response adds no documents but still finishes parsing and fires
                // the callback.
                if (result != null && result.getError() == null) {
                    for (Document d : result.getResult()) {
                        add(d);
                    }
                }
                finishedParsing();
                if (onPageComplete != null) {
                    onPageComplete.onWebServiceComplete();
                }
            }

        }.start();
    }

    @Override
    public View getEmptyView() {
        return emptyView;
    }

}
