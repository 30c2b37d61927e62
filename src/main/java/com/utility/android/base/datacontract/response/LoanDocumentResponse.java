package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.LoanedDocument;

/**
 * Reply of a loan: the new loan.
 */
public class LoanDocumentResponse extends BaseResponse<LoanedDocument> {

	private static final long serialVersionUID = 735071644844047715L;
}
