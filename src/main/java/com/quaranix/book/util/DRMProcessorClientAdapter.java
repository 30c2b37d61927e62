package com.quaranix.book.util;

import android.net.Uri;

import java.util.Set;

/**
 * A DRMProcessorClientListener that ignores every result; subclasses override the ones they need.
 */
public class DRMProcessorClientAdapter implements DRMProcessorClientListener {
	@Override
	public void onActivationFinished(Set<String> errorMessages) {
	}

	@Override
	public void onFulfillmentFinished(Set<String> errorMessages, Uri fulfilledFileUri) {
	}
}
