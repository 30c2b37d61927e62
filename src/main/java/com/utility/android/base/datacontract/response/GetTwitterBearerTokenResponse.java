package com.utility.android.base.datacontract.response;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Twitter's reply to an application sign-in: the bearer token.
 */
public class GetTwitterBearerTokenResponse extends BaseResponse<Object> {

	private static final long serialVersionUID = 6211870349757330472L;
	@JsonProperty("access_token")
	private String token;

	@JsonProperty("access_token")
	public String getToken() {
		return token;
	}
}
