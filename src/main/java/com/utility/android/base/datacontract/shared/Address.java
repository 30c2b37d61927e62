/*
 * Reads only the city from a library's address object. Other keys are skipped on reading, and a
 * null city is left out when the object is written.
 */
package com.utility.android.base.datacontract.shared;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The postal address of a library.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Address implements Serializable {

	private static final long serialVersionUID = 8851402386577870129L;
	@JsonProperty("city")
	private String city;

	@JsonProperty("city")
	public String getCity() {
		return city;
	}
}
