/*
 * Lists the active content presentations as rows, each row holding its own paginated list of that
 * presentation's documents. makeCall fetches all presentations as a single page and keeps the
 * caller's completion callback. For each row, setUpDocuments either reuses an adapter cached by
 * presentation ID or builds a PresentationDocumentsAdapter, caches it and starts loading page 0.
 * When a pageable row's first page comes back empty, the row is dropped and the saved callback
 * runs again.
 */
package com.quaranix.android.cloudlibrary.ui.presentation;

import android.content.Context;
import android.view.View;

import com.quaranix.android.cloudlibrary.network.GetActiveContentPresentationsAsyncTask;
import com.quaranix.android.cloudlibrary.ui.actions.PresentationShowAllOnClickListener;
import com.quaranix.android.cloudlibrary.ui.actions.PresentationViewHolder;
import com.quaranix.android.cloudlibrary.ui.documents.BaseDocumentFragment;
import com.quaranix.android.cloudlibrary.ui.views.PresentationBaseAdapter;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedAdapter;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;
import com.utility.android.base.datacontract.response.GetActiveContentPresentationResponse;
import com.utility.android.base.datacontract.shared.IPresentation;
import com.utility.android.base.datacontract.shared.Presentation;

import java.io.Serializable;

public class PresentationAdapter extends PresentationBaseAdapter implements Serializable {
    private static final long serialVersionUID = -8134059924688265607L;

    /**
     * Callback from the latest makeCall. setUpDocuments uses it to report a dropped empty row, and
     * while it is null no row is dropped.
     */
    private IPageComplete parentOnPageComplete;

    private PresentationShowAllOnClickListener showAllOnClickListener = new PresentationShowAllOnClickListener();

    public PresentationAdapter(Context context,
            BaseDocumentFragment.DocumentImageItemClickListener bookSelectOnClickListener) {
        super(context, false);
        this.bookSelectOnClickListener = bookSelectOnClickListener;

        // presentations are never paged
        setNumOfPages(1);
    }

    @Override
    public void makeCall(int pageToLoad, final IPageComplete onPageComplete) {
        this.parentOnPageComplete = onPageComplete;
        setCurrentLoadingPage(pageToLoad);
        new GetActiveContentPresentationsAsyncTask(getContext()) {
            @Override
            public void onPostExecute(GetActiveContentPresentationResponse result) {
                super.onPostExecute(result);
                // A null or failed response adds no rows, yet parsing is still finished and the
                // callback still runs.
                if (result != null && result.getError() == null) {
                    for (Presentation p : result.getResult()) {
                        add(p);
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
    protected void setUpDocuments(final PresentationViewHolder vh, final IPresentation presentation, int pos,
            int childPos) {

        // Adapters are cached by presentation ID, so a row shown again for the same presentation
        // reuses the adapter and its loaded pages rather than requesting them again.
        if (presentationHashMap.containsKey(presentation.getPresentationID())) {
            vh.presentationLV.setAdapter(presentationHashMap.get(presentation.getPresentationID()));
        } else {
            // A presentation with no entry in sorts gets a null sort order.
            String sortOrder = sorts.get(presentation.getPresentationID());
            PresentationDocumentsAdapter pd = new PresentationDocumentsAdapter(getContext(),
                    presentation.getPresentationID(), sortOrder);
            pd.addTemporaryLoadingObject();
            final IPaginatedAdapter ipa = new IPaginatedAdapter(pd);
            presentationHashMap.put(presentation.getPresentationID(), ipa);

            vh.presentationLV.setAdapter(ipa);
            pd.makeCall(0, new IPageComplete() {
                @Override
                public void onWebServiceComplete() {
                    // If there are no results and this was a pagable object, remove it from the list
                    if (ipa.isEmpty() && presentation instanceof IPaginatedBusinessObject
                            && parentOnPageComplete != null) {
                        // Removal also needs the parent callback saved by makeCall.
                        // finishedParsing and that callback then rerun for the list with one row
                        // fewer.
                        getItems().remove(presentation);
                        finishedParsing();
                        parentOnPageComplete.onWebServiceComplete();
                    }
                    ipa.notifyDataSetChanged();
                }
            });
        }
        // Set on both paths, cached or new.
        vh.presentationLV.setOnItemClickListener(bookSelectOnClickListener);
    }

    @Override
    protected View.OnClickListener getOnClickListener() {
        return showAllOnClickListener;
    }

    @Override
    protected void setUpExpandableOnClick(PresentationViewHolder vh, final int pos) {
        // no expandable view on presentation
    }

    @Override
    public View getEmptyView() {
        return null;
    }

}
