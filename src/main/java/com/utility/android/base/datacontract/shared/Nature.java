/*
 * Reads a service country's name and home country code as two strings; other keys are skipped, and
 * null fields are left out on writing.
 */
package com.utility.android.base.datacontract.shared;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A country the service runs in, such as "3m.us", and its home country code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Nature implements Serializable {

	private static final long serialVersionUID = -2665305593990312307L;
	@JsonProperty("name")
	private String name;
	@JsonProperty("homeCountry")
	private String homeCountry;

	@JsonProperty("name")
	public String getName() {
		return name;
	}

	@JsonProperty("homeCountry")
	public String getHomeCountry() {
		// Null when the JSON has no "homeCountry" key.
		return homeCountry;
	}
}
