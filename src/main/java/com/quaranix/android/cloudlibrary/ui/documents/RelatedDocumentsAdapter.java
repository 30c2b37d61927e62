/*
 * Feeds a paginated list with documents related to one presentation, fetched five at a time.
 * makeCall starts an async request for a page, adds each returned Document to the source and then
 * signals that the page is complete. Rows are built by getView, given a DocumentImageViewHolder in
 * initializeView and bound in setValues; click listeners later read the holder's documentId. Cover
 * images load through the shared ImageLoader with disk and memory caching and a fade-in.
 */
package com.quaranix.android.cloudlibrary.ui.documents;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaranix.android.cloudlibrary.network.RelatedDocumentAsyncTask;
import com.quaranix.android.cloudlibrary.ui.actions.DocumentImageViewHolder;
import com.quaranix.android.cloudlibrary.ui.views.MMMImageLoadingListener;
import com.quaranix.android.cloudlibrary.util.AquaFadeInDisplayer;
import com.quaranix.android.cloudlibrary.util.ContentTypeHelper;
import com.quaranix.android.cloudlibrary.util.ImageHelper;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedDataSource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utility.android.base.datacontract.response.GetDocumentsRelatedResponse;
import com.utility.android.base.datacontract.shared.Document;
import com.zalneto.android.kindle.R;

public class RelatedDocumentsAdapter extends IPaginatedDataSource{

    private DisplayImageOptions displayOptions;
    private String presentationId;
    //The page size for this page
    private static final int PAGE_SIZE = 5;
    
    public RelatedDocumentsAdapter(Context ctx, String presentationId, Integer pageSize) {
       
        // The base class gets PAGE_SIZE, the same count that makeCall requests per page.
        super(ctx, PAGE_SIZE);

        if(pageSize ==  null){
            pageSize = 5;
        }
        
        this.presentationId = presentationId;       
        // Shared by every row: a 100 ms delay before loading, a placeholder drawable while the
        // image loads, and a 600 ms fade-in when it arrives.
        displayOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(100)
                .showImageOnLoading(R.drawable.aqua_trans)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .displayer(new AquaFadeInDisplayer(600))
                .build();
    }

    @Override
    public void makeCall(int startIndex, final IPageComplete onPageComplete) {
        // startIndex is a page number that is multiplied by PAGE_SIZE to get the request offset:
        // page 0 asks for items from 0, and page 2 asks for items from 10, five each time.
        setCurrentLoadingPage(startIndex);
        new RelatedDocumentAsyncTask(getContext(), presentationId, startIndex * PAGE_SIZE, PAGE_SIZE){
            @Override
            public void onPostExecute(GetDocumentsRelatedResponse result){
                super.onPostExecute(result);
                // On a null result or an error nothing is added, and the page still completes.
                if(result!= null && result.getError()==null){
                    for(Document d: result.getResult()){
                        add(d);
                    }
                }
                // Both calls run on every outcome, so the caller hears that the page is done even
                // when no items were added.
                finishedParsing();
                onPageComplete.onWebServiceComplete();

            }
        }.start();       
    }

    @Override
    public View getView(ViewGroup parent) {
        View row = getLayoutInflater().inflate(R.layout.presentation_book_view, parent, false);  
        return row;
    }

    @Override
    public View getLoading(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.list_pagination_load, parent, false);
    }

    @Override
    public View getSelect(ViewGroup parent) {
        return null;
    }

    @Override
    public void initializeView(View row) {
        final DocumentImageViewHolder vh = new DocumentImageViewHolder();
        
        vh.presentationBookRowImageView =  (ImageView) row.findViewById(R.id.presentation_book_iv);
        vh.audiobookOverlay = (ImageView) row.findViewById(R.id.presentation_book_overlay);
        
        // Stays empty until setValues binds the row to a Document.
        vh.documentId = "";
        row.setTag(vh);
    }

    @Override
    public void setValues(IPaginatedBusinessObject iPaginatedBusinessObject, View row, int pos) {
        final DocumentImageViewHolder vh = (DocumentImageViewHolder) row.getTag();
        // The cast relies on makeCall adding only Document items.
        final Document curPictures = (Document) iPaginatedBusinessObject;
        
        // apply element specific data to view item
        vh.documentId = curPictures.getDocumentID();
        // The overlay is set in both branches, so a reused row never keeps the overlay state of an
        // earlier Document.
        if(ContentTypeHelper.isAudiobook(curPictures)){           
            vh.audiobookOverlay.setVisibility(View.VISIBLE); 
        }else{      
            vh.audiobookOverlay.setVisibility(View.GONE);
        }
        // Set the image to display
        ImageLoader.getInstance().displayImage(ImageHelper.getDocumentLargeImageURL(curPictures.getDocumentID()),vh.presentationBookRowImageView, displayOptions,  new MMMImageLoadingListener(curPictures));
    }

    @Override
    public View getEmptyView() {
        return null;
    }
}
