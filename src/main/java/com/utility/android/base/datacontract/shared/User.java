/*
 * Reads the signed-in user's JSON: the e-mail address, whether it is verified, and a nested
 * "settings" object that Jackson builds as a UserSettings.
 */
package com.utility.android.base.datacontract.shared;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The signed-in user: e-mail address and settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class User implements Serializable {

	private static final long serialVersionUID = 3990093436003542627L;
	@JsonProperty("email")
	private String email;
	/**
	 * A primitive boolean: a missing "emailVerified" key reads as false, the same as an unverified
	 * address.
	 */
	@JsonProperty("emailVerified")
	private boolean emailVerified;
	@JsonProperty("settings")
	private UserSettings settings;

	@JsonProperty("email")
	public String getEmail() {
		return email;
	}

	@JsonProperty("emailVerified")
	public boolean isEmailVerified() {
		return emailVerified;
	}

	@JsonProperty("settings")
	public UserSettings getSettings() {
		// Null when the JSON has no "settings", so reaching the vendor id through it throws a
		// NullPointerException unless the caller checks first.
		return settings;
	}
}
