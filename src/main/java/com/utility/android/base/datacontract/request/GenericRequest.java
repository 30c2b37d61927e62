package com.utility.android.base.datacontract.request;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Body of one service call: the "Service.method" name and its positional arguments.
 */
public class GenericRequest {

	@JsonProperty("method")
	private final String method;
	@JsonProperty("params")
	private final Object[] params;

	public GenericRequest(final String method, final Object[] params) {
		this.method = method;
		this.params = params;
	}
}
