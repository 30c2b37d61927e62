package com.quaranix.book;

import android.content.Context;

/**
 * Allows us to have a rich Error objects that can carry helpful info,
 * for example severity, etc... and any other aspect.
 *
 */
public class FulfillmentError {

	/**
	 * Priority numbers rise as severity falls, so FATAL (0) outranks MESSAGE (3).
	 */
	public static enum Severity {
		FATAL("F", 0), 
		ERROR("E", 1),
		WARNING("W", 2),
		MESSAGE("M", 3),
		DEFAULT("D", 99);

		private String code;
		private int severity;

		private Severity(String code, int severity) {
			this.code = code;
			this.severity = severity;
		}

		public String getCode() {
			return code;
		}

		public int getPriority() {
			return severity;
		}

		/**
		 * Returns null for any code not listed, so callers must allow a missing severity.
		 */
		public static Severity fromCode(String code) {
			Severity val = null;
			for (Severity s : values()) {
				if (s.getCode().equals(code)) {
					val = s;
					break;
				}
			}

			return val;
		}
	}
	
	private String message;
	private Severity severity;
	private boolean activationError;
	
	private FulfillmentError(String message, Severity severity, boolean activationError) {
		super();
		this.message = message;
		this.severity = severity;
		this.activationError = activationError;
	}
	
	/**
	 * For subclasses: message and severity start null and activationError false until a subclass
	 * sets or overrides them.
	 */
	protected FulfillmentError() { }

	public String getExplanation(Context context) {
		return message;
	}
	
	/**
	 * Instead of using the explanation directly. This 
	 * returns the relevant title to the type of the error, e.g. Activation vs Fulfillment
	 * @param context The context to use to get the string resource from.
	 * @return The title getExplanationTitle.
	 */
	public String getExplanationTitle(Context context) {
		int titleId;
		// Subclasses overriding isActivationError change which title is chosen here.
		if (isActivationError()) {
			titleId = R.string.adobe_activation_error;
		} else {
			titleId = R.string.adobe_fulfillment_error;
		}
		
		return context.getString(titleId);
	}

	public Severity getSeverity() {
		return severity;
	}

	public boolean isActivationError(){		
		return activationError;
	}

	protected void setSeverity(Severity severity) {
		this.severity = severity;
	}

	public static FulfillmentError create(String explanation, Severity severity, boolean activationError) {
		return new FulfillmentError(explanation, severity, activationError);
	}
	
    /**
     * Whether or not the (fulfillment / activation) error allows a retry attempt.
     * Default is false.
     * @return <code>true</code> if this error can be tried again.
     */
    public boolean isRetryAllowed() {
        // Subclasses override this; AdobeError allows a retry only for ids starting with
        // E_STREAM_ERROR.
        return false;
    }
	
	public String toString() {
		return "FulfillmentError: [" + message + ", Severity: " + severity + ", Activation Error: " + activationError + "]";
	}

}
