/*
 * One page of a search reply as read from JSON. Unknown fields are skipped, and null fields are
 * left out when writing. Every field is filled only by the mapper, since the class has no setters.
 */
package com.utility.android.base.datacontract.response;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One page of search hits, the id that fetches the other pages, and the hit counts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class BlockingSearchResult implements Serializable {

	private static final long serialVersionUID = 8373360146190383962L;
	@JsonProperty("searchID")
	private String searchID;
	/**
	 * Both counts are primitive ints, so a reply that lacks them reads as 0 rather than null.
	 */
	@JsonProperty("totalNumberOfResults")
	private int totalNumberOfResults;
	@JsonProperty("availableNumberOfResults")
	private int availableNumberOfResults;
	/**
	 * Holds only this page's hits. It is null when the reply has no results field, and an empty
	 * list when the field is present but empty.
	 */
	@JsonProperty("results")
	private List<BlockingSearchResultAdditional> results;

	@JsonProperty("searchID")
	public String getSearchID() {
		return searchID;
	}

	@JsonProperty("totalNumberOfResults")
	public int getTotalNumberOfResults() {
		return totalNumberOfResults;
	}

	@JsonProperty("availableNumberOfResults")
	public int getAvailableNumberOfResults() {
		return availableNumberOfResults;
	}

	@JsonProperty("results")
	public List<BlockingSearchResultAdditional> getResults() {
		return results;
	}
}
