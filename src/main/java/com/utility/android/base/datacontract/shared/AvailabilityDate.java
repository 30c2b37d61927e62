package com.utility.android.base.datacontract.shared;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The date from which a held document is sure to be available, or until which a reservation lasts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AvailabilityDate implements Serializable {

	private static final long serialVersionUID = -7275289612295546093L;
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
