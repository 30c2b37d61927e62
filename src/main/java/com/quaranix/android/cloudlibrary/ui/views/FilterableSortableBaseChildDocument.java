/*
 * Wires a document list view to its data source once the fragment's view exists. setUpListView
 * either starts a fresh load from page 0 or restores saved items under a per-list key. It then
 * registers the adapter wrapper in the data source's map and attaches an empty view.
 * onSaveInstanceState writes the items back under the same key. Subclasses supply the key, the
 * data sources and the empty view, and LV must be set by the time onViewCreated runs, because
 * setup reads it.
 */
package com.quaranix.android.cloudlibrary.ui.views;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.adapter.CategoryNameAdapter;
import com.quaranix.android.cloudlibrary.ui.documents.BaseDocumentFragment;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedAdapter;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedDataSource;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedListView;
import com.utility.android.base.logging.AndroidLog;

/**
 * A filterable sortable document base class fragment
 */

public abstract class FilterableSortableBaseChildDocument extends FilterableBaseChildDocument {

    private static final String TAG = FilterableSortableBaseChildDocument.class.getSimpleName();

    protected IPaginatedAdapter IPA;
    protected IPaginatedListView LV;

    protected String getListKey() {
        // Used as the save and restore key; a hash key "new" gives "LIST_KEYnew".
        return ("LIST_KEY" + getIPAHashKey());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpListView(savedInstanceState);
    }

    /**
     * Setup the list of documents for this activity
     *
     * @param savedInstanceState The previous state of the activity if it was killed
     */
    protected void setUpListView(Bundle savedInstanceState) {
        // Any extra ListView set-up
        initExtraListViewSetUp();
        // Setup the item click listener
        getListView().setOnItemClickListener(getDocumentItemClickListener());
        //Creates the adapter
        IPA = new IPaginatedAdapter(getAdapter());
        // With no saved state, a temporary loading row is added before the adapter is attached,
        // and then the first page is requested with the shared completion callback.
        if (!IPaginatedDataSource.hasRestorableState(getListKey(), savedInstanceState)) {
            getAdapter().addTemporaryLoadingObject();
            getListView().setAdapter(IPA);
            getAdapter().makeCall(0, _iPageComplete);
            AndroidLog.e(TAG, "No state!");
        } else {
            // State is restored before the adapter is attached, so the list first appears with the
            // restored items and no new request is made.
            getAdapter().restoreState(getListKey(), savedInstanceState);
            getListView().setAdapter(IPA);
        }
        getAdapter().addIPAToHash(getIPAHashKey(), IPA);
        //Set empty view
        if (getEmptyView() != null) {
            ((ViewGroup) LV.getParent()).removeView(getEmptyView());
            ((ViewGroup) LV.getParent()).addView(getEmptyView());
            // The empty view was removed from LV's parent just before being added, so it sits
            // there only once. The list shows it while the adapter has no items.
            LV.setEmptyView(getEmptyView());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving is skipped when no data source exists yet.
        if (getRawAdapter() != null) {
            getRawAdapter().saveState(getListKey(), outState);
        }
    }

    @Override
    protected SortedIPaginatedDataSource getSortableDocumentDataSource() {
        return getRawAdapter();
    }

    protected IPaginatedListView getListView() {
        return LV;
    }

    @Override
    protected void INotifyDataSetChanged() {
        IPA.notifyDataSetChanged();
    }

    @Override
    protected CategoryNameAdapter getCatsTopList() {
        // No category list here, so refresh skips the category reload.
        return null;
    }

    protected BaseDocumentFragment.DocumentItemClickListener getDocumentItemClickListener() {
        return getParent().getDocumentItemClickListener();
    }

    protected abstract String getIPAHashKey();

    protected abstract DocumentDataSource getAdapter();

    protected abstract DocumentDataSource getRawAdapter();

    protected abstract void initExtraListViewSetUp();

    protected abstract View getEmptyView();
}
