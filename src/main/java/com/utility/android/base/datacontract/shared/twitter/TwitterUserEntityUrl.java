/*
 * Jackson 1.x data bean for the "url" entity, holding a list of URL entries and keeping any
 * unknown keys in a map that is written back on serialization.
 */
package com.utility.android.base.datacontract.shared.twitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TwitterUserEntityUrl {

	/**
	 * This starts as an empty list, so JSON without "urls" yields an empty list rather than null;
	 * setUrls(null) clears it, and the key is then omitted on output.
	 */
	@JsonProperty("urls")
	private List<TweetUrls> urls = new ArrayList<TweetUrls>();
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	@JsonProperty("urls")
	public List<TweetUrls> getUrls() {
	return urls;
	}

	@JsonProperty("urls")
	public void setUrls(List<TweetUrls> urls) {
	this.urls = urls;
	}

	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
	return this.additionalProperties;
	}

	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
	this.additionalProperties.put(name, value);
	}

}
