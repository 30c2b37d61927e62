/*
 * Types the generic BaseResponse's result as one User; no fields are added.
 */
package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.User;

/**
 * Reply holding the signed-in user.
 */
public class GetUserResponse extends BaseResponse<User> {

	private static final long serialVersionUID = 1053311961649560378L;
}
