package com.utility.android.base.datacontract.shared.twitter;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * An error in the form Twitter reports it; code 401 means the bearer token is no longer valid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TwitterError implements Serializable {

	private static final long serialVersionUID = -2744009744946305455L;
	@JsonProperty("code")
	private int code;

	@JsonProperty("code")
	public int getCode() {
		return code;
	}
}
