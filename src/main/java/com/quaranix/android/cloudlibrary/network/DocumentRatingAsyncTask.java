package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.request.StarsRequest;
import com.utility.android.base.datacontract.response.GenericResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * <code>DocumentRatingAsyncTask</code>. Asynchronous task that
 * makes a network call to the postVoteForDocument method of the
 * web service.
 *
 */
public class DocumentRatingAsyncTask extends WebResponseAsyncTask<GenericResponse>{
	
	private String documentId;
	private Integer stars;
	
	/**
	 * Constructor.
	 * 
	 * @param context The Android Context.
	 * @param documentId The web service id of the object to be rated.
	 * @param stars The desired star rating.
	 */
	public DocumentRatingAsyncTask(Context context, String documentId, Integer stars) {
		super(context);
		this.documentId = documentId;
		this.stars = stars;
	}

	@Override
	protected String getTag(){
		return "DocumentRatingAsyncTask";
	}
	
	@Override
	protected GenericResponse doInBackground() {
		
		try {
			StarsRequest starsRequest = new StarsRequest(stars.toString());
			
			return CloudApi.postVoteForDocument(Globals.getInstance().getToken(), documentId, starsRequest);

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
		return OFFLINE_MODE_WEBSERVICE;
	}

}
