/*
 * Reads a flag and a store URL into fields with no setters; when the flag key is missing,
 * migrateFlag() returns false.
 */
package com.utility.android.base.datacontract.response;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Whether the app has moved, and the store page of its successor.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetMigrateInformationResult implements Serializable {

	private static final long serialVersionUID = -4377713906392871553L;
	@JsonProperty("migrateFlag")
	private boolean migrateFlag;
	@JsonProperty("storeUrl")
	private String storeUrl;

	/**
	 * This accessor does not follow getter naming, so Jackson relies on the annotated field for
	 * this key.
	 */
	public boolean migrateFlag() {
		return migrateFlag;
	}

	@JsonProperty("storeUrl")
	public String getStoreUrl() {
		return storeUrl;
	}
}
