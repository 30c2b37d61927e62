package com.utility.android.base.datacontract.shared;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Model class for an audio book fulfillment, the response for an audio book
 * download.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AudioBookFulfillment implements Serializable {
	/**
	 * There are no setters. Jackson fills the annotated fields directly, and any key missing from
	 * the response leaves its field null.
	 */
	private static final long serialVersionUID = -8232290267299430285L;
	@JsonProperty("accountId")
	private String accountId;
	@JsonProperty("fulfillmentId")
	private String fulfillmentId;
	@JsonProperty("sessionKey")
	private String sessionKey;
	@JsonProperty("checkoutId")
	private String checkoutId;
	/**
	 * This is null when the response has no items key. The getter returns this same list, not a
	 * copy.
	 */
	@JsonProperty("items")
	private ArrayList<AudioBookFulfillmentItem> items;
	/**
	 * With NON_NULL inclusion, a null field is left out when this object is written back to JSON.
	 */
	@JsonProperty("format")
	private String format;

	/**
	 * The standard format for an audiobook
	 * 
	 * @return the format
	 */
	@JsonProperty("format")
	public String getFormat() {
		return format;
	}

	/**
	 * Getter for the account id
	 * 
	 * @return the accountId
	 */
	@JsonProperty("accountId")
	public String getAccountId() {
		return accountId;
	}

	/**
	 * Getter for the fulfillment id
	 * 
	 * @return the fulfillmentId
	 */
	@JsonProperty("fulfillmentId")
	public String getFulfillmentId() {
		return fulfillmentId;
	}

	/**
	 * Getter for the session key
	 * 
	 * @return the sessionKey
	 */
	@JsonProperty("sessionKey")
	public String getSessionKey() {
		return sessionKey;
	}

	/**
	 * Getter for the checkout id
	 * 
	 * @return the checkoutId
	 */
	@JsonProperty("checkoutId")
	public String getCheckoutId() {
		return checkoutId;
	}

	/**
	 * Getter for the audiobook items
	 * 
	 * @return the items
	 */
	@JsonProperty("items")
	public ArrayList<AudioBookFulfillmentItem> getItems() {
		return items;
	}

}
