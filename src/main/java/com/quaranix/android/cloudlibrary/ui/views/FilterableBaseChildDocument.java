/*
 * Holds the refresh logic for a fragment with a document list and an optional category list. A
 * plain refresh asks both to reload and redraws when the web call completes, unless the fragment
 * is too busy for an update. refresh(Document) instead finds the matching entry in the loaded
 * items and swaps in the updated document without reloading. Subclasses supply the document data
 * source, the category adapter and the way the list is told to redraw.
 */
package com.quaranix.android.cloudlibrary.ui.views;

import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.adapter.CategoryNameAdapter;
import com.quaranix.android.cloudlibrary.ui.documents.BaseDocumentChildFragment;
import com.quaranix.android.cloudlibrary.util.FragmentHelper;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;
import com.utility.android.base.datacontract.shared.Document;
import com.utility.android.base.datacontract.shared.IDocumentContainer;
import com.utility.android.base.logging.AndroidLog;

/**
 * The base class for all fragments that can parse & display a book list with a hierarchal
 * filtering system
 */

public abstract class FilterableBaseChildDocument extends BaseDocumentChildFragment implements Refreshable {
    private static final String TAG = "FilterableBaseChildDocument";

    /**
     * Called after webservice completes
     */
    protected IPageComplete _iPageComplete = new IPageComplete() {

        @Override
        public void onWebServiceComplete() {
            if (!FragmentHelper.IsFragmentTooBusyForUpdate(FilterableBaseChildDocument.this)) {
                INotifyDataSetChanged();
            }
        }
    };

    @Override
    public void refresh() {
        refresh(false);
    }

    public void refresh(boolean forceRefresh) {
        // forceRefresh bypasses the busy check; the no-argument refresh passes false.
        if (forceRefresh || !FragmentHelper.IsFragmentTooBusyForUpdate(this)) {
            AndroidLog.d(TAG, "Refreshing without a document");
            if (getSortableDocumentDataSource() != null) {
                getSortableDocumentDataSource().notifyContentTypeChanged(_iPageComplete);
            }
            if (getCatsTopList() != null) {
                // Items are cleared before page 0 is requested, so the category list holds only
                // the fresh results.
                getCatsTopList().getItems().clear();
                getCatsTopList().makeCall(0, _iPageComplete);
            }
        }
    }

    @Override
    public void refresh(Document doc) {
        // doc must not be null, since its ID is read for logging and matching below.
        if (FragmentHelper.IsFragmentTooBusyForUpdate(this) || getSortableDocumentDataSource() == null) {
            return;
        }
        AndroidLog.d(TAG, "Refreshing with document: " + doc.getId());
        int indexToEdit = -1;
        IPaginatedBusinessObject itemToEdit = null;
        for (int i = 0; i < getSortableDocumentDataSource().getItems().size(); i++) {
            IPaginatedBusinessObject pbo = getSortableDocumentDataSource().getItems().get(i);
            Document document = null;
            IDocumentContainer documentContainer = null;
            // Items are either containers wrapping a document or bare documents; anything else is
            // skipped.
            if (pbo instanceof IDocumentContainer) {
                documentContainer = (IDocumentContainer) pbo;
                document = ((IDocumentContainer) pbo).getDocument();
            } else if (pbo instanceof Document) {
                document = (Document) pbo;
            } else {
                AndroidLog.i(TAG, "Skipping item as it is not a document or document container");
                continue;
            }
            if (document != null) {
                // Document IDs are matched ignoring case, and the loop stops at the first match.
                if (doc.getDocumentID().equalsIgnoreCase(document.getDocumentID())) {
                    indexToEdit = i;
                    // A container is updated in place and kept in the list. A bare document is
                    // replaced by the passed-in doc itself.
                    if (documentContainer != null) {
                        itemToEdit = pbo;
                        documentContainer.updateDocument(doc);
                    } else {
                        itemToEdit = doc;
                    }
                    break;
                }
            }
        }
        // The list is written and redrawn only when a match was found; with no match nothing
        // changes.
        if (indexToEdit >= 0 && itemToEdit != null) {
            getSortableDocumentDataSource().getItems().set(indexToEdit, itemToEdit);
            INotifyDataSetChanged();
        }
    }

    protected abstract void INotifyDataSetChanged();

    protected abstract SortedIPaginatedDataSource getSortableDocumentDataSource();

    protected abstract CategoryNameAdapter getCatsTopList();
}
