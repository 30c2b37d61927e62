/*
 * Wraps the one searchArea object of a library's search-source settings. getSearchArea() returns
 * null when that key is absent, so callers check it before reading the source names.
 */
package com.utility.android.base.datacontract.response;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The search sources a library offers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LibrarySearchSources implements Serializable {

	private static final long serialVersionUID = 5950117326590871385L;
	@JsonProperty("searchArea")
	private LibrarySearchSource searchArea;

	@JsonProperty("searchArea")
	public LibrarySearchSource getSearchArea() {
		return searchArea;
	}
}
