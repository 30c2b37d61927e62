/*
 * Loads a user's reading history from the server page by page and binds each past loan as a
 * document row showing its return date. makeCall fetches ten entries at an offset, turns each
 * entry into its own document copy carrying that loan's dates, adds them, then signals the page as
 * done. setValues adds the return date on top of the base row binding.
 */
package com.quaranix.android.cloudlibrary.ui.mybooks;

import android.content.Context;
import android.view.View;

import com.quaranix.android.cloudlibrary.network.ReadingHistoryAsyncTask;
import com.quaranix.android.cloudlibrary.ui.actions.DocumentViewHolder;
import com.quaranix.android.cloudlibrary.ui.views.DocumentDataSource;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;
import com.utility.android.base.datacontract.response.LoanHistoryResponse;
import com.utility.android.base.datacontract.shared.Document;
import com.utility.android.base.datacontract.shared.Entry;
import com.utility.android.base.datacontract.shared.ReturnDate;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.PojoMapper;
import com.zalneto.android.kindle.R;

import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class ReadingHistoryAdapter extends DocumentDataSource implements Serializable {
	
	private static final String TAG = "ReadingHistoryAdapter";
	private static final int PAGE_SIZE = 10;
    private static final long serialVersionUID = -232778860632785865L;
	/**
	 * Being transient, the empty view is skipped by serialization and is null in a deserialized
	 * copy.
	 */
	private final transient View emptyView;

    public ReadingHistoryAdapter(Context context, View emptyView) {
		super(context, PAGE_SIZE);

		// Sets the page count to 1000, up to 10,000 entries at 10 per page, since no total is read
		// from the response.
		setNumOfPages(1000);
        this.emptyView = emptyView;
	}

	@Override
	public void makeCall(int pageToLoad,
			final IPageComplete onPageComplete) {
		setCurrentLoadingPage(pageToLoad);
		// Offset is page index times page size, e.g. page 3 starts at entry 30.
		int startPosition = pageToLoad * PAGE_SIZE;
		new ReadingHistoryAsyncTask(getContext(), startPosition, PAGE_SIZE) {
			
			@Override
			public void onPostExecute(LoanHistoryResponse result) {
				super.onPostExecute(result);
				if (result != null && result.getError() == null) {
					Map<String, Document> mMyDocMap = result.getResult().getDocuments().items();
					
					AndroidLog.v(ReadingHistoryAdapter.TAG, "Adding "+mMyDocMap.size()+" entries to reading history list");
					
					for( Entry d : result.getResult().getEntries() ) {
						Document doc = mMyDocMap.get(d.getDocumentID());
						try {
							// Loans of one document share its object in the map: each entry gets
							// its own copy for its dates.
							doc = PojoMapper.fromJson(PojoMapper.toJson(doc, false), Document.class);
						} catch (IOException e) {
							// If the copy fails, doc is still the shared map object, so its dates
							// are overwritten by later entries for the same document.
							AndroidLog.printStackTrace(ReadingHistoryAdapter.TAG, e);
						}
						doc.setReturnDate(d.getReturnDate());
						doc.setLoanDate(d.getLoanDate());
						ReadingHistoryAdapter.this.add(doc);
					}
					
				}
				
				// Reached on a null or error response too, so the page always stops loading; only
				// the adding is skipped.
				ReadingHistoryAdapter.this.finishedParsing();
				onPageComplete.onWebServiceComplete();
							
			}			
		}.start();
	}

	@Override
	public void setValues( IPaginatedBusinessObject iPaginatedBusinessObject, View row, int pos ) {
		super.setValues(iPaginatedBusinessObject, row, pos);

        DocumentViewHolder vh = (DocumentViewHolder)row.getTag();
		final Document doc = (Document)iPaginatedBusinessObject;
        // Without a return date the extra text is left as the base binding set it.
        if(doc.getReturnDate() != null) {
            vh.extraText.setText(getContext().getString(R.string.returndate, renderDate(doc.getReturnDate())));
            vh.extraText.setVisibility(View.VISIBLE);
        }
	}
	
	private String renderDate(ReturnDate returnDate) {
		Date d = new Date(returnDate.getTime());
		// Always short US style, month/day/year, whatever the device locale.
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
		return df.format(d);
	}

    @Override
    public View getEmptyView() {
        return emptyView;
    }
}
