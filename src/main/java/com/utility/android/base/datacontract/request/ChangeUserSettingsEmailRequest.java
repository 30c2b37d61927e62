package com.utility.android.base.datacontract.request;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The new e-mail address asked for in a user settings change.
 */
public class ChangeUserSettingsEmailRequest {

	@JsonProperty("email")
	private final String email;

	public ChangeUserSettingsEmailRequest(final String email) {
		this.email = email;
	}
}
