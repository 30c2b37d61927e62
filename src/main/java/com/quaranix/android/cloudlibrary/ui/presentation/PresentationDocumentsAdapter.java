/*
 * Loads one presentation's documents page by page on a background thread. It calls the cloud API
 * directly with the session token, library ID, presentation ID, current filter and invert flag.
 * Each returned document is added as it is read, then the page is finished and the callback runs
 * on the UI thread.
 */
package com.quaranix.android.cloudlibrary.ui.presentation;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.quaranix.android.cloudlibrary.network.CloudApi;
import com.quaranix.android.cloudlibrary.ui.views.PresentationBaseDocumentsAdapter;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetContentPresentationDocumentsResponse;
import com.utility.android.base.datacontract.shared.Document;
import com.utility.android.base.logging.AndroidLog;

import java.io.Serializable;
import java.util.List;

public class PresentationDocumentsAdapter extends PresentationBaseDocumentsAdapter implements Serializable {
    private static final long serialVersionUID = 6027875824143541997L;

    private static final String TAG = "PresentationDocumentsAdapter";

    /**
     * Fixed at construction and sent with every page request.
     */
    private String presentationId;

    public PresentationDocumentsAdapter(Context context, String presentationId, String sortOrder) {
        super(context, sortOrder);
        this.presentationId = presentationId;
        // Large page count so further pages keep being requested
        setNumOfPages(1000);
    }

    @Override
    public void makeCall(final int pageToLoad, final IPageComplete onPageComplete) {
        setCurrentLoadingPage(pageToLoad);

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // Pages start at 0, so with a page size of 10, page 2 starts at offset 20.
                    int offSet = pageToLoad * PAGE_SIZE;
                    String token = Globals.getInstance().getToken();
                    GetContentPresentationDocumentsResponse contentPresentationDocuments = CloudApi
                            .getContentPresentationDocuments(token, Prefs.getLibraryId(), presentationId, offSet,
                                    PAGE_SIZE, getFilter(), isInvert());
                    if (null != contentPresentationDocuments && null == contentPresentationDocuments.getError()) {
                        List<Document> books = contentPresentationDocuments.getResult();
                        // A null response or one with an error adds nothing. Any exception from
                        // the call is logged and the finally block still runs.
                        for (Document d : books) {
                            add(d);
                        }
                    }
                } catch (Exception e) {
                    AndroidLog.printStackTrace(TAG, e);
                } finally {
                    // Runs in finally so the callback fires even after an error, and the row is
                    // not left waiting. The page is shown and the callback runs on the UI thread;
                    // with no context both are skipped.
                    if (getContext() != null) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishedParsing();
                                onPageComplete.onWebServiceComplete();
                            }
                        });
                    }
                }
            }
        };
        // The loader thread runs one step below normal priority, so it yields to the UI thread
        // when both compete.
        t.setPriority(Thread.NORM_PRIORITY - 1);
        t.start();
    }

    @Override
    public View getEmptyView() {
        return null;
    }
}
