/*
 * Maps a JSON object with two string keys onto read-only fields. Jackson fills the fields through
 * their annotations because there are no setters. Unknown keys are skipped, and null values are
 * left out when the object is written back.
 */
package com.utility.android.base.datacontract.response;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One library of a state, as offered at sign-in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetLibraryByBranchStateResult implements Serializable {

	private static final long serialVersionUID = 3325981947432851360L;
	@JsonProperty("libraryID")
	private String libraryID;
	@JsonProperty("name")
	private String name;

	@JsonProperty("libraryID")
	public String getLibraryID() {
		return libraryID;
	}

	@JsonProperty("name")
	public String getName() {
		return name;
	}
}
