package com.utility.android.base.datacontract.response;

/**
 * Reply of a change of the user's parameters.
 */
public class ChangeUserParametersResponse extends BaseResponse<Object> {

	private static final long serialVersionUID = 533794943323480201L;
}
