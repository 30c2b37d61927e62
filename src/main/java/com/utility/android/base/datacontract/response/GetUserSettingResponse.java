package com.utility.android.base.datacontract.response;

/**
 * Reply holding the user's settings.
 */
public class GetUserSettingResponse extends BaseResponse<Object> {

	private static final long serialVersionUID = 182215867687364949L;
}
