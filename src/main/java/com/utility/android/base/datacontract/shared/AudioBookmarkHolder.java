/*
 * Wraps the AudioBookmark entries under the key result; the setter lets the app replace the list
 * before it is written out as JSON. A null list is left out on writing, so the saved JSON then
 * carries no result key.
 */
package com.utility.android.base.datacontract.shared;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The audio bookmarks of one book, as kept on the device.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AudioBookmarkHolder implements Serializable {

	private static final long serialVersionUID = 5015396424812930613L;
	@JsonProperty("result")
	private ArrayList<AudioBookmark> result;

	@JsonProperty("result")
	public ArrayList<AudioBookmark> getResult() {
		return result;
	}

	@JsonProperty("result")
	public void setResult(final ArrayList<AudioBookmark> result) {
		this.result = result;
	}
}
