/*
 * Adapter for the documents shown inside one presentation row, rendering each Document item as a
 * cover image with an audiobook overlay. The constructor builds the image display options once and
 * then applies the sort string as the superclass filter; setValues uses those options for every
 * cover load. Views are inflated and given a DocumentImageViewHolder tag in initializeView, then
 * filled per item in setValues, which depends on that tag.
 */
package com.quaranix.android.cloudlibrary.ui.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaranix.android.cloudlibrary.ui.actions.DocumentImageViewHolder;
import com.quaranix.android.cloudlibrary.util.AquaFadeInDisplayer;
import com.quaranix.android.cloudlibrary.util.ContentTypeHelper;
import com.quaranix.android.cloudlibrary.util.ImageHelper;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utility.android.base.datacontract.shared.Document;
import com.zalneto.android.kindle.R;

/**
 * Adaptor - Glue between data source and layout
 */
public abstract class PresentationBaseDocumentsAdapter
extends SortedIPaginatedDataSource {
    /*
     * Images
     */
    protected DisplayImageOptions displayOptions;
    /**
     * Ten documents per page, far smaller than the 200 presentations per page of the outer
     * PresentationBaseAdapter.
     */
    protected static final int PAGE_SIZE = 10;

    public PresentationBaseDocumentsAdapter(Context context, String sort) {
        super(context, PAGE_SIZE);
        // Built before any row is bound, because setValues passes displayOptions to every image
        // load.
        initDisplayOptions();
        super.setFilter(sort);
    }

    /**
     * Initializing the display options of the images.  For more information look at
     * Universal Image Loader library
     */
    private void initDisplayOptions() {
        // Waits 100 ms before each load and shows the aqua_trans drawable meanwhile. Results are
        // cached both on disk and in memory, and images fade in through AquaFadeInDisplayer with
        // 600 as its argument.
        displayOptions = new DisplayImageOptions.Builder()
        .delayBeforeLoading(100)
        .showImageOnLoading(R.drawable.aqua_trans)
        .cacheOnDisc(true)
        .cacheInMemory(true)
        .displayer(new AquaFadeInDisplayer(600))
        .build();
    }

    @Override
    public View getView(ViewGroup parent) {
        View v = getLayoutInflater().inflate(R.layout.presentation_book_view, parent, false);
        return v;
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
    public void initializeView(View v) {
        DocumentImageViewHolder holder = new DocumentImageViewHolder();
        holder.presentationBookRowImageView = (ImageView) v.findViewById(R.id.presentation_book_iv);
        holder.audiobookOverlay = (ImageView) v.findViewById(R.id.presentation_book_overlay);
        // Empty until setValues assigns the ID of the bound document.
        holder.documentId = "";
        v.setTag(holder);
    }

    @Override
    public void setValues(IPaginatedBusinessObject i, View v, int pos) {
        DocumentImageViewHolder holder = (DocumentImageViewHolder) v.getTag();

        // Populate holder
        Document curPictures = (Document) i;

        // The holder records which document the view now shows, and the loading listener receives
        // that same Document.
        holder.documentId = curPictures.getDocumentID();
        ImageLoader.getInstance().displayImage(ImageHelper.getDocumentLargeImageURL(curPictures.getDocumentID()),
                holder.presentationBookRowImageView, displayOptions, new MMMImageLoadingListener(curPictures));

        // Both branches set visibility, so a reused view never keeps the overlay state of the
        // document it showed before.
        if (ContentTypeHelper.isAudiobook(curPictures)) {
            holder.audiobookOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.audiobookOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean hasMultipleDocumentRows() {
        // Documents are leaf items with no nested rows.
        return false;
    }
}
