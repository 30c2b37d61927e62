/*
 * Reads a location's "abbreviation" and "name" keys as two strings that only Jackson sets; other
 * keys are skipped.
 */
package com.utility.android.base.datacontract.shared;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A state or province that has libraries.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Location implements Serializable {

	private static final long serialVersionUID = 6618785270542006853L;
	/**
	 * A key missing from the JSON leaves its field null, and NON_NULL then leaves it out when the
	 * object is written back.
	 */
	@JsonProperty("abbreviation")
	private String abbreviation;
	@JsonProperty("name")
	private String name;

	@JsonProperty("abbreviation")
	public String getAbbreviation() {
		return abbreviation;
	}

	@JsonProperty("name")
	public String getName() {
		return name;
	}
}
