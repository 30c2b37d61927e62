/*
 * Reads the "properties" object of a LibraryNotification: the id of the document the message
 * concerns and when its offer ends.
 */
package com.utility.android.base.datacontract.shared;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * What a library message is about: a document, and when the offer in it ends.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MessageProperties implements Serializable {

	private static final long serialVersionUID = -2069564066437311264L;
	@JsonProperty("documentId")
	private String documentId;
	/**
	 * Jackson reads a java.util.Date from a number of epoch milliseconds or from a date string,
	 * and by default writes it back as milliseconds.
	 */
	@JsonProperty("expirationDate")
	private Date expirationDate;

	@JsonProperty("documentId")
	public String getDocumentId() {
		return documentId;
	}

	@JsonProperty("expirationDate")
	public Date getExpirationDate() {
		// Null when the JSON had no "expirationDate".
		return expirationDate;
	}
}
