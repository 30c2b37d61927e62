package com.utility.android.base.datacontract.shared;

/**
 * The patron's relation to a document, as sent in its books library status attribute.
 */
public enum DocumentStatus {
	/** On loan to the patron. */
	LOAN,
	/** Free to borrow. */
	CAN_LOAN,
	/** On the patron's wish list. */
	WISH,
	/** May be put on the wish list. */
	CAN_WISH,
	/** On hold for the patron. */
	HOLD,
	/** All copies are out; a hold may be placed. */
	CAN_HOLD,
	/** A copy is kept for the patron, who may borrow it. */
	RESERVATION
}
