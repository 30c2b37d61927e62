/*
 * Keeps every key of the copy-protection object in a map. Jackson passes each incoming key and
 * value to the any-setter, and the any-getter writes the map's entries back as top-level keys.
 */
package com.utility.android.base.datacontract.shared;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The copy protection of a document. The app reads none of its keys; they are kept as received.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DrmType implements Serializable {

	private static final long serialVersionUID = 8489101898988118118L;
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	@JsonAnySetter
	public void setAdditionalProperties(final String name, final Object value) {
		// A repeated key replaces the earlier value, and a HashMap does not keep the keys' order.
		this.additionalProperties.put(name, value);
	}
}
