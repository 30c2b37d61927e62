/*
 * Jackson 1.x data bean for a Twitter user's entities object. It binds the "url" and "description"
 * keys to typed objects and gathers every other key into a map, which is written back out when the
 * object is serialized.
 */
package com.utility.android.base.datacontract.shared.twitter;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Null fields are left out of the serialized output, so an unset url or description produces no
 * key at all.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TwitterUserEntities {

	@JsonProperty("url")
	private TwitterUserEntityUrl url;
	@JsonProperty("description")
	private TwitterDescription description;
	/**
	 * Jackson's any-setter fills this with unmatched keys; a repeated key overwrites the earlier
	 * value.
	 */
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	@JsonProperty("url")
	public TwitterUserEntityUrl getUrl() {
	return url;
	}

	@JsonProperty("url")
	public void setUrl(TwitterUserEntityUrl url) {
	this.url = url;
	}

	@JsonProperty("description")
	public TwitterDescription getDescription() {
	return description;
	}

	@JsonProperty("description")
	public void setDescription(TwitterDescription description) {
	this.description = description;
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
