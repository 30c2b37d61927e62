/*
 * Each hit is its own object because the reply nests the document under a searchResult field. It
 * is read-only, and unknown fields are skipped.
 */
package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.Document;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One search hit: the document found.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class BlockingSearchResultAdditional implements Serializable {

	private static final long serialVersionUID = -2290623563457405396L;
	/**
	 * Null when a hit arrives without a searchResult field.
	 */
	@JsonProperty("searchResult")
	private Document searchResult;

	@JsonProperty("searchResult")
	public Document getSearchResult() {
		return searchResult;
	}
}
