package com.utility.android.base.datacontract.response;

/**
 * Reply holding the user's validation basket.
 */
public class GetValidationBasketResponse extends BaseResponse<Object> {

	private static final long serialVersionUID = 932851184862437340L;
}
