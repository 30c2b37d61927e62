package com.utility.android.base.datacontract.response;

/**
 * Reply of an anonymous sign-in: the anonymous token.
 */
public class AuthenticateAnonymousUserResponse extends BaseResponse<AuthenticatePatronResult> {

	private static final long serialVersionUID = 856937483679150393L;
}
