/*
 * Holds the object nested as the result of GetMessagesResponse. Its one read key, messages, holds
 * the notifications. The list is null when the key is absent, and the getter hands out the
 * deserialized list itself.
 */
package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.LibraryNotification;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The library's messages to the patron.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetMessagesResult implements Serializable {

	private static final long serialVersionUID = 1530232599326870781L;
	@JsonProperty("messages")
	private List<LibraryNotification> messages;

	@JsonProperty("messages")
	public List<LibraryNotification> getMessages() {
		return messages;
	}
}
