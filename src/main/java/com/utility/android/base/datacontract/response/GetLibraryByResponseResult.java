/*
 * Maps a library's JSON details onto fields that Jackson fills through their annotations. The
 * class has getters only, so callers can read the values but never change them. Strings and nested
 * objects stay null when their key is missing, and the three flags stay false. Unknown keys are
 * skipped on reading and null fields are left out on writing, so writing a copy and reading it
 * back keeps every key this class knows and drops the rest.
 */
package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.Address;
import com.utility.android.base.datacontract.shared.LibraryAttributes;
import com.utility.android.base.datacontract.shared.MaxLoanTime;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The details of one library; the app keeps them as JSON in its preferences.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetLibraryByResponseResult implements Serializable {

	private static final long serialVersionUID = -1434502962513620393L;
	@JsonProperty("name")
	private String name;
	@JsonProperty("urlName")
	private String urlName;
	@JsonProperty("url")
	private String url;
	@JsonProperty("supportUrl")
	private String supportUrl;
	@JsonProperty("supportEmail")
	private String supportEmail;
	/**
	 * A missing hasImage key reads as false, the primitive default, not as unknown.
	 */
	@JsonProperty("hasImage")
	private boolean hasImage;
	@JsonProperty("patronPin")
	private boolean patronPin;
	@JsonProperty("supportsLoanHistory")
	private boolean supportsLoanHistory;
	@JsonProperty("twitterFeedID")
	private String twitterFeedID;
	/**
	 * Only the city of the nested address is read; its other keys are dropped.
	 */
	@JsonProperty("address")
	private Address address;
	@JsonProperty("attributes")
	private LibraryAttributes attributes;
	@JsonProperty("maxLoanTime")
	private MaxLoanTime maxLoanTime;
	/**
	 * Search sources nest three deep: getSearchSources().getSearchArea().getSources() yields the
	 * source names. Any step may be null when its key is missing, so callers check each level.
	 */
	@JsonProperty("searchSources")
	private LibrarySearchSources searchSources;

	@JsonProperty("name")
	public String getName() {
		return name;
	}

	@JsonProperty("urlName")
	public String getUrlName() {
		return urlName;
	}

	@JsonProperty("url")
	public String getUrl() {
		return url;
	}

	@JsonProperty("supportUrl")
	public String getSupportUrl() {
		return supportUrl;
	}

	@JsonProperty("supportEmail")
	public String getSupportEmail() {
		return supportEmail;
	}

	@JsonProperty("hasImage")
	public boolean isHasImage() {
		return hasImage;
	}

	/**
	 * Whether patrons sign in with a PIN beside their card number.
	 */
	@JsonProperty("patronPin")
	public boolean isPatronPin() {
		return patronPin;
	}

	@JsonProperty("supportsLoanHistory")
	public boolean isSupportsLoanHistory() {
		return supportsLoanHistory;
	}

	@JsonProperty("twitterFeedID")
	public String getTwitterFeedID() {
		return twitterFeedID;
	}

	@JsonProperty("address")
	public Address getAddress() {
		return address;
	}

	@JsonProperty("attributes")
	public LibraryAttributes getAttributes() {
		return attributes;
	}

	@JsonProperty("maxLoanTime")
	public MaxLoanTime getMaxLoanTime() {
		return maxLoanTime;
	}

	@JsonProperty("searchSources")
	public LibrarySearchSources getSearchSources() {
		return searchSources;
	}
}
