/*
 * Paginated data source for books of interest. makeCall records the requested page, fetches
 * documents in the background and appends each returned Document. It then finishes parsing and
 * signals completion, even when the request failed. hasBooksOfInterest reports whether any item
 * has been loaded, and getEmptyView returns the view given at construction.
 */
package com.quaranix.android.cloudlibrary.ui.mybooks;

import android.content.Context;
import android.view.View;

import com.quaranix.android.cloudlibrary.network.GetBooksOfInterestDocumentsAsyncTask;
import com.quaranix.android.cloudlibrary.ui.views.DocumentDataSource;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.utility.android.base.datacontract.response.GetBooksOfInterestDocumentsResponse;
import com.utility.android.base.datacontract.shared.Document;

import java.io.Serializable;

@SuppressWarnings("serial")
class GetBooksOfInterestAdapter extends DocumentDataSource implements Serializable {
	private static final int PAGE_SIZE = 10;
	/**
	 * Transient because a View cannot be serialized. After deserialization the field is null, so
	 * getEmptyView would return null.
	 */
	private final transient View emptyView;
	
	public GetBooksOfInterestAdapter(Context context, View emptyView) {
		super(context, PAGE_SIZE);
		this.emptyView = emptyView;

	}
	
	@Override
	public void makeCall(final int pageToLoad, final IPageComplete onPageComplete) {
		this.setCurrentLoadingPage(pageToLoad);
		
		new GetBooksOfInterestDocumentsAsyncTask(this.getContext())
	    {
	        @Override
	        public void onPostExecute(GetBooksOfInterestDocumentsResponse result)
	        {
	        	super.onPostExecute(result);
	        	
	        	// A null result, or one carrying an error, adds nothing, but the steps below still
	        	// run so the page's loading ends.
	        	if((result != null) && (result.getError() == null)) {
	        		for( final Document d : result.getResult()) {
	        			GetBooksOfInterestAdapter.this.add(d);
	        		}   
	        	}

	        	GetBooksOfInterestAdapter.this.finishedParsing();	        	
	        	onPageComplete.onWebServiceComplete();

	        }	        
	    }.start();
		
	}
	
	public boolean hasBooksOfInterest() {
		// True once at least one document has been added; it stays false before any response
		// arrives.
		return this.getItems().size() > 0;
	}

	@Override
	public View getEmptyView() {
		return this.emptyView;
	}
}
