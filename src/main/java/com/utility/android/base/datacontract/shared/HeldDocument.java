/*
 * Holds a hold's document and availability date. It meets the IDocumentContainer interface through
 * getDocument and updateDocument, and it also extends IPaginatedBusinessObject.
 */
package com.utility.android.base.datacontract.shared;

import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A document the patron has on hold, and when it is sure to be available.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class HeldDocument extends IPaginatedBusinessObject implements IDocumentContainer, Serializable {

	private static final long serialVersionUID = -5128270418331958216L;
	@JsonProperty("document")
	private Document document;
	/**
	 * Null while no date can be promised.
	 */
	@JsonProperty("guaranteedAvailabilityDate")
	private AvailabilityDate guaranteedAvailabilityDate;

	@Override
	@JsonProperty("document")
	public Document getDocument() {
		return document;
	}

	/**
	 * Replaces the held document in place. The method has no JSON annotation and no set prefix, so
	 * Jackson does not use it, and deserialization fills the field directly.
	 */
	@Override
	public void updateDocument(final Document document) {
		this.document = document;
	}

	@JsonProperty("guaranteedAvailabilityDate")
	public AvailabilityDate getGuaranteedAvailabilityDate() {
		return guaranteedAvailabilityDate;
	}
}
