/*
 * Feeds a one-page list of the books a user currently holds, combining loans and reservations.
 * makeCall first adds the offline reading list and reports the page complete at once, then starts
 * two server requests: the loan request swaps every loan already in the list for the server's
 * loans, and the reservation request appends reservations. The loan callback marks parsing
 * finished and signals completion in every case, the reservation callback only when it gets a
 * response, so the page callback can fire up to three times. Rows are inflated in getView,
 * initializeView caches their child views in a DocumentViewHolder tag, and setValues fills them.
 */
package com.quaranix.android.cloudlibrary.ui.mybooks;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaranix.android.cloudlibrary.network.LoanedDocumentsAsyncTask;
import com.quaranix.android.cloudlibrary.network.ReservedListAsyncTask;
import com.quaranix.android.cloudlibrary.ui.actions.DocumentViewHolder;
import com.quaranix.android.cloudlibrary.ui.views.MMMImageLoadingListener;
import com.quaranix.android.cloudlibrary.ui.views.ShowAllButtonHelper;
import com.quaranix.android.cloudlibrary.util.AquaFadeInDisplayer;
import com.quaranix.android.cloudlibrary.util.AudioUtil;
import com.quaranix.android.cloudlibrary.util.BookMaintenance;
import com.quaranix.android.cloudlibrary.util.CalendarUtil;
import com.quaranix.android.cloudlibrary.util.ContentTypeHelper;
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
import com.utility.android.base.datacontract.shared.Document;
import com.utility.android.base.datacontract.shared.LoanedDocument;
import com.utility.android.base.datacontract.shared.ReservedDocument;
import com.utility.android.base.logging.AndroidLog;
import com.zalneto.android.kindle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges the loaned documents and the reserved documents into a single list.
 */
public class ReturnListAdapter extends IPaginatedDataSource {

    private static final String TAG = "ReturnListAdapter";
    private static final int PAGE_SIZE = 100;
	/**
	 * Built once per adapter and reused for every thumbnail load.
	 */
	private DisplayImageOptions displayOptions;
    /**
     * Holds the latest reservation response; set and read only in the reservation callback.
     */
    private GetReservedDocumentsResponse reservedDocumentResult = null;

    public ReturnListAdapter(final Context context, final String fTag) {
		super(context,PAGE_SIZE);

        initDisplayOptions();

		// Set to one page, as makeCall loads the whole list in one go.
		setNumOfPages(1);
		// fTag is only logged here.
		AndroidLog.d(TAG, "fTag: "+ fTag );
	}

    private void initDisplayOptions() {
        // Thumbnails wait 100 ms before loading, show the transparent placeholder meanwhile, are
        // cached both on disk and in memory, and appear through a fade-in displayer given 600.
        displayOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(100)
                .showImageOnLoading(R.drawable.aqua_trans)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .displayer(new AquaFadeInDisplayer(600))
                .build();
    }

    @Override
	public void makeCall(int pageToLoad, final IPageComplete onPageComplete) {
		AndroidLog.i(TAG, "Page To Load: "+pageToLoad);
		setCurrentLoadingPage(pageToLoad);
		
		// show the offline reading list first, then refresh it from the server
		List<LoanedDocument> loanedDocuments = BookMaintenance.getOfflineReadingList().getResult();

		// Offline entries are LoanedDocuments, so the loan callback below removes them along with
		// any other loans.
		for( LoanedDocument d : loanedDocuments ) {
			add(d);
		}

        // Completion is signalled right away so the offline list shows without waiting for the
        // network.
        finishedParsing();
        onPageComplete.onWebServiceComplete();

        new LoanedDocumentsAsyncTask(getContext()) {
            @Override
            public void onPostExecute(GetLoanedDocumentsResponse response) {
                super.onPostExecute(response);
                // If checkResponse rejects the response, the offline loans stay in the list, but
                // parsing is still finished and completion signalled below.
                if (checkResponse(response, false)) {
                    // replace the offline loaned documents with the server's list
                    final IPaginatedList items = ReturnListAdapter.this.getItems();
                    // Loans are gathered first and removed in one call after the loop, since
                    // removing inside the loop would change the list being iterated; reservations
                    // are not LoanedDocuments and are kept.
                    final List<LoanedDocument> itemsToRemove = new ArrayList<>();
                    for (IPaginatedBusinessObject bo : items) {
                        if (bo instanceof LoanedDocument) {
                            itemsToRemove.add((LoanedDocument) bo);
                        }
                    }
                    items.removeAll(itemsToRemove);
                    // e.g. 2 offline loans, 1 reservation and 3 server loans leave 4 items, the 3
                    // server loans and the reservation, whichever request returns first.
                    for (LoanedDocument d : response.getResult()) {
                        ReturnListAdapter.this.add(d);
                    }
                }
                ReturnListAdapter.this.finishedParsing();
                onPageComplete.onWebServiceComplete();
            }
        }.start();
        new ReservedListAsyncTask(getContext()) {
            @Override
            public void onPostExecute(GetReservedDocumentsResponse result) {
                super.onPostExecute(result);
                AndroidLog.i(ReturnListAdapter.TAG, "Reserved List WS Complete");
                ReturnListAdapter.this.reservedDocumentResult = result;
                // A null response adds nothing and skips finishedParsing and the completion call,
                // leaving those to the other calls in makeCall.
                if ( ReturnListAdapter.this.reservedDocumentResult != null ) {

                    AndroidLog.i(ReturnListAdapter.TAG, "IMPT reservedCount = "+ ReturnListAdapter.this.reservedDocumentResult.getResult().size());

                    for( ReservedDocument d : ReturnListAdapter.this.reservedDocumentResult.getResult() ) {
                        AndroidLog.i(ReturnListAdapter.TAG, "Adding Reserved Document");
                        ReturnListAdapter.this.add(d);
                    }

                    ReturnListAdapter.this.finishedParsing();
                    onPageComplete.onWebServiceComplete();
                }

            }

        }.start();
	}

    @Override
    public View getView( final ViewGroup vg ) {
        // attachToRoot is false, so the parent only supplies layout params and attaching the row
        // is left to the caller.
        return getLayoutInflater().inflate(R.layout.presentation_show_return_row, vg, false);
    }
    
    @Override
	public View getLoading( final ViewGroup vg ) {
		return getLayoutInflater().inflate(R.layout.list_pagination_load, vg, false);
	}
	
	@Override
    public View getSelect(final ViewGroup vg) {
        return getLayoutInflater().inflate(R.layout.list_pagination_select, vg, false);
    }
	
	@Override
	public void initializeView( View row ) {
		// Child views are looked up once per row and kept in the tag, which setValues reads back.
		DocumentViewHolder vh = new DocumentViewHolder();
		vh.title = (TextView)row.findViewById(R.id.mmmchannelsactivity_newlyarriveditemtitle);
		vh.author = (TextView)row.findViewById(R.id.mmmchannelsactivity_newlyarriveditemauthor);
		vh.publishyear = (TextView)row.findViewById(R.id.mmmchannelsactivity_newlyarriveditempublishyear);
		vh.isbn = (TextView)row.findViewById(R.id.mmmchannelsactivity_isbn);
		vh.narrator = (TextView)row.findViewById(R.id.mmmchannelsactivity_narrator);
		vh.contentType = (TextView)row.findViewById(R.id.mmmchannelsactivity_contenttype);
		vh.size = (TextView)row.findViewById(R.id.mmmchannelsactivity_size);
		ViewGroup vg = (ViewGroup)row.findViewById(R.id.presentation_buttons_include);
		// The two action buttons live inside the included button group, so they are found through
		// it.
		vh.actionButtonOne = (Button)vg.findViewById(R.id.document_details_button_one);
		vh.actionButtonTwo = (Button)vg.findViewById(R.id.document_details_button_two);
		vh.thumbnailView = (ImageView)row.findViewById(R.id.documentThumbnail);
		vh.thumbnailViewOverlay = (ImageView)row.findViewById(R.id.documentThumbnailOverlay);
        vh.readingListeningProgressBar = (ProgressBar)row.findViewById(R.id.readingListeningProgressBar);
        vh.extraText = (TextView)row.findViewById(R.id.mmmchannelsactivity_extratext);
		// Cleared until setValues binds a document to this row.
		vh.documentId = null;
		row.setTag(vh);
	}

	@Override
	public void setValues(IPaginatedBusinessObject iPaginatedBusinessObject, View row, int pos) {
		
		DocumentViewHolder vh = (DocumentViewHolder)row.getTag();
		final Document doc;
        // Only LoanedDocument and ReservedDocument can be bound; any other object in the list
        // makes binding throw.
        if (iPaginatedBusinessObject instanceof LoanedDocument) {
            doc = ((LoanedDocument)iPaginatedBusinessObject).getDocument();
        }
        else if (iPaginatedBusinessObject instanceof ReservedDocument) {
            doc = ((ReservedDocument)iPaginatedBusinessObject).getDocument();
        }
        else {
            throw new IllegalArgumentException("Expected either a LoanedDocument or ReservedDocument but instead got a: " + iPaginatedBusinessObject.getClass().getSimpleName());
        }

        // The thumbnail loads asynchronously from the document's large image URL with the shared
        // display options.
        ImageLoader.getInstance().displayImage(ImageHelper.getDocumentLargeImageURL(doc.getDocumentID()), vh.thumbnailView, displayOptions, new MMMImageLoadingListener(doc));

		ShowAllButtonHelper.setUpUI( vh.actionButtonOne, vh.actionButtonTwo, doc );

        // setup the reading/listening progress
        final int progress;
        // Audiobooks take progress from AudioUtil's last known value, other books from the reading
        // progress stored in Prefs, both keyed by document ID.
        if (ContentTypeHelper.isAudiobook(doc)) {
            progress = AudioUtil.getInstance().getLastKnownProgress(doc.getDocumentID());
        }
        else {
            progress = Prefs.getBookReadingProgress(doc.getDocumentID());
        }
        vh.readingListeningProgressBar.setProgress(progress);
        vh.readingListeningProgressBar.setVisibility(View.VISIBLE);

        vh.title.setText( doc.getAttributes().getBookTitle() );

        final String author = doc.getAttributes().getAuthor();
        // A null author becomes empty and hides the line instead of leaving a blank row.
        final String authorString = author == null ? "" : author;
        vh.author.setText(authorString);
        vh.author.setVisibility(authorString.length() > 0 ? View.VISIBLE : View.GONE);

        final String publisher = doc.getAttributes().getPublisher();
        final String publisherString = publisher == null ? "" : publisher;
        final String publishedYear = doc.getAttributes().getPublishedYear();
        final String publishedYearString = publishedYear == null ? "" : publishedYear;
        // The comma appears only when both parts are present: publisher P and year Y give "P, Y",
        // year alone gives "Y", and neither hides the line.
        final String publisherComma = (publisherString.length() > 0 && publishedYearString.length() > 0) ? ", " : "";
        final String publisherPublishedYearString = String.format("%s%s%s", publisherString, publisherComma, publishedYearString);
        vh.publishyear.setText(publisherPublishedYearString);
        vh.publishyear.setVisibility(publisherPublishedYearString.length() > 0 ? View.VISIBLE : View.GONE);

        final String isbn = doc.getAttributes().getISBN();
        final String isbnString = isbn == null ? "" : isbn;
        final String isbnFormatString = getContext().getString(R.string.mybooks_isbn_field);
        // The ISBN goes through the resource format string only when non-empty; otherwise the
        // field is blank and hidden.
        final String isbnFormattedString = isbnString.length() > 0 ? String.format(isbnFormatString, isbn) : "";

        final String contentTypeString = ContentTypeHelper.convertContentType(doc);
        final String sizeString = ContentTypeHelper.convertFileSize(doc.getAttributes().getSize());

        vh.isbn.setText(isbnFormattedString);
        vh.contentType.setText(contentTypeString);
        vh.size.setText(sizeString);
        vh.isbn.setVisibility(isbnFormattedString.length() > 0 ? View.VISIBLE : View.GONE);
        vh.contentType.setVisibility(contentTypeString.length() > 0 ? View.VISIBLE : View.GONE);
        vh.size.setVisibility(sizeString.length() > 0 ? View.VISIBLE : View.GONE);

        final String narrator = doc.getAttributes().getNarrator();
        final String narratorString = narrator == null ? "" : narrator;
        final Long duration = doc.getAttributes().getDuration();
        // Duration is wrapped in parentheses, and a space separates it from the narrator only when
        // both exist, e.g. narrator N with a duration gives "N (time)".
        final String durationString = duration == null ? "" : String.format("(%s)", UIUtil.getTimeString(duration.longValue()));
        final String narratorSpace = (narratorString.length() > 0 && durationString.length() > 0) ? " " : "";
        final String narratorDurationString = String.format("%s%s%s", narratorString, narratorSpace, durationString);
        vh.narrator.setText(narratorDurationString);
        vh.narrator.setVisibility(narratorDurationString.length() > 0 ? View.VISIBLE : View.GONE);

		vh.documentId = doc.getDocumentID();

        // The document flag and the wrapper type must agree: a reservation shows its expiration in
        // red, a loan its due date in black, and anything else clears and hides the extra text.
        if (doc.isReserved() && iPaginatedBusinessObject instanceof ReservedDocument) {
            final long time = ((ReservedDocument)iPaginatedBusinessObject).getExpirationDate().getTime();
            final String daysRemainingString = CalendarUtil.getAvailabilityString(time);
            vh.extraText.setText(daysRemainingString);
            vh.extraText.setVisibility(View.VISIBLE);
            vh.extraText.setTextColor(Color.RED);
        }
        else if (doc.isLoaned() && iPaginatedBusinessObject instanceof LoanedDocument) {
            final String daysRemainingString = CalendarUtil.getAvailabilityString(((LoanedDocument) iPaginatedBusinessObject).getDueDate().getTime());
            vh.extraText.setText(daysRemainingString);
            vh.extraText.setVisibility(View.VISIBLE);
            vh.extraText.setTextColor(Color.BLACK);
        }
        else {
            vh.extraText.setText("");
            vh.extraText.setVisibility(View.GONE);
        }

		// Overlay visibility is set in both branches, so a row view bound earlier to another item
		// keeps no stale overlay.
		if ( ContentTypeHelper.isAudiobook(doc)) {
            vh.thumbnailViewOverlay.setVisibility(View.VISIBLE);
        }
        else {
            vh.thumbnailViewOverlay.setVisibility(View.GONE);
        }

	}

    @Override
    public View getEmptyView() {
        // No empty-state view is supplied for this list.
        return null;
    }
}
