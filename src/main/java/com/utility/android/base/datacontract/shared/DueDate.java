/*
 * Reads the loan end time from the time key as a long, which holds epoch milliseconds beyond the
 * int range; a missing key leaves 0.
 */
package com.utility.android.base.datacontract.shared;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The date a loan ends.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DueDate implements Serializable {

	private static final long serialVersionUID = -469780780118721145L;
	@JsonProperty("time")
	private long time;

	/**
	 * @return the time in epoch milliseconds
	 */
	@JsonProperty("time")
	public long getTime() {
		return time;
	}
}
