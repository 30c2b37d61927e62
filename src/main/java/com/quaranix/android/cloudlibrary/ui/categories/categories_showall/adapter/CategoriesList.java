/*
 * Supplies a paginated list with the documents of one content category. For each page request it
 * starts a background task for that category with the current filter and sort direction, adds the
 * returned documents, and then tells the list that the page is done.
 */
package com.quaranix.android.cloudlibrary.ui.categories.categories_showall.adapter;

import android.content.Context;
import android.view.View;

import com.quaranix.android.cloudlibrary.network.CategoriesDocumentAsyncTask;
import com.quaranix.android.cloudlibrary.ui.views.DocumentDataSource;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.utility.android.base.datacontract.response.GetDocumentsInContentCategoryBySearchSourceResponse;
import com.utility.android.base.datacontract.shared.Document;
import com.utility.android.base.logging.AndroidLog;

public class CategoriesList extends DocumentDataSource {
	
	private final String categoryId;

	private static final String TAG = "PresentationShowAllAdapter";
	private static final int PAGE_SIZE = 10;
	private final transient View emptyView;
	
	public CategoriesList(Context context, String categoryId, View view) {		
		super(context, PAGE_SIZE);
		AndroidLog.i(TAG, "PresentationShowAllAdapter");
		this.categoryId = categoryId;
		
		// A fixed count of 1000 pages is set here, and no total from the server is used.
		setNumOfPages(1000);
		
		emptyView = view;
	}

	@Override
	public void makeCall(final int nextPage, final IPageComplete onPageComplete) {
		setCurrentLoadingPage(nextPage);
		
		
		// The offset is the page index times PAGE_SIZE, so page 3 asks for 10 documents starting
		// at offset 30.
		CategoriesDocumentAsyncTask callBack = new CategoriesDocumentAsyncTask(getContext(), categoryId, getFilter(), isInvert(), nextPage*PAGE_SIZE, PAGE_SIZE) {
			
		 @Override
			public void onPostExecute(GetDocumentsInContentCategoryBySearchSourceResponse result) {
			 	super.onPostExecute(result);
			 	
 				// A null result adds nothing, but finishedParsing and the completion callback
 				// still run, so every page request ends.
 				if (result != null) {
 					 for(Document d : result.getResult()){
 					    	add(d);
 					    }
 				}
 				
 				finishedParsing();
				onPageComplete.onWebServiceComplete();
			}

		};
		callBack.start();
	}

	@Override
	public View getEmptyView() {
		return emptyView;
	}

}
