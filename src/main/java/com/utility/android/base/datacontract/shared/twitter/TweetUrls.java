/*
 * Gathers every key of a profile link's JSON into a map through the any-setter and writes them
 * back through the any-getter. Since the any-setter takes every key, no key can fail as unknown,
 * even without @JsonIgnoreProperties.
 */
package com.utility.android.base.datacontract.shared.twitter;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A link in a Twitter user's profile. Its keys are kept as received.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TweetUrls {

	/**
	 * Created empty so that puts never meet a null map.
	 */
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
	return this.additionalProperties;
	}

	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
	// A later value for the same key replaces the earlier one.
	this.additionalProperties.put(name, value);
	}

}
