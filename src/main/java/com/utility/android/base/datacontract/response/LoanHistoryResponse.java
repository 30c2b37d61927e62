package com.utility.android.base.datacontract.response;

/**
 * Reply holding one page of the patron's loan history.
 */
public class LoanHistoryResponse extends BaseResponse<LoanHistoryResult> {

	private static final long serialVersionUID = 2745980654410939L;
}
