package com.utility.android.base.datacontract.shared;

import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A document kept for the patron to borrow, and until when.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReservedDocument extends IPaginatedBusinessObject implements Serializable {

	private static final long serialVersionUID = 2785467651409339153L;
	@JsonProperty("document")
	private Document document;
	@JsonProperty("expirationDate")
	private AvailabilityDate expirationDate;

	@JsonProperty("document")
	public Document getDocument() {
		return document;
	}

	/**
	 * @return the last date the reservation can be borrowed
	 */
	@JsonProperty("expirationDate")
	public AvailabilityDate getExpirationDate() {
		return expirationDate;
	}
}
