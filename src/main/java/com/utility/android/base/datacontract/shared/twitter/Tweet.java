/*
 * Reads a tweet from Twitter's JSON: its id, text, creation time as a raw string, and author as a
 * TwitterUser. For a retweet, "retweeted_status" holds the original tweet, which Jackson builds as
 * another Tweet by the same rules. Any other keys of the tweet object are skipped.
 */
package com.utility.android.base.datacontract.shared.twitter;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A tweet of a library's timeline, with the tweet it retweets, if any.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Tweet implements Serializable {

	private static final long serialVersionUID = -3001950437786357418L;
	/**
	 * Twitter's tweet ids go beyond the int range, so a long is needed here.
	 */
	@JsonProperty("id")
	private long id;
	@JsonProperty("text")
	private String text;
	/**
	 * Twitter's format, e.g. "Wed Aug 27 13:08:45 +0000 2008".
	 */
	@JsonProperty("created_at")
	private String created_at;
	@JsonProperty("user")
	private TwitterUser user;
	/**
	 * Null when the tweet is not a retweet.
	 */
	@JsonProperty("retweeted_status")
	private Tweet retweeted_status;

	@JsonProperty("id")
	public long getId() {
		return id;
	}

	@JsonProperty("text")
	public String getText() {
		return text;
	}

	@JsonProperty("created_at")
	public String getCreated_at() {
		// Returned unparsed, so any caller that sorts tweets or shows their time must parse this
		// text itself.
		return created_at;
	}

	@JsonProperty("user")
	public TwitterUser getUser() {
		return user;
	}

	@JsonProperty("retweeted_status")
	public Tweet getRetweeted_status() {
		return retweeted_status;
	}
}
