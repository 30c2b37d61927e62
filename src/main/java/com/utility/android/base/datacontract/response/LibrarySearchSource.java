/*
 * Holds the list under the sources key, the innermost step of a library's search-source nesting.
 * The list is null when the key is missing, and unknown keys beside it are skipped.
 */
package com.utility.android.base.datacontract.response;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The content types (SearchSource names) searched in one area of a library.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LibrarySearchSource implements Serializable {

	private static final long serialVersionUID = -3158713598457788409L;
	@JsonProperty("sources")
	private List<String> sources;

	@JsonProperty("sources")
	public List<String> getSources() {
		return sources;
	}
}
