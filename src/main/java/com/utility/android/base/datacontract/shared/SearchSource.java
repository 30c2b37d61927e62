package com.utility.android.base.datacontract.shared;

/**
 * The kinds of content a search or list covers; their names are sent to the service.
 */
public enum SearchSource {
	CONTENT_TYPE_EBOOK,
	CONTENT_TYPE_AUDIO,
	/** Only what the library holds copies of. */
	AVAILABLE_LIBRARY_STOCK
}
