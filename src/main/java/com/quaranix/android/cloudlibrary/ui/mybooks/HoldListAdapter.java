/*
 * Data source for the hold list. makeCall fetches the held documents in one background request,
 * appends each HeldDocument, then finishes parsing and signals completion whether or not the
 * request succeeded. setValues has DocumentDataSource bind the held item's inner Document, then
 * shows its guaranteed availability date, if any, in the row's extra text. The view given at
 * construction serves as the list's empty state.
 */
package com.quaranix.android.cloudlibrary.ui.mybooks;

import android.content.Context;
import android.view.View;

import com.quaranix.android.cloudlibrary.network.HoldListAsyncTask;
import com.quaranix.android.cloudlibrary.ui.actions.DocumentViewHolder;
import com.quaranix.android.cloudlibrary.ui.views.DocumentDataSource;
import com.quaranix.android.cloudlibrary.util.CalendarUtil;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;
import com.utility.android.base.datacontract.response.GetDocumentsInHoldQueueResponse;
import com.utility.android.base.datacontract.shared.AvailabilityDate;
import com.utility.android.base.datacontract.shared.HeldDocument;
import com.utility.android.base.logging.AndroidLog;

import java.io.Serializable;

public class HoldListAdapter extends DocumentDataSource implements Serializable {

	private static final long serialVersionUID = -6915809129276900045L;
	/**
	 * Transient because a View cannot be serialized. After deserialization it is null.
	 */
	private final transient View emptyView;
	
	private static final String TAG = "HoldListAdapter";

	
	private static final int PAGE_SIZE = 100;
	
	public HoldListAdapter(Context context, View emptyView) {
		super(context, PAGE_SIZE);
				
		// The request takes no page argument and pageToLoad is only recorded, so the whole hold
		// queue counts as one page.
		this.setNumOfPages(1);
		this.emptyView = emptyView;
	}

	@Override
	public void makeCall(final int pageToLoad, final IPageComplete onPageComplete) {
		this.setCurrentLoadingPage(pageToLoad);
		 new HoldListAsyncTask(this.getContext())
			{
				@Override
				public void onPostExecute(GetDocumentsInHoldQueueResponse result)
				{
					super.onPostExecute(result);
					// A failed or null response adds no items, but completion still runs so
					// loading ends.
					if( (result != null) && (result.getError() == null) )
					{
						for( HeldDocument d : result.getResult() ) {
							HoldListAdapter.this.add(d);
						}
					}
					AndroidLog.i(HoldListAdapter.TAG, "Finished Parsing");
					HoldListAdapter.this.finishedParsing();
					onPageComplete.onWebServiceComplete();
				}
				
			}.start();		 
	}
	
	@Override
    public void setValues(IPaginatedBusinessObject iPaginatedBusinessObject,
            View convertView, int pos) {  

        // The holder comes from the row's tag, which the base class binding is expected to have
        // set.
        DocumentViewHolder vh = (DocumentViewHolder) convertView
		        .getTag();

        // Only HeldDocument items belong in this source; any other type would fail this cast.
        HeldDocument heldDoc = ((HeldDocument)iPaginatedBusinessObject);
        // The base binding runs first on the inner Document, and the availability text is set
        // after it.
        super.setValues(heldDoc.getDocument(), convertView, pos);
        
        String guaranteedAvailabilityString;

        AvailabilityDate availabilityDate = heldDoc.getGuaranteedAvailabilityDate();
        if (availabilityDate == null) {
        	// INVISIBLE rather than GONE, so the text's layout space is kept.
        	vh.extraText.setVisibility(View.INVISIBLE);
        }
        else {
        	// The date is passed as its millisecond value in string form. A null formatted result
        	// hides the text as well, and only this path also clears it.
        	guaranteedAvailabilityString = CalendarUtil.getFormattedGuaranteedAvailability(Long.toString(availabilityDate.getTime()));
        	if (guaranteedAvailabilityString != null) {
		        vh.extraText.setText(guaranteedAvailabilityString);
                vh.extraText.setVisibility(View.VISIBLE);
        	}
        	else {
        		vh.extraText.setText("");
        		vh.extraText.setVisibility(View.INVISIBLE);
        	}
        }
  
    }
	
	@Override
	public View getEmptyView() {
		return this.emptyView;
	}
	
}
