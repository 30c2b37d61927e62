package com.utility.android.base.datacontract.shared;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The longest loan a library grants, as a count of a duration unit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MaxLoanTime implements Serializable {

	private static final long serialVersionUID = -6281609466640000436L;
	@JsonProperty("value")
	private long value;
	@JsonProperty("unit")
	private DurationUnit unit;

	/**
	 * @return the loan time in milliseconds; 0 without a unit
	 */
	public long toMilliseconds() {
		return unit == null ? 0 : value * unit.toMilliseconds();
	}
}
