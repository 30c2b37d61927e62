package com.utility.android.base.datacontract.shared;

import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Model class for the loaned document
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LoanedDocument extends IPaginatedBusinessObject {

	/**
	 * Fields are bound by their annotated names. Unknown keys are ignored, and null fields are
	 * left out when this object is written back.
	 */
	private static final long serialVersionUID = 7094330030430050919L;

	/**
	 * This is null when the loan entry has no nested document. catalogDocumentID is a separate key
	 * and is not taken from it.
	 */
	@JsonProperty("document")
	private Document document;
	@JsonProperty("catalogDocumentID")
	private String catalogDocumentID;
	/**
	 * loanDate and dueDate are bound to their own LoanDate and DueDate types.
	 */
	@JsonProperty("loanDate")
	private LoanDate loanDate;
	@JsonProperty("dueDate")
	private DueDate dueDate;
	@JsonProperty("filename")
	private String filename;

	/**
	 * @return the document
	 */
	@JsonProperty("document")
	public Document getDocument() {
		return document;
	}

	/**
	 * @param document
	 *            the document to set
	 */
	@JsonProperty("document")
	public void setDocument(final Document document) {
		this.document = document;
	}

	/**
	 * @return the catalogDocumentID
	 */
	@JsonProperty("catalogDocumentID")
	public String getCatalogDocumentID() {
		return catalogDocumentID;
	}

	/**
	 * @param catalogDocumentID
	 *            the catalogDocumentID to set
	 */
	@JsonProperty("catalogDocumentID")
	public void setCatalogDocumentID(final String catalogDocumentID) {
		this.catalogDocumentID = catalogDocumentID;
	}

	/**
	 * @return the loanDate
	 */
	@JsonProperty("loanDate")
	public LoanDate getLoanDate() {
		return loanDate;
	}

	/**
	 * @param loanDate
	 *            the loanDate to set
	 */
	@JsonProperty("loanDate")
	public void setLoanDate(final LoanDate loanDate) {
		this.loanDate = loanDate;
	}

	/**
	 * @return the dueDate
	 */
	@JsonProperty("dueDate")
	public DueDate getDueDate() {
		return dueDate;
	}

	/**
	 * @param dueDate
	 *            the dueDate to set
	 */
	@JsonProperty("dueDate")
	public void setDueDate(final DueDate dueDate) {
		this.dueDate = dueDate;
	}

	/**
	 * @return the filename
	 */
	@JsonProperty("filename")
	public String getFilename() {
		return filename;
	}

	/**
	 * @param filename
	 *            the filename to set
	 */
	@JsonProperty("filename")
	public void setFilename(final String filename) {
		this.filename = filename;
	}

}
