/*
 * Reads a presentation's id, display name and document count from JSON and returns them through
 * the three IPresentation getters. It also extends IPaginatedBusinessObject from the paginated
 * list library.
 */
package com.utility.android.base.datacontract.shared;

import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A content presentation: a shelf of documents the library features.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Presentation extends IPaginatedBusinessObject implements IPresentation, Serializable {

	private static final long serialVersionUID = 7731513598393402791L;
	@JsonProperty("presentationID")
	private String presentationID;
	@JsonProperty("displayName")
	private String displayName;
	/**
	 * A primitive long: a missing "size" key reads as 0, not null.
	 */
	@JsonProperty("size")
	private long size;

	@Override
	@JsonProperty("presentationID")
	public String getPresentationID() {
		return presentationID;
	}

	@Override
	@JsonProperty("displayName")
	public String getDisplayName() {
		return displayName;
	}

	@Override
	@JsonProperty("size")
	public long getSize() {
		return size;
	}
}
