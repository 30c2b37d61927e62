package com.utility.android.base.datacontract.shared;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The date a loaned document was returned.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReturnDate implements Serializable {

	private static final long serialVersionUID = -6374600789526228265L;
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
