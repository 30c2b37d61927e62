package com.quaranix.book;

import android.content.Context;
import android.content.res.Resources;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activation Error object.  Represents an exception to be returned from the adobe activation
 * library.  
 * 
 * Useful for getting the severity of the errors and other information passed back from adobe.
 * The naming conventions of the error responses from the server is:
 * W|E|F|M_&lt;org&gt;_&lt;area&gt;_&lt;details&gt;. For example, M_ADE_ACT_ALREADY_ACTIVATED.
 *
 */
public class AdobeError extends FulfillmentError {
	
	/**
	 * Finds the first "E_" run anywhere in the text, so "failed: E_ACT_NOT_READY" yields the code
	 * "E_ACT_NOT_READY".
	 */
	private static final Pattern ERROR_CODE_REGEX = Pattern.compile("E_[A-Z_]*");
	/**
	 * Only a single leading M, E, F or W followed by an underscore sets the severity.
	 */
	private static final Pattern SEVERITY_REGEX = Pattern.compile("^([MEFW])_");
	private static final int DEFAULT_SEVERITY = 99;
	
	private String originalError;
	
	private String adobeId;
	
	private AdobeError(String id, String originalError) {
		this.originalError = originalError;
		this.adobeId = id;
		Matcher severityMatcher = SEVERITY_REGEX.matcher(adobeId);
		// Without a matching prefix the severity stays null, and mostSevereError then skips this
		// error.
		if (severityMatcher.find()) {
			setSeverity(FulfillmentError.Severity.fromCode(severityMatcher.group(1)));
		}
	}
	
	@Override
	public String getExplanation(Context context) {
		// The string resource is named after the id without its E_ / W_ prefix.
		String localizableName = adobeId;

		if (localizableName.startsWith("E_")) {
			localizableName = localizableName.substring(2);
		}

		// Checked after the E_ strip, so an id starting "E_W_" loses both prefixes.
		if (localizableName.startsWith("W_")) {
			localizableName = localizableName.substring(2);
		}

		Resources resources = context.getResources();

		int localizedResourceId = resources.getIdentifier(localizableName, "string", context.getPackageName());

		String explanation;
		// getIdentifier returns 0 when no such string resource exists.
		if (localizedResourceId > 0) {
			explanation = context.getResources().getString(localizedResourceId);
		} else {
			explanation = "Unknown Error (" + adobeId + ") ";
		}

		return explanation;
	}
	
	@Override
	public boolean isActivationError(){		
		return adobeId.startsWith("E_ACT");
	}
	
	@Override
	public boolean isRetryAllowed() {
		return adobeId.startsWith("E_STREAM_ERROR");
	}
	
	public String toString() {
		return "AdobeError: [" + originalError + ", Adobe ID: " + adobeId + ", Severity: " + getSeverity() + ", Activation Error: " + isActivationError() + ", Retry Allowed: " +  isRetryAllowed() + "]";
	}
	

	/**
	 * @return the adobeId
	 */
	public String getAdobeId() {
		return adobeId;
	}

	@Override
	public int hashCode() {
		// Hash and equality use only adobeId, so errors differing only in their original text are
		// equal.
		return this.adobeId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AdobeError)) {
			return false;
		} else {
			AdobeError other = (AdobeError) obj;
			return this.adobeId.equals(other.adobeId);
		}
		
	}

	public static AdobeError fromError(String error){
		Matcher errorCodeMatcher = ERROR_CODE_REGEX.matcher(error);
		// With no "E_" code found, the whole input string becomes the id.
		String code = error;
		if (errorCodeMatcher.find()) {
			code = errorCodeMatcher.group();
		}
		return new AdobeError(code, error);
	}
	
	/**
	 * From a collection of error string, identify the most severe error.
	 * 
	 * @param errors The collection of errors to examine.
	 * @return the most severe error, based on it's a FulfillmentError's getSeverity method. 
	 * If can not be determined, or no error found null is returned.
	 */
	public static AdobeError mostSevereError(Collection<String> errors) {
		AdobeError mostSevere = null;
		boolean empty = errors.isEmpty();
		if (!empty) {
			for (String e : errors) {
				AdobeError ae = fromError(e);
				// A lower priority number is more severe. A later error replaces the current one
				// only if strictly more severe, so ties keep the first.
				if ((ae.getSeverity() != null) && ((mostSevere == null) || mostSevere.getSeverity().getPriority() > ae.getSeverity().getPriority())) {
					mostSevere = ae;
				}
			}
		}
		return mostSevere;
	}
	
	
}
