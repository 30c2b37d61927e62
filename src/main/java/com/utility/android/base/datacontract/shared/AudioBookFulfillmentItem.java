package com.utility.android.base.datacontract.shared;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One track of an audio book fulfillment: its part and chapter, title and length.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AudioBookFulfillmentItem implements Serializable {

	private static final long serialVersionUID = 1236914962402451322L;
	@JsonProperty("part")
	private int part;
	@JsonProperty("chapter")
	private int chapter;
	@JsonProperty("duration")
	private int duration;
	@JsonProperty("title")
	private String title;

	@JsonProperty("part")
	public int getPart() {
		return part;
	}

	@JsonProperty("chapter")
	public int getChapter() {
		return chapter;
	}

	/**
	 * @return the length of the track in milliseconds
	 */
	@JsonProperty("duration")
	public int getDuration() {
		return duration;
	}

	@JsonProperty("title")
	public String getTitle() {
		return title;
	}
}
