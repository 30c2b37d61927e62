package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.LoanedDocument;

import java.util.List;

/**
 * Reply listing the patron's loans.
 */
public class GetLoanedDocumentsResponse extends BaseResponse<List<LoanedDocument>> {

	private static final long serialVersionUID = -1985472120383537046L;

	/**
	 * The loan whose loaned or catalog document has the given id, or null.
	 */
	public LoanedDocument findByDocumentId(final String documentId) {
		if (getResult() != null && documentId != null) {
			for (LoanedDocument loanedDocument : getResult()) {
				if (documentId.equals(loanedDocument.getCatalogDocumentID()) || (loanedDocument.getDocument() != null
						&& documentId.equals(loanedDocument.getDocument().getDocumentID()))) {
					return loanedDocument;
				}
			}
		}
		return null;
	}
}
