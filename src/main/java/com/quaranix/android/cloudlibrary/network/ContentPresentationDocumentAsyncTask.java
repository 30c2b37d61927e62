package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetContentPresentationDocumentsResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * <code>ContentPresentationDocumentAsyncTask</code>. Asynchronous task that
 * makes a network call to the GetContentPresentationDocuments method of the
 * web service.
 *
 */
public class ContentPresentationDocumentAsyncTask extends WebResponseAsyncTask<GetContentPresentationDocumentsResponse> {

	public static final String SORT_BY_TITLE = "TITLE";
	public static final String SORT_BY_AUTHOR = "AUTHOR";
	public static final String SORT_BY_RATING = "rating";
	public static final String SORT_BY_PUBLICATIONDATE = "PUBLICATION_DATE";
	public static final String SORT_BY_NEWEST = "creationDate";

	private String presentationId;
	private int index;
	private int count;
	private String sortBy;
	private boolean invert;

	/**
	 * Constructor.
	 * 
	 * @param context The Android Context.
	 * @param presentationId The id of the Content Presentation web service object.
	 * @param index The index of the first item in the list to be returned.
	 * @param count The max number of items to be returned.
	 * @param sortBy The key to sort by. 
	 * @param invert If the sort order is to be inverted.
	 */
	public ContentPresentationDocumentAsyncTask(Context context, String presentationId, int index, int count, String sortBy, boolean invert) {
		super(context);
		this.presentationId = presentationId;
		this.index = index;
		this.count = count;
		this.sortBy = sortBy;
		this.invert = invert;
	}

	
	@Override
	protected String getTag(){
		return "ContentPresentationDocumentAsyncTask";
	}

	@Override
	protected GetContentPresentationDocumentsResponse doInBackground() {

		GetContentPresentationDocumentsResponse result;

		try {
			result = CloudApi.getContentPresentationDocuments(Globals.getInstance().getToken(), Prefs.getLibraryId(), presentationId, index, count, sortBy, invert);
			
			if(checkResponse(result, false))
				return result;

		} catch (IOException e) {
			AndroidLog.printStackTrace(getTag(), e);
			dealWithNetworkTimeoutOrDisconnect(getWebServiceMode());

		} catch (Exception e) {
			AndroidLog.printStackTrace(getTag(), e);
		}

		return null;
	}
	

	@Override
	protected int getWebServiceMode() {
		return DO_NOTHING_MODE_WEBSERVICE;
	}

}
