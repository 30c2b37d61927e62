/*
 * Reads a Twitter user's display name and the https address of the profile picture, skipping the
 * other keys of Twitter's user object.
 */
package com.utility.android.base.datacontract.shared.twitter;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A Twitter user: name and profile picture.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TwitterUser implements Serializable {

	private static final long serialVersionUID = 8360455920166466993L;
	@JsonProperty("name")
	private String name;
	/**
	 * The field name keeps Twitter's snake_case key as it stands.
	 */
	@JsonProperty("profile_image_url_https")
	private String profile_image_url_https;

	@JsonProperty("name")
	public String getName() {
		return name;
	}

	@JsonProperty("profile_image_url_https")
	public String getProfile_image_url_https() {
		// Null when the user object has no such key.
		return profile_image_url_https;
	}
}
