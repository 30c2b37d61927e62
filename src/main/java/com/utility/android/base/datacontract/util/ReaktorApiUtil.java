/*
 * Turns an error object into a message string for display.
 */
package com.utility.android.base.datacontract.util;

import com.utility.android.base.datacontract.shared.ReaktorError;

public final class ReaktorApiUtil {

	private ReaktorApiUtil() {
	}

	/**
	 * error must be non-null, because getMsg() is called on it without a check.
	 */
	public static String getTranslatedMessage(ReaktorError error) {
		String msg = error.getMsg();
		// A null or empty message falls back to a generic text carrying the error code.
		if (msg == null || msg.length() == 0) {
			return "Unknown Reaktor Error (" + error.getReaktorErrorCode() + ")";
		} else {
			// Lowercasing before the comparison makes the match case-insensitive, and any message
			// that passes through is returned lowercased.
			msg = msg.toLowerCase();
		}
		
		// translate unhelpful/unintuitive legacy message
		if (msg.equals("catalog search is not allowed")){
			String specific = "Your library no longer allows global catalog search.  Please log out and log back in again.";
			return specific;
		}
		
		return msg;
	}
}
