/*
 * Reads the list of Nature entries under natures. The field starts as an empty ArrayList, so a
 * reply without that key yields an empty list rather than null.
 */
package com.utility.android.base.datacontract.shared;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The company that runs the service, with the natures (countries) it serves.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Company implements Serializable {

	private static final long serialVersionUID = 4203328106542925384L;
	/**
	 * The getter returns this list itself, so changes made by callers stay in the object.
	 */
	@JsonProperty("natures")
	private List<Nature> natures = new ArrayList<Nature>();

	@JsonProperty("natures")
	public List<Nature> getNatures() {
		return natures;
	}
}
