package com.utility.android.base.datacontract.response;

/**
 * Reply of a change of the user's e-mail address.
 */
public class EmailChangeResponse extends BaseResponse<Object> {

	private static final long serialVersionUID = 204410946010813751L;
}
