/*
 * Maps one history record. documentID is a plain string, the two dates are nested objects that
 * Jackson builds from their own keys, and the fields, which have no setters, are filled through
 * their annotations.
 */
package com.utility.android.base.datacontract.shared;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One loan in the patron's history: which document, and when it was loaned and returned.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Entry implements Serializable {

	private static final long serialVersionUID = -8012994016463390937L;
	@JsonProperty("documentID")
	private String documentID;
	@JsonProperty("loanDate")
	private LoanDate loanDate;
	/**
	 * Null when the reply has no returnDate key, so callers check it before reading from it.
	 */
	@JsonProperty("returnDate")
	private ReturnDate returnDate;

	@JsonProperty("documentID")
	public String getDocumentID() {
		return documentID;
	}

	@JsonProperty("loanDate")
	public LoanDate getLoanDate() {
		return loanDate;
	}

	@JsonProperty("returnDate")
	public ReturnDate getReturnDate() {
		return returnDate;
	}
}
