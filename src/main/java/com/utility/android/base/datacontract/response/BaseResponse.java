/*
 * Generic reply envelope. Each subclass only fixes T, which tells the mapper what type to build
 * for result. Unknown fields are skipped, and null fields are left out when writing.
 */
package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.ReaktorError;
import com.utility.android.base.datacontract.shared.twitter.TwitterError;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Reply of a service call: its result, or the error the service reported instead.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class BaseResponse<T> implements Serializable {

	private static final long serialVersionUID = 2408131760551960283L;
	@JsonProperty("result")
	private T result;
	/**
	 * Null when the reply has no error field.
	 */
	@JsonProperty("error")
	private ReaktorError error;
	/**
	 * Errors in the form Twitter sends them.
	 */
	@JsonProperty("errors")
	private List<TwitterError> errors;

	@JsonProperty("result")
	public T getResult() {
		return result;
	}

	/**
	 * This is the only setter, so result is the one field that code other than the mapper can
	 * replace.
	 */
	@JsonProperty("result")
	public void setResult(final T result) {
		this.result = result;
	}

	@JsonProperty("error")
	public ReaktorError getError() {
		return error;
	}

	@JsonProperty("errors")
	public List<TwitterError> getErrors() {
		return errors;
	}
}
