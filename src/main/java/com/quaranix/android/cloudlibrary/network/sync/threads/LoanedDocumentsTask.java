/*
 * Refreshes the loaned document list on a background thread. run fetches loans with the global
 * token and, when the response has a result and no error, stores it in Prefs and then cleans up
 * the document directory.
 */
package com.quaranix.android.cloudlibrary.network.sync.threads;

import com.quaranix.android.cloudlibrary.network.CloudApi;
import com.quaranix.android.cloudlibrary.util.BookMaintenance;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetLoanedDocumentsResponse;
import com.utility.android.base.logging.AndroidLog;

public class LoanedDocumentsTask extends Thread {
	public static final String TAG = "LoanedDocumentsTask";

	@Override
	public void run() {
		super.run();
		try {
			final GetLoanedDocumentsResponse response = CloudApi.getLoanedDocuments(Globals.getInstance().getToken());
			if (response != null && response.getError() == null && response.getResult() != null) {
					Prefs.setLoanedDocuments(response);
					BookMaintenance.cleanUpDocumentDirectory();
			}
		} catch (Exception e) {
			// Any failure, including one from the cleanup, is only logged.
			AndroidLog.printStackTrace(TAG, e);
		}
	}
}
