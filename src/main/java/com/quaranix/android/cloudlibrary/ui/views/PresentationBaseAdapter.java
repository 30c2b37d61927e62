/*
 * Base adapter for a paginated list in which each row is one presentation. It inflates the row
 * layout and caches the row's child views in a PresentationViewHolder stored as the view's tag,
 * then fills each row's title and show-all button per item. Subclasses fill the row's documents
 * and wire expand behavior through three abstract hooks, and the expand hook is called only when
 * isExpandable is set. The isExpandable flag is also written to, and read back from, a saved-state
 * Bundle under the caller's key.
 */
package com.quaranix.android.cloudlibrary.ui.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.cloudlibrary.ui.actions.PresentationViewHolder;
import com.quaranix.android.cloudlibrary.ui.documents.BaseDocumentFragment;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedAdapter;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;
import com.utility.android.base.datacontract.shared.IPresentation;
import com.zalneto.android.kindle.R;

/**
 * Adaptor - Glue between data source and layout
 */
public abstract class PresentationBaseAdapter
extends SortQuickActionIPaginatedDataSource {

    protected transient BaseDocumentFragment.DocumentImageItemClickListener bookSelectOnClickListener;
    protected static final int NUMBER_OF_PAGES = 1;
    /**
     * Page size handed to the superclass constructor; the documents inside a row use 10 in
     * PresentationBaseDocumentsAdapter.
     */
    protected static final int PAGE_SIZE = 200;
    protected boolean isExpandable = false;

    public PresentationBaseAdapter(Context context, boolean isExpandable) {
        super(context, PAGE_SIZE);
        this.isExpandable = isExpandable;
    }

    @Override
    public void saveState(String key, Bundle b) {
        super.saveState(key, b);
        // Reuses any bundle already stored under key, such as one the superclass call may have
        // written, so adding the flag keeps those entries; a new bundle is made only when none
        // exists.
        Bundle state = b.getBundle(key);
        if(state == null) {
            state = new Bundle();
        }

        state.putBoolean("isExpandable", this.isExpandable);

        b.putBundle(key, state);
    }

    @Override
    public void restoreState(String key, Bundle b) {
        super.restoreState(key, b);
        Bundle state = b.getBundle(key);
        // With no saved bundle the flag keeps the value given to the constructor; with a bundle
        // that lacks the entry, getBoolean yields false.
        if(state != null) {
            this.isExpandable = state.getBoolean("isExpandable");
        }
    }

    @Override
    public View getLoading(ViewGroup parent) {
        View loading = getLayoutInflater().inflate(R.layout.list_pagination_load, parent, false);
        return loading;
    }

    @Override
    public View getSelect(ViewGroup parent) {
        View loading = getLayoutInflater().inflate(R.layout.list_pagination_select, parent, false);
        return loading;
    }

    @Override
    public View getView(ViewGroup parent) {
        View v = getLayoutInflater().inflate(R.layout.presentation_row, parent, false);
        return v;
    }

    @Override
    public void initializeView(View view) {
        // A holder is built once per inflated row and kept as the view's tag, so setValues can
        // reach child views without repeating findViewById.
        PresentationViewHolder holder = new PresentationViewHolder();
        holder.presentationRowTV = (TextView) view.findViewById(R.id.presentation_row_title_tv);

        holder.presentationLV = (com.quaranix.android.cloudlibrary.ui.views.TwoWayGridViewPaginated) view.findViewById(R.id.presentation_row_twowaygridview);
        holder.presentationShowAllB = (ImageButton) view.findViewById(R.id.presentation_row_listview_button);
        holder.presentationFavoriteButton = (ImageButton) view.findViewById(R.id.presentation_row_favorite_button);
        holder.presentationMoreButton = (ImageButton) view.findViewById(R.id.presentation_row_more_button);
        holder.categoryActionLayout = (LinearLayout) view.findViewById(R.id.presentation_category_action_layout);

        holder.outerLayout = (RelativeLayout) view.findViewById(R.id.presentation_outer_layout);
        holder.presentationWrapper = (LinearLayout) view.findViewById(R.id.presentation_wrapper);
        holder.presentationControlRow = (RelativeLayout) view.findViewById(R.id.presentation_control_row_rl);
        holder.presentationBookRow = (LinearLayout) view.findViewById(R.id.presentation_book_row_ll);

        view.setTag(holder);
    }

    @Override
    public void setValues(IPaginatedBusinessObject i, View view, int pos) {
        // Relies on initializeView having already set the holder tag on this view; the item must
        // also be an IPresentation, or the cast throws.
        PresentationViewHolder holder = (PresentationViewHolder) view.getTag();
        IPresentation presentation = (IPresentation) i;
        String pid = presentation.getPresentationID();

        holder.presentationRowTV.setText(presentation.getDisplayName());
        // The presentation ID is stored on the title view's tag, and on the show-all button under
        // resource-ID keys together with the display name, so the listeners attached here receive
        // views that carry the row's identity.
        holder.presentationRowTV.setTag(pid);
        holder.presentationRowTV.setOnClickListener(titleFilterTVOnClickListener);

        holder.presentationShowAllB.setOnClickListener(getOnClickListener());
        holder.presentationShowAllB.setTag(R.string.static_presentation_id, pid);
        holder.presentationShowAllB.setTag(R.string.static_title, presentation.getDisplayName());

        setUpDocuments(holder, presentation, pos, -1);

        // Expand handling is wired only when the adapter was constructed or restored as
        // expandable.
        if(isExpandable) {
            setUpExpandableOnClick(holder, pos);
        }
    }

    @Override
    public IPaginatedAdapter getHashMapAdapter(String pageKey) {
        // Looks up pageKey in the inherited presentationHashMap; no adapter is created here.
        return presentationHashMap.get(pageKey);
    }

    @Override
    public boolean hasMultipleDocumentRows() {
        // Each row holds its own document list, unlike PresentationBaseDocumentsAdapter, which
        // returns false.
        return true;
    }

    /**
     * Listener attached to every row's show-all button in setValues.
     */
    protected abstract View.OnClickListener getOnClickListener();

    /**
     * Called from setValues with the row position, only when isExpandable is true.
     */
    protected abstract void setUpExpandableOnClick(PresentationViewHolder holder, int position);

    /**
     * Sets up the presentation list
     */
    protected abstract void setUpDocuments(PresentationViewHolder holder,
            IPresentation presentation, int position, int documentRow);
}
