/*
 * Pairs a page's loan entries with a documents object. Each Entry names its document only by
 * documentID, so a caller resolves it through getDocuments(). Jackson fills both fields without
 * setters, and each is null when its key is missing.
 */
package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.Entry;
import com.utility.android.base.datacontract.shared.HistoryDocuments;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One page of loan history: the entries, and the documents they name by id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LoanHistoryResult implements Serializable {

	private static final long serialVersionUID = -7400447410945016470L;
	@JsonProperty("documents")
	private HistoryDocuments documents;
	@JsonProperty("entries")
	private List<Entry> entries;

	@JsonProperty("documents")
	public HistoryDocuments getDocuments() {
		return documents;
	}

	@JsonProperty("entries")
	public List<Entry> getEntries() {
		return entries;
	}
}
