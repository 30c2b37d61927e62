package com.utility.android.base.datacontract.shared;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The settings of a user, keyed by setting name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UserSettings implements Serializable {

	private static final long serialVersionUID = -1047880478807218375L;
	/**
	 * The user's vendor id, which names the user's activation and preferences.
	 */
	@JsonProperty("com.bookpac.server.user.vendorid.user")
	private String com_bookpac_server_user_vendorid_user;

	@JsonProperty("com.bookpac.server.user.vendorid.user")
	public String getCom_bookpac_server_user_vendorid_user() {
		return com_bookpac_server_user_vendorid_user;
	}
}
