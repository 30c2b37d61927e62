package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.request.BlockingSearchRequest;
import com.utility.android.base.datacontract.response.BlockingSearchResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * <code>CreateSearchAsyncTask</code>. Asynchronous task that
 * makes a network call to the CreateSearch method of the
 * web service.
 *
 */
public class CreateSearchAsyncTask extends WebResponseAsyncTask<BlockingSearchResponse>{
	public final static int PAGE_SIZE = 10;
	
	private String searchString;
	private String sort;
	private boolean invert;
	
	/**
	 * Constructor.
	 * 
	 * @param context The Android Context.
	 * @param searchString The text against which to find matches.
	 * @param sort The key to sort by. 
	 * @param invert If the sort order is to be inverted.
	 */
	public CreateSearchAsyncTask(Context context, String searchString, String sort, boolean invert) {
		super(context);
		this.searchString = searchString;
		this.invert = invert;
		this.sort = sort; 
	}

	@Override
	protected String getTag(){
		return "CreateSearchAsyncTask";
	}

	@Override
	protected BlockingSearchResponse doInBackground() {
		BlockingSearchResponse result;

		try {
			
			result = CloudApi.createBlockingSearch(Globals.getInstance().getToken(),
					searchString, 
					PAGE_SIZE, 
					10000, 
					sort, 
					invert, 
					null,
					null, 
					new BlockingSearchRequest("Object"));
			
			if(checkResponse(result, true))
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
	protected int getWebServiceMode(){
		return OFFLINE_MODE_WEBSERVICE;
	}
}
