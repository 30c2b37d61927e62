package com.utility.android.base.datacontract.response;

/**
 * Reply of a patron sign-in: the token, or the messages that say why there is none.
 */
public class AuthenticatePatronResponse extends BaseResponse<AuthenticatePatronResult> {

	private static final long serialVersionUID = 25254455053933255L;
}
