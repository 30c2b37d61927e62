package com.utility.android.base.datacontract.response;

/**
 * Reply of a validated change of the user's settings.
 */
public class ChangeUserSettingsWithValidationResponse extends BaseResponse<Object> {

	private static final long serialVersionUID = 1087456124052971183L;
}
