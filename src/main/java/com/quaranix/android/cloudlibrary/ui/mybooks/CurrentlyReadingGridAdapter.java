/*
 * Paginated data source for the currently-reading grid, mixing loaned and reserved documents in
 * one item list. makeCall first adds the offline reading list and reports the page complete. It
 * then starts two background requests. The loaned-documents response replaces every LoanedDocument
 * in the list with the server's, and the reserved-documents response appends ReservedDocuments.
 * Each callback calls finishedParsing and onWebServiceComplete again, so the listener fires two or
 * three times per page. initializeView caches a row's child views in a DocumentImageViewHolder
 * tag, which setValues fills per item type, enabling or disabling taps by connection mode and
 * download state.
 */
package com.quaranix.android.cloudlibrary.ui.mybooks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.cloudlibrary.network.LoanedDocumentsAsyncTask;
import com.quaranix.android.cloudlibrary.network.ReservedListAsyncTask;
import com.quaranix.android.cloudlibrary.ui.actions.DocumentImageViewHolder;
import com.quaranix.android.cloudlibrary.ui.views.MMMImageLoadingListener;
import com.quaranix.android.cloudlibrary.ui.views.ShowAllButtonHelper;
import com.quaranix.android.cloudlibrary.util.AquaFadeInDisplayer;
import com.quaranix.android.cloudlibrary.util.AudioUtil;
import com.quaranix.android.cloudlibrary.util.BookMaintenance;
import com.quaranix.android.cloudlibrary.util.CalendarUtil;
import com.quaranix.android.cloudlibrary.util.ContentTypeHelper;
import com.quaranix.android.cloudlibrary.util.DocumentAttributeUtil;
import com.quaranix.android.cloudlibrary.util.ImageHelper;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.quaranix.android.cloudlibrary.util.UIUtil;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedDataSource;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utility.android.base.datacontract.response.GetLoanedDocumentsResponse;
import com.utility.android.base.datacontract.response.GetReservedDocumentsResponse;
import com.utility.android.base.datacontract.shared.LoanedDocument;
import com.utility.android.base.datacontract.shared.ReservedDocument;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.ConnectionManager;
import com.zalneto.android.kindle.R;

import java.util.ArrayList;
import java.util.List;

public class CurrentlyReadingGridAdapter extends IPaginatedDataSource {
	private DisplayImageOptions displayOptions;
	private static final int PAGE_SIZE = 100;
	private static final String TAG = "CurrentlyReadingAdapter";
	/**
	 * Holds the last reserved-documents response, null included. It is written and read only
	 * inside the reserved task callback.
	 */
	private GetReservedDocumentsResponse reservedDocumentResult = null;
	
	private final MyBooksReadingFragment.InformationOnClickListener informationOnClickListener;
	private final MyBooksReadingFragment.LoanedBookOnClickListener bookOnClickListener;
	/**
	 * Declared as the plain View interface, while the constructor takes
	 * MyBooksReadingFragment.LoanedBookOnLongClickListener, which therefore implements
	 * View.OnLongClickListener.
	 */
	private final View.OnLongClickListener bookOnLongClickListener;
	/**
	 * Tap handler for reserved covers; loaned covers use bookOnClickListener instead.
	 */
	private final MyBooksReadingFragment.ReservedBookOnClickListener rsvdBookOnCLickListener;
	
	public CurrentlyReadingGridAdapter(Context context, MyBooksReadingFragment.InformationOnClickListener informationOnClickListener, MyBooksReadingFragment.LoanedBookOnClickListener bookOnClickListener, MyBooksReadingFragment.LoanedBookOnLongClickListener bookOnLongClickListener, 
	        MyBooksReadingFragment.ReservedBookOnClickListener rsvdBookOnCLickListenerIn) {
		super(context, PAGE_SIZE);
		initDisplayOptions();
		this.informationOnClickListener = informationOnClickListener;
		this.bookOnClickListener = bookOnClickListener;
		this.bookOnLongClickListener = bookOnLongClickListener;
		this.rsvdBookOnCLickListener = rsvdBookOnCLickListenerIn;
		
		// makeCall loads the whole reading list on every call and uses pageToLoad only to record
		// it, so the source is declared to have a single page.
		this.setNumOfPages(1);
	}
	
	private void initDisplayOptions() {
		// One option set is shared by every cover load: a 100 ms delay, a placeholder drawable
		// while loading, disc and memory caching, and a 600 ms fade-in.
		this.displayOptions = new DisplayImageOptions.Builder()
		.delayBeforeLoading(100)
		.showImageOnLoading(R.drawable.aqua_trans)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.displayer(new AquaFadeInDisplayer(600)).build();
	}

	@Override
	public void makeCall(final int pageToLoad, final IPageComplete onPageComplete) {
		AndroidLog.i(CurrentlyReadingGridAdapter.TAG, "Page To Load: " + pageToLoad);
		this.setCurrentLoadingPage(pageToLoad);
		
		// The locally kept reading list is added first, so the grid fills before either request
		// returns.
		List<LoanedDocument> loanedDocuments = BookMaintenance.getOfflineReadingList().getResult();
        for(LoanedDocument d : loanedDocuments) {
        	this.add(d);
        }
        this.finishedParsing();
		// First completion signal, covering the offline items only.
		onPageComplete.onWebServiceComplete();
		
		// Started only after the offline items are in the list, because its callback removes them.
		new LoanedDocumentsAsyncTask(this.getContext())
		{
			@Override
			public void onPostExecute(GetLoanedDocumentsResponse response)
			{
				super.onPostExecute(response);
					
				// If the check fails, the offline loaned items stay in place and only the
				// completion is signalled again.
				if( this.checkResponse(response, false) )
				{
					// Replace the offline loaned documents with the server's list
					IPaginatedList items = CurrentlyReadingGridAdapter.this.getItems();
					List<LoanedDocument> itemsToRemove = new ArrayList<LoanedDocument>();
					// Loaned entries are collected first and then removed in one call, so the list
					// is not modified while it is being iterated. Only LoanedDocument entries go,
					// so ReservedDocuments added by the other task, whichever finishes first, are
					// kept.
					for( IPaginatedBusinessObject bo : items )
					{
						if( bo instanceof LoanedDocument )
						{
							itemsToRemove.add((LoanedDocument)bo);
						}
					}
					
					items.removeAll(itemsToRemove);
					
					for(LoanedDocument d : response.getResult()) {
						CurrentlyReadingGridAdapter.this.add(d);
					}
				}
				
				// Runs whether or not the check passed, so the list is refreshed and completion is
				// signalled either way.
				CurrentlyReadingGridAdapter.this.finishedParsing();
				onPageComplete.onWebServiceComplete();
					
			}
		}.start();
		
		// Runs alongside the loaned request. Its items are appended, never removed, by this class.
		new ReservedListAsyncTask(this.getContext()) {

            @Override
            public void onPostExecute(GetReservedDocumentsResponse result) {
                super.onPostExecute(result);
                AndroidLog.i(TAG, "Reserved List WS Complete");
                CurrentlyReadingGridAdapter.this.reservedDocumentResult = result;
                // A null result adds nothing and, unlike the loaned callback, sends no further
                // completion signal.
                if(result != null) {
                    AndroidLog.i(TAG, "IMPT reservedCount = " + CurrentlyReadingGridAdapter.this.reservedDocumentResult.getResult().size());
                    
                    for(ReservedDocument d : CurrentlyReadingGridAdapter.this.reservedDocumentResult.getResult()) {
                        AndroidLog.i(TAG, "Adding Reserved Document");
                        CurrentlyReadingGridAdapter.this.add(d);
                    }
                    
                    CurrentlyReadingGridAdapter.this.finishedParsing();
                    onPageComplete.onWebServiceComplete();
                }
            }
            
        }.start();
	}

	@Override
	public View getView(ViewGroup vg) {
		return this.getLayoutInflater().inflate(R.layout.mybookstwo_currentlyreading_listitem, vg, false);
	}

	@Override
	public View getLoading(ViewGroup vg) {
		return this.getLayoutInflater().inflate(R.layout.list_pagination_load, vg, false);
	}

	@Override
	public View getSelect(ViewGroup vg) {
		return this.getLayoutInflater().inflate(R.layout.list_pagination_select, vg, false);
	}

	@Override
	public void initializeView(View row) {

		// Each child view is looked up once and stored in the row's tag, so setValues can rebind
		// recycled rows without searching the layout again.
		DocumentImageViewHolder vh = new DocumentImageViewHolder();
		vh.presentationBookRowImageView = (ImageView) row.findViewById(R.id.mybookstwo_currentreading_iv);
		vh.overLayImage = (ImageView) row.findViewById(R.id.mybookstwo_currentlyreading_imageoverlay);
		vh.infoRelativeLayout = (RelativeLayout) row.findViewById(R.id.mybookstwo_currentreading_info_rl);
		vh.daysRemainingTextView = (TextView) row.findViewById(R.id.mybookstwo_currentreading_tv_days_remaining);
		vh.imageRelativeLayout = (RelativeLayout) row.findViewById(R.id.mybookstwo_currentlyreading_image_rl);
		vh.spinner = (ProgressBar) row.findViewById(R.id.mybookstwo_currentlyreading_loading);
		vh.audiobookOverlay = (ImageView) row.findViewById(R.id.mybookstwo_currentlyreading_audiobook_overlay);
		vh.reserveExpireTextView = (TextView) row.findViewById(R.id.mybookstwo_currentreading_rsvd_expire);
		vh.readingListeningProgressBar = (ProgressBar) row.findViewById(R.id.readingListeningProgressBar);
		vh.actionButtonTwo = (Button) row.findViewById(R.id.document_details_button_two);
		// Stays empty until setValues binds an item's document id.
		vh.documentId = "";
		row.setTag(vh);
	}

	@Override
	public void setValues(IPaginatedBusinessObject iPaginatedBusinessObject, View row, int pos) {
		// Relies on initializeView having set the tag on this row; any other tag would fail this
		// cast.
		DocumentImageViewHolder vh = (DocumentImageViewHolder) row.getTag();
		// Loaned and reserved items share one row layout. Each branch sets the visibility of the
		// type-specific views (days remaining or reserve expiry, the progress bar) so a recycled
		// row drops the other type's elements.
		if (iPaginatedBusinessObject instanceof LoanedDocument) {
			LoanedDocument curPictures = (LoanedDocument) iPaginatedBusinessObject;

	        vh.documentId = curPictures.getDocument().getDocumentID();
			// The overlay image is shown only on covers not yet downloaded.
			boolean isDownloaded = DocumentAttributeUtil.isDownloaded(curPictures);
	        vh.overLayImage.setVisibility(isDownloaded ? View.GONE
	                : View.VISIBLE);
	
			// Tags carry the document id to the click listeners, which are shared by all rows
			// rather than created per row.
			vh.infoRelativeLayout.setTag(vh.documentId);
			
			// The due date's millisecond value drives the remaining-time text.
			String daysRemainingString = CalendarUtil.getAvailabilityString(curPictures.getDueDate().getTime());
			vh.daysRemainingTextView.setVisibility(View.VISIBLE);
			vh.reserveExpireTextView.setVisibility(View.GONE);
			vh.daysRemainingTextView.setText(daysRemainingString);
	
			String imageUrl = ImageHelper.getDocumentLargeImageURL(curPictures
					.getDocument().getDocumentID());
	
			ImageLoader.getInstance().displayImage(imageUrl,
					vh.presentationBookRowImageView, this.displayOptions, new MMMImageLoadingListener(curPictures.getDocument()));
	
			// A cover is tappable when the app is online, when it is offline and the book is
			// downloaded, or when an audiobook has a stored audio fulfillment. For example, an
			// undownloaded e-book while offline is dimmed to half opacity and disabled.
			if ((isDownloaded && ConnectionManager.getInstance().isAppOfflineMode()) || (ConnectionManager.getInstance().isAppOnlineMode()) || (ContentTypeHelper.isAudiobook(curPictures.getDocument()) && (Prefs.getAudioFulfillment(curPictures.getDocument().getDocumentID()) != null))) {
				vh.imageRelativeLayout.setTag(vh.documentId);
				vh.imageRelativeLayout.setOnClickListener(this.bookOnClickListener);
				UIUtil.setAlpha(1.0f, vh.imageRelativeLayout);
				vh.imageRelativeLayout.setEnabled(true);
			}
			else {
				UIUtil.setAlpha(0.5f, vh.imageRelativeLayout);
				// A click listener from an earlier binding stays attached in this branch;
				// setEnabled(false) is what stops taps.
				vh.imageRelativeLayout.setEnabled(false);
			}
	
			//Show Audiobook overlay only for audiobooks
			if (ContentTypeHelper.isAudiobook(curPictures.getDocument())) {
				vh.audiobookOverlay.setVisibility(View.VISIBLE);
			}
			else {
				vh.audiobookOverlay.setVisibility(View.GONE);
			}
			
			//if user is not online, do not attach these listeners
			if (ConnectionManager.getInstance().isAppOnlineMode()) {
				vh.infoRelativeLayout.setOnClickListener(this.informationOnClickListener);
				vh.imageRelativeLayout.setOnLongClickListener(this.bookOnLongClickListener);
			}
			else {
				// Clearing to null removes the listeners a recycled row may still hold from a
				// binding made while online.
				vh.infoRelativeLayout.setOnClickListener(null);
				vh.imageRelativeLayout.setOnLongClickListener(null);
			}

			int progress;
			// Audiobooks read progress from AudioUtil's last known value and e-books from the
			// stored reading progress, both keyed by document id.
			if (ContentTypeHelper.isAudiobook(curPictures.getDocument())) {
				progress = AudioUtil.getInstance().getLastKnownProgress(vh.documentId);
			} else {
				progress = Prefs.getBookReadingProgress(vh.documentId);
			}
			vh.readingListeningProgressBar.setProgress(progress);
			vh.readingListeningProgressBar.setVisibility(View.VISIBLE);
			// Loaned rows have no second action button. Its tag is cleared so it no longer carries
			// a document id from an earlier reserved binding.
			vh.actionButtonTwo.setVisibility(View.GONE);
			vh.actionButtonTwo.setTag(null);
			
		} else if( iPaginatedBusinessObject instanceof ReservedDocument ) {
			ReservedDocument curDoc = (ReservedDocument)iPaginatedBusinessObject;
			
            vh.documentId = curDoc.getDocument().getDocumentID();
            // Reserved covers always show the overlay and are always enabled with full opacity,
            // whatever the connection mode.
            vh.overLayImage.setVisibility(View.VISIBLE);
            vh.infoRelativeLayout.setTag(vh.documentId);
            vh.infoRelativeLayout.setOnClickListener(this.informationOnClickListener);
            
            String imageUrl = ImageHelper.getDocumentLargeImageURL(curDoc.getDocument().getDocumentID());

            ImageLoader.getInstance().displayImage(imageUrl, vh.presentationBookRowImageView, this.displayOptions, new MMMImageLoadingListener(curDoc.getDocument()));

            vh.imageRelativeLayout.setTag(vh.documentId);
            vh.imageRelativeLayout.setOnClickListener(this.rsvdBookOnCLickListener);
            // Reserved items have no long-press; this removes one left by a loaned binding.
            vh.imageRelativeLayout.setOnLongClickListener(null);
            UIUtil.setAlpha(1.0f, vh.imageRelativeLayout);
            vh.imageRelativeLayout.setEnabled(true);
            if (ContentTypeHelper.isAudiobook(curDoc.getDocument())) {
            	vh.audiobookOverlay.setVisibility(View.VISIBLE);
			}
			else {
				vh.audiobookOverlay.setVisibility(View.GONE);
			}
            vh.daysRemainingTextView.setVisibility(View.GONE);
            vh.reserveExpireTextView.setVisibility(View.VISIBLE);
            // The reservation's expiration date, not a due date, feeds the availability text,
            // shown in the reserve-expire view in place of days remaining.
            String daysRemainingString = CalendarUtil.getAvailabilityString(curDoc.getExpirationDate().getTime());
            vh.reserveExpireTextView.setText(daysRemainingString);
			vh.readingListeningProgressBar.setVisibility(View.GONE);
			// The second action button becomes a check-out button tagged with the document id.
			ShowAllButtonHelper.setActionButtonCheckOut(vh.actionButtonTwo);
			vh.actionButtonTwo.setTag(vh.documentId);
		}
	}

	@Override
	public View getEmptyView() {
		// No empty-state view is supplied for this grid.
		return null;
	}

}
