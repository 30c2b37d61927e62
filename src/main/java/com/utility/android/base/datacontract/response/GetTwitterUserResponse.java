/*
 * Types the generic BaseResponse's result as one TwitterUser and adds nothing else.
 */
package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.twitter.TwitterUser;

/**
 * A Twitter user.
 */
public class GetTwitterUserResponse extends BaseResponse<TwitterUser> {

	private static final long serialVersionUID = 968308612669916479L;
}
