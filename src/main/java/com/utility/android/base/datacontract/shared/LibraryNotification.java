package com.utility.android.base.datacontract.shared;

import java.io.Serializable;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A message from the library to the patron, with the documents it is about keyed by id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LibraryNotification implements Serializable {

	private static final long serialVersionUID = 2617007985116420431L;
	@JsonProperty("id")
	private String id;
	@JsonProperty("text")
	private String text;
	@JsonProperty("properties")
	private MessageProperties properties;
	@JsonProperty("objectAttachments")
	private Map<String, Document> objectAttachments;

	/**
	 * @return the id that marks this message as read
	 */
	@JsonProperty("id")
	public String getId() {
		return id;
	}

	@JsonProperty("text")
	public String getText() {
		return text;
	}

	@JsonProperty("properties")
	public MessageProperties getProperties() {
		return properties;
	}

	@JsonProperty("objectAttachments")
	public Map<String, Document> getObjectAttachments() {
		return objectAttachments;
	}
}
