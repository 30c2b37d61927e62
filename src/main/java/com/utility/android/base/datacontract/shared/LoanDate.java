/*
 * Reads a loan date's JSON object, taking its one "time" key as a long and ignoring any other key.
 */
package com.utility.android.base.datacontract.shared;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The date a document was loaned.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LoanDate implements Serializable {

	private static final long serialVersionUID = -653480165131987177L;
	/**
	 * A primitive long: a missing "time" key leaves it at 0, the epoch itself, so a missing date
	 * cannot be told apart from that instant.
	 */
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
