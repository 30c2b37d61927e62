/*
 * Reads the service's error object, taking "reaktorErrorCode" and "msg" as strings and skipping
 * any other key.
 */
package com.utility.android.base.datacontract.shared;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * An error reported by the service: its code, such as AUTHENTICATION_INVALID, and its message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReaktorError implements Serializable {

	private static final long serialVersionUID = -2316541066245893316L;
	/**
	 * A plain string rather than an enum, so an error code this app does not know still reads
	 * without failing.
	 */
	@JsonProperty("reaktorErrorCode")
	private String reaktorErrorCode;
	@JsonProperty("msg")
	private String msg;

	@JsonProperty("reaktorErrorCode")
	public String getReaktorErrorCode() {
		return reaktorErrorCode;
	}

	@JsonProperty("msg")
	public String getMsg() {
		// Null when the error has no "msg".
		return msg;
	}
}
