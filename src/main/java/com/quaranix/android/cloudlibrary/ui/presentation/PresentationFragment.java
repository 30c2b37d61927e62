/*
 * Shows the featured presentations list. It inflates the layout, wraps a PresentationAdapter in an
 * IPaginatedAdapter, and either restores the saved list or starts a fresh load from page 0. List
 * state is saved under LIST_KEY and read back from there on the next creation. The same adapter
 * also serves the base class as its sortable data source.
 */
package com.quaranix.android.cloudlibrary.ui.presentation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.adapter.CategoryNameAdapter;
import com.quaranix.android.cloudlibrary.ui.views.FilterableBaseChildDocument;
import com.quaranix.android.cloudlibrary.ui.views.SortedIPaginatedDataSource;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedAdapter;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedDataSource;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedListView;
import com.utility.android.base.logging.AndroidLog;
import com.zalneto.android.kindle.R;

public class PresentationFragment extends FilterableBaseChildDocument {
    public static final String LIST_KEY = "PRESENTATION_LIST_KEY";
    public static final String TAG = "PresentationFragment";

    private PresentationAdapter presenationDocumentAdapter;
    private IPaginatedListView presentationLV;
    private IPaginatedAdapter ipa;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.presentation_view, container, false);
        presentationLV = (IPaginatedListView) v.findViewById(R.id.presentation_lv);
        setUpListView(savedInstanceState, inflater);

        return v;
    }

    private void setUpListView(Bundle savedInstanceState, LayoutInflater inflater) {
        // Item clicks inside each row go to the parent fragment's document click listener, so
        // getParent must return the host by the time the view is created.
        presenationDocumentAdapter = new PresentationAdapter(getActivity(), getParent().getDocumentImageItemClickListener());
        ipa = new IPaginatedAdapter(presenationDocumentAdapter);

        // Without saved state, the adapter is attached first and then loads page 0. With saved
        // state, the state is restored before attaching, so the list is filled from the bundle
        // with no network call.
        if (!IPaginatedDataSource.hasRestorableState(LIST_KEY, savedInstanceState)) {
            presentationLV.setAdapter(ipa);
            presenationDocumentAdapter.makeCall(0, _iPageComplete);
            AndroidLog.d(TAG, "No state!");
        } else {
            presenationDocumentAdapter.restoreState(LIST_KEY, savedInstanceState);
            presentationLV.setAdapter(ipa);
            AndroidLog.d(TAG, "Restoring state!");
        }
    }

    /**
     * Save the new state of the list so on re-entry things haven't changed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter is null if onCreateView never ran, and then nothing is saved.
        if (presenationDocumentAdapter != null)
            presenationDocumentAdapter.saveState(LIST_KEY, outState);
    }

    @Override
    protected SortedIPaginatedDataSource getSortableDocumentDataSource() {
        return presenationDocumentAdapter;
    }

    @Override
    protected void INotifyDataSetChanged() {
        ipa.notifyDataSetChanged();

    }

    @Override
    protected CategoryNameAdapter getCatsTopList() {
        return null;
    }
}
