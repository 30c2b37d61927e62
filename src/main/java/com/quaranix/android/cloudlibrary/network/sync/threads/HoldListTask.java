/*
 * Refreshes the cached hold queue on a background thread. run fetches the documents in the hold
 * queue with the global token and stores the response in Prefs only when it exists and carries no
 * error.
 */
package com.quaranix.android.cloudlibrary.network.sync.threads;

import com.quaranix.android.cloudlibrary.network.CloudApi;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetDocumentsInHoldQueueResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

public class HoldListTask extends Thread {
	private static final String TAG = "HoldListTask";

	@Override
	public void run() {
		super.run();
		GetDocumentsInHoldQueueResponse getHoldsResponse;
		try {
			getHoldsResponse = CloudApi.getDocumentsInHoldQueue(Globals
					.getInstance().getToken());
			if (getHoldsResponse != null && getHoldsResponse.getError() ==null) {
				Prefs.setHeldDocuments(getHoldsResponse);
			}
		} catch (IOException e) {
			// Failures are only logged: no sync-failure report is raised, and the stored holds
			// stay as they were.
			AndroidLog.printStackTrace(TAG, e);
		} catch (Exception e) {
			AndroidLog.printStackTrace(TAG, e);
		}
		
	}	
}
