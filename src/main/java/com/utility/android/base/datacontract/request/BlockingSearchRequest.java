package com.utility.android.base.datacontract.request;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The type hint sent as the last argument of a blocking search.
 */
public class BlockingSearchRequest {

	@JsonProperty("javaClass")
	private final String javaClass;

	public BlockingSearchRequest(final String javaClass) {
		this.javaClass = javaClass;
	}
}
