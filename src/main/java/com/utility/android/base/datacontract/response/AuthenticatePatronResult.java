/*
 * Read from a sign-in reply. Fields the class does not know are skipped when reading, and null
 * fields are left out when writing.
 */
package com.utility.android.base.datacontract.response;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Outcome of a sign-in: the session token, or null and the messages that say why.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AuthenticatePatronResult implements Serializable {

	private static final long serialVersionUID = -6750167010585567932L;
	/**
	 * There are no setters, so the JSON mapper fills both fields through their annotations.
	 */
	@JsonProperty("token")
	private String token;
	@JsonProperty("messages")
	private List<String> messages;

	@JsonProperty("token")
	public String getToken() {
		return token;
	}

	@JsonProperty("messages")
	public List<String> getMessages() {
		return messages;
	}
}
