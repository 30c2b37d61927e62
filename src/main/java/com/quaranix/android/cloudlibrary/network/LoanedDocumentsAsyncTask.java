/*
 * Downloads the user's loaned documents. When the response passes checkResponse and has a result,
 * it is stored with Prefs.setLoanedDocuments and then BookMaintenance.cleanUpDocumentDirectory
 * runs. Any other outcome yields null.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.util.BookMaintenance;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetLoanedDocumentsResponse;
import com.utility.android.base.logging.AndroidLog;

public class LoanedDocumentsAsyncTask extends WebResponseAsyncTask<GetLoanedDocumentsResponse> {
	public static final String TAG = "LoanedDocumentsAsyncTask"; //$NON-NLS-1$
	
	public LoanedDocumentsAsyncTask(Context context) {
		super(context);
	} 

	@Override
	protected GetLoanedDocumentsResponse doInBackground() {

		try {
			GetLoanedDocumentsResponse result = CloudApi.getLoanedDocuments(Globals.getInstance().getToken());
			
			if (checkResponse(result, false)) {
				// The store comes before the directory cleanup, so the cleanup runs after the new
				// loan list is saved.
				if(result.getResult() != null){
					Prefs.setLoanedDocuments(result);
					BookMaintenance.cleanUpDocumentDirectory();
					
					return result;
				}
			}
		} catch (Exception e) {
			// IOException is also caught by this single handler, so unlike the other tasks no
			// timeout or disconnect handling runs here.
			AndroidLog.printStackTrace(TAG, e);
		}
		
		return null;
	}

	@Override
	protected int getWebServiceMode() {
		return DO_NOTHING_MODE_WEBSERVICE;
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
