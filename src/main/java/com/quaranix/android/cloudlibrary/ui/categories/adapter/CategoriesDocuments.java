/*
 * Loads the documents of one content category page by page. makeCall records the page, queries the
 * category on a background thread and adds each returned document. Then, on the UI thread, it
 * calls finishedParsing and the page callback. The page limit is set to 1000 at construction.
 */
package com.quaranix.android.cloudlibrary.ui.categories.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.quaranix.android.cloudlibrary.network.CloudApi;
import com.quaranix.android.cloudlibrary.ui.views.PresentationBaseDocumentsAdapter;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetDocumentsInContentCategoryBySearchSourceResponse;
import com.utility.android.base.datacontract.shared.Document;
import com.utility.android.base.logging.AndroidLog;

import java.io.Serializable;

public class CategoriesDocuments extends PresentationBaseDocumentsAdapter implements Serializable {

	private static final long serialVersionUID = -302361166300399404L;
	private String categoryId;
	private static final String TAG = "CategoriesDocumentsAdapter";
	
	public CategoriesDocuments(Context context, String id, String action) {
		super(context, action);
		this.categoryId = id;
		setNumOfPages(1000);
	}
	
	@Override
	public View getEmptyView() {
		return null;
	}
	
	@Override
	public void makeCall(final int pageToLoad, final IPageComplete onPageComplete) {
		setCurrentLoadingPage(pageToLoad);
		// Runs off the UI thread; items are buffered here, and the page is shown and the completion
		// callback runs on the UI thread.
		Thread BookSearchThread = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// The offset is pageToLoad * PAGE_SIZE and the count is PAGE_SIZE. For
					// example, page 2 starts at item 2 * PAGE_SIZE. PAGE_SIZE comes from the base
					// adapter.
					GetDocumentsInContentCategoryBySearchSourceResponse searchInformation = CloudApi.getDocumentsInContentCategoryBySearchSource(
							Globals.getInstance().getToken(),
							categoryId,
							true,
							"",
							getFilter(),
							isInvert(),
							pageToLoad * PAGE_SIZE,
							PAGE_SIZE);
					
					// A null response or one carrying an error adds nothing, but the finally block
					// still signals completion.
					if (searchInformation != null && searchInformation.getError() == null) {
						for (Document d : searchInformation.getResult()) { add(d); }
					}
				} catch (Exception e) {
					AndroidLog.printStackTrace(TAG, e);
				} finally {
					// With a null context the completion callback never runs. The cast requires
					// the context to be an Activity.
					if (getContext() != null) {
						((Activity)getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finishedParsing();
								onPageComplete.onWebServiceComplete();
							}});
					}
				}
			}
		};
		// Runs one step below normal thread priority.
		BookSearchThread.setPriority(Thread.NORM_PRIORITY - 1);
		BookSearchThread.start();
	}
}
