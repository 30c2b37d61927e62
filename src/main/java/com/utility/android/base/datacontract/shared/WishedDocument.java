/*
 * Reads one wish-list entry, building its "document" object as a Document and skipping any other
 * key.
 */
package com.utility.android.base.datacontract.shared;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A document the patron has put on the wish list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class WishedDocument implements Serializable {

	private static final long serialVersionUID = -2950357104587419931L;
	@JsonProperty("document")
	private Document document;

	@JsonProperty("document")
	public Document getDocument() {
		// Null when the entry has no "document".
		return document;
	}
}
