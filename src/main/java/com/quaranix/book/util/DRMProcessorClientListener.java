package com.quaranix.book.util;

import android.net.Uri;

import java.util.Set;

/**
 * Told when a DRM operation of DRMProcessorClient has finished. An empty set of errors means
 * success.
 */
public interface DRMProcessorClientListener {
	void onActivationFinished(Set<String> errorMessages);

	void onDeactivationFinished(Set<String> errorMessages);

	/**
	 * @param fulfilledFileUri the path of the book file that was fulfilled
	 */
	void onFulfillmentFinished(Set<String> errorMessages, Uri fulfilledFileUri);

	/**
	 * @param followUpUri a page the user must visit to finish joining, or null
	 */
	void onJoinAccountsFinished(Set<String> errorMessages, Uri followUpUri);
}
