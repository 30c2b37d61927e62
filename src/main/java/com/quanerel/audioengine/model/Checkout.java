/*
 * Gson-mapped record of one checkout, linking a content item and an account with checkout and
 * check-in dates, a loan period in minutes and a consumer key.
 */
package com.quanerel.audioengine.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Checkout
{
	public String id;
	
	@SerializedName("audiobook_id")
	public String contentId;
	
	@SerializedName("account_id")
	public String accountId;
	
	@SerializedName("checkout_date")
	public Date checkoutDate;
	
	@SerializedName("checkin_date")
	public Date checkinDate;
	
	@SerializedName("loan_period_minutes")
	public Integer loanPeriod;
	
	@SerializedName("consumer_key")
	public String consumerId;
	
	/**
	 * Key names matching the SerializedName values above.
	 */
	public static final String ID_ATTR = "id";
	public static final String CONTENT_ID_ATTR = "audiobook_id";
	public static final String ACCOUNT_ID_ATTR = "account_id";
	public static final String CHECKOUT_DATE_ATTR = "checkout_date";
	public static final String CHECKIN_DATE_ATTR = "checkin_date";
	public static final String LOAN_PERIOD_ATTR = "loan_period_minutes";
	public static final String CONSUMER_ID_ATTR = "consumer_key";
	
	/**
	 * Default constructor
	 */
	public Checkout() {
		// Only this constructor sets the loan period to zero; the three-argument one leaves it
		// null.
		loanPeriod = 0;
	}
	
	/**
	 * The legacyId argument is stored as contentId, which is carried under the audiobook_id key.
	 */
	public Checkout(String aId, String cId, String legacyId) {
		accountId = aId;
		consumerId = cId;
		contentId = legacyId;
	}
	
	public Checkout(String aId, String cId, String legacyId, Integer loanPeriod) {
		accountId = aId;
		consumerId = cId;
		contentId = legacyId;
		this.loanPeriod = loanPeriod;
	}
	
	 
}
