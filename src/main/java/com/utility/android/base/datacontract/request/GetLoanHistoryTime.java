package com.utility.android.base.datacontract.request;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A point in time, in epoch milliseconds, that bounds a loan history request.
 */
public class GetLoanHistoryTime {

	@JsonProperty("time")
	private final long time;

	public GetLoanHistoryTime(final long time) {
		this.time = time;
	}
}
