package com.quaranix.book.util;

import android.net.Uri;

import java.util.Set;

/**
 * Told when a DRM operation of DRMProcessorClient has finished. An empty set of errors means
 * success.
 */
public interface DRMProcessorClientListener {
	void onActivationFinished(Set<String> errorMessages);

	/**
	 * @param fulfilledFileUri the path of the book file that was fulfilled
	 */
	void onFulfillmentFinished(Set<String> errorMessages, Uri fulfilledFileUri);
}
