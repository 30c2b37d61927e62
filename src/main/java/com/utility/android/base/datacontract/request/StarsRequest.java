package com.utility.android.base.datacontract.request;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A patron's rating of a document, "1" to "5" stars.
 */
public class StarsRequest {

	@JsonProperty("stars")
	private final String stars;

	public StarsRequest(final String stars) {
		this.stars = stars;
	}
}
