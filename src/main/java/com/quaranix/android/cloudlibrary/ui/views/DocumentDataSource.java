/*
 * Supplies the row, loading and select layouts for a paginated document list, and fills each row
 * from a Document. initializeView looks up a row's child views once and stores them in a
 * DocumentViewHolder as the row's tag. setValues reads that tag back, so a row must pass through
 * initializeView before it is bound. Cover images load asynchronously with shared display options,
 * and MMMImageLoadingListener draws a text cover when a load fails. A key-to-adapter map lets a
 * list's adapter be found again later.
 */
package com.quaranix.android.cloudlibrary.ui.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaranix.android.cloudlibrary.ui.actions.DocumentViewHolder;
import com.quaranix.android.cloudlibrary.util.AquaFadeInDisplayer;
import com.quaranix.android.cloudlibrary.util.CalendarUtil;
import com.quaranix.android.cloudlibrary.util.ContentTypeHelper;
import com.quaranix.android.cloudlibrary.util.ImageHelper;
import com.quaranix.android.cloudlibrary.util.UIUtil;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedAdapter;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utility.android.base.datacontract.shared.Document;
import com.zalneto.android.kindle.R;

/**
 * Responsible for bridging document data to the views that display that data within the
 * Document view (document lists, presentation channels, etc).
 */
public abstract class DocumentDataSource extends SortQuickActionIPaginatedDataSource {
    private static final long serialVersionUID = -8959065380429679532L;

    /**
     * Marked transient, so it is left out when this data source is serialized; only the
     * constructor builds it.
     */
    private transient DisplayImageOptions displayOptions;

    public DocumentDataSource(Context context, int pageSize) {
        super(context, pageSize);
        initDisplayOptions();
    }

    /**
     * Initialize the document display options such as how long to wait before loading in a
     * cover image.
     */
    private void initDisplayOptions() {
        // Each cover load waits 100 ms and shows a placeholder drawable while loading. Results are
        // cached on disk and in memory, and the image fades in over 600 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(100)
                .showImageOnLoading(R.drawable.aqua_trans)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .displayer(new AquaFadeInDisplayer(600))
                .build();
    }

    @Override
    public View getView(ViewGroup vg) {
        // Passing false applies vg's layout parameters to the row but leaves attaching it to the
        // list. The loading and select rows follow the same pattern.
        return getLayoutInflater().inflate(R.layout.presentation_show_all_row, vg, false);
    }

    @Override
    public View getLoading(ViewGroup vg) {
        return getLayoutInflater().inflate(R.layout.list_pagination_load, vg, false);
    }

    @Override
    public View getSelect(ViewGroup vg) {
        return getLayoutInflater().inflate(R.layout.list_pagination_select, vg, false);
    }

    @Override
    public void initializeView(View row) {
        // The holder keeps the looked-up views, so binding a row later needs no findViewById
        // calls.
        DocumentViewHolder vh = new DocumentViewHolder();
        vh.title = (TextView) row.findViewById(R.id.mmmchannelsactivity_newlyarriveditemtitle);
        vh.author = (TextView) row.findViewById(R.id.mmmchannelsactivity_newlyarriveditemauthor);
        vh.publishyear = (TextView) row.findViewById(R.id.mmmchannelsactivity_newlyarriveditempublishyear);
        vh.isbn = (TextView) row.findViewById(R.id.mmmchannelsactivity_isbn);
        vh.narrator = (TextView) row.findViewById(R.id.mmmchannelsactivity_narrator);
        vh.contentType = (TextView) row.findViewById(R.id.mmmchannelsactivity_contenttype);
        vh.size = (TextView) row.findViewById(R.id.mmmchannelsactivity_size);

        // The two action buttons sit inside an included sub-layout, so they are looked up within
        // that group.
        ViewGroup vg = (ViewGroup) row.findViewById(R.id.presentation_buttons_include);
        vh.actionButtonOne = (Button) vg.findViewById(R.id.document_details_button_one);
        vh.actionButtonTwo = (Button) vg.findViewById(R.id.document_details_button_two);
        vh.thumbnailView = (ImageView) row.findViewById(R.id.documentThumbnail);
        vh.thumbnailViewOverlay = (ImageView) row.findViewById(R.id.documentThumbnailOverlay);
        vh.rating = (RatingBar) row.findViewById(R.id.document_details_rating_bar);
        vh.extraText = (TextView) row.findViewById(R.id.mmmchannelsactivity_extratext);
        // Stays null until setValues binds a document to this row.
        vh.documentId = null;
        row.setTag(vh);
    }

    @Override
    public void setValues(IPaginatedBusinessObject iPaginatedBusinessObject, View row, int pos) {
        DocumentViewHolder vh = (DocumentViewHolder) row.getTag();
        Document doc = (Document) iPaginatedBusinessObject;
        // The large cover URL comes from the document ID. The listener keeps the document so it
        // can draw a fallback cover from author and title if the load fails.
        ImageLoader.getInstance().displayImage(ImageHelper.getDocumentLargeImageURL(doc.getDocumentID()),
                vh.thumbnailView, displayOptions, new MMMImageLoadingListener(doc));
        ShowAllButtonHelper.setUpUI(vh.actionButtonOne, vh.actionButtonTwo, doc);
        // Visibility is set again on every bind because rows are reused. A document with no
        // cumulative votes shows 0 stars.
        vh.rating.setVisibility(View.VISIBLE);
        vh.rating.setRating(doc.getCumulativeVotes() != null ? doc.getCumulativeVotes().getStars() : 0);
        vh.title.setText(doc.getAttributes().getBookTitle());
        vh.author.setText(doc.getAttributes().getAuthor());
        String publisher = doc.getAttributes().getPublisher(), PublishedYear = doc.getAttributes().getPublishedYear();
        String publisherText = "";
        // The publisher line is "publisher, year" only when both values are present. Otherwise it
        // is set to an empty string, so a reused row does not keep the previous document's text.
        if (publisher != null && PublishedYear != null)
            publisherText = String.format("%s, %s", publisher, PublishedYear);
        vh.publishyear.setText(publisherText);
        String isbn = doc.getAttributes().getISBN();
        String isbnText = "";
        String contentTypeText = "";
        String sizeText = "";
        // ISBN, content type and size are all filled only when an ISBN exists. Without one, all
        // three fields are blanked even if type and size are known.
        if (isbn != null) {
            String isbnFormatStr = getContext().getString(R.string.mybooks_isbn_field);
            isbnText = String.format(isbnFormatStr, isbn);
            contentTypeText = ContentTypeHelper.convertContentType(doc);
            sizeText = ContentTypeHelper.convertFileSize(doc.getAttributes().getSize());
        }
        vh.isbn.setText(isbnText);
        vh.contentType.setText(contentTypeText);
        vh.size.setText(sizeText);
        String narrator = doc.getAttributes().getNarrator();
        Long duration = doc.getAttributes().getDuration();
        // The duration is formatted only when present. The narrator line needs both narrator and
        // formatted duration and reads "narrator (time)".
        String durationString = duration == null ? null : UIUtil.getTimeString(duration);
        String narratorText = "";
        if (narrator != null && durationString != null)
            narratorText = String.format("%s (%s)", narrator, durationString);
        vh.narrator.setText(narratorText);
        // Records which document this row now shows, for code that later reads the holder.
        vh.documentId = doc.getDocumentID();

        String guaranteedAvailabilityString = CalendarUtil.getFormattedGuaranteedAvailability(doc.getAttributes().getGuaranteedAvailability());
        // With availability text the field is shown. Otherwise it is cleared and made INVISIBLE
        // rather than GONE, so it still takes its space in the layout.
        if (guaranteedAvailabilityString != null) {
            vh.extraText.setText(guaranteedAvailabilityString);
            vh.extraText.setVisibility(View.VISIBLE);
        } else {
            vh.extraText.setText("");
            vh.extraText.setVisibility(View.INVISIBLE);
        }

        // The overlay on the thumbnail appears only for audiobooks. Otherwise it is GONE and takes
        // no space.
        if (ContentTypeHelper.isAudiobook(doc)) {
            vh.thumbnailViewOverlay.setVisibility(View.VISIBLE);
        } else {
            vh.thumbnailViewOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an IPaginatedAdapter
     *
     * @param key The key that identifies the data
     * @return The datasource requested
     */
    @Override
    public IPaginatedAdapter getHashMapAdapter(String key) {
        // Looks up the presentationHashMap inherited from the superclass, which addIPAToHash
        // fills.
        return presentationHashMap.get(key);
    }

    /**
     * Add a DataSource to the HashMap so it's easy to update later.
     *
     * @param key The key that identifies the data
     * @param ipa The datasource that contains data
     */
    public void addIPAToHash(String key, IPaginatedAdapter ipa) {
        // setUpListView in the sortable fragment base registers each list's adapter wrapper here
        // under its hash key.
        presentationHashMap.put(key, ipa);
    }

    /**
     * If this adapter knows how to bridge multiple documents per row, we can call in to the base
     * class here.
     *
     * @see SortedIPaginatedDataSource#hasMultipleDocumentRows()
     */
    @Override
    public boolean hasMultipleDocumentRows() {
        // Always false: each row of this source shows exactly one document.
        return false;
    }
}
