package com.utility.android.base.datacontract.response;

/**
 * Reply holding the patron's library messages.
 */
public class GetMessagesResponse extends BaseResponse<GetMessagesResult> {

	private static final long serialVersionUID = 798357790514960485L;
}
