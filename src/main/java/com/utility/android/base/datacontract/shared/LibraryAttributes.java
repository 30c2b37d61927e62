/*
 * Carries per-library feature switches and service settings read from JSON: four boolean flags, a
 * registration message and URL, and four shared-services strings. Unknown keys are dropped on read
 * and null strings are left out on write. Each boolean is primitive, so it defaults to false when
 * its key is absent and is always written. Each accessor reads or writes one field directly, with
 * no validation or derived value.
 */
package com.utility.android.base.datacontract.shared;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Model class for Library attributes
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LibraryAttributes implements Serializable {
	/**
	 * Fixes the Java serialization version; changing it makes instances serialized before the
	 * change fail to deserialize.
	 */
	private static final long serialVersionUID = 9019444964564173864L;
	@JsonProperty("eventsEnabled")
	private boolean eventsEnabled;
	@JsonProperty("kioskModeEnabled")
	private boolean kioskModeEnabled;
	@JsonProperty("patronRegistrationEnabled")
	private boolean patronRegistrationEnabled;
	/**
	 * Null when the JSON omits it, and then left out of serialized output by the non-null rule.
	 */
	@JsonProperty("patronRegistrationMessage")
	private String patronRegistrationMessage;
	@JsonProperty("LIBRARY_PATRON_REGISTRATION_URL")
	private String libraryPatronRegisterUrl;
	@JsonProperty("SHARED_SERVICES_URL")
	private String sharedServicesUrl;
	@JsonProperty("SHARED_SERVICES_IDENTIFIER")
	private String sharedServicesIdentifier;
	@JsonProperty("SHARED_SERVICES_KEY")
	private String sharedServicesKey;
	@JsonProperty("SHARED_SERVICES_AUTH_URL")
	private String sharedServicesAuthUrl;
	@JsonProperty("showBarcodeEnabled")
	private boolean showBarcodeEnabled;

	/**
	 * @return the kioskModeEnabled
	 */
	@JsonProperty("kioskModeEnabled")
	public boolean isKioskModeEnabled() {
		// Returns false for a library whose JSON never set this flag, since the primitive field
		// starts at false.
		return kioskModeEnabled;
	}

	/**
	 * @param kioskModeEnabled
	 *            the kioskModeEnabled to set
	 */
	@JsonProperty("kioskModeEnabled")
	public void setKioskModeEnabled(final boolean kioskModeEnabled) {
		// Setting false still leaves the key in serialized output, because only null values are
		// dropped and a primitive is never null.
		this.kioskModeEnabled = kioskModeEnabled;
	}

	/**
	 * @return the patronRegistrationEnabled
	 */
	@JsonProperty("patronRegistrationEnabled")
	public boolean isPatronRegistrationEnabled() {
		return patronRegistrationEnabled;
	}

	/**
	 * @param patronRegistrationEnabled
	 *            the patronRegistrationEnabled to set
	 */
	@JsonProperty("patronRegistrationEnabled")
	public void setPatronRegistrationEnabled(
			final boolean patronRegistrationEnabled) {
		this.patronRegistrationEnabled = patronRegistrationEnabled;
	}

	/**
	 * @return the patronRegistrationMessage
	 */
	@JsonProperty("patronRegistrationMessage")
	public String getPatronRegistrationMessage() {
		return patronRegistrationMessage;
	}

	/**
	 * @param patronRegistrationMessage
	 *            the patronRegistrationMessage to set
	 */
	@JsonProperty("patronRegistrationMessage")
	public void setPatronRegistrationMessage(
			final String patronRegistrationMessage) {
		// Accepts null, which clears the message and removes its key from serialized output.
		this.patronRegistrationMessage = patronRegistrationMessage;
	}

	/**
	 * @return the libraryPatronRegisterUrl
	 */
	@JsonProperty("libraryPatronRegisterUrl")
	public String getLibraryPatronRegisterUrl() {
		return libraryPatronRegisterUrl;
	}

	/**
	 * @param libraryPatronRegisterUrl
	 *            the libraryPatronRegisterUrl to set
	 */
	@JsonProperty("libraryPatronRegisterUrl")
	public void setLibraryPatronRegisterUrl(
			final String libraryPatronRegisterUrl) {
		this.libraryPatronRegisterUrl = libraryPatronRegisterUrl;
	}

	/**
	 * @return the eventsEnabled
	 */
	@JsonProperty("eventsEnabled")
	public boolean isEventsEnabled() {
		return eventsEnabled;
	}

	/**
	 * @param eventsEnabled
	 *            the eventsEnabled to set
	 */
	@JsonProperty("eventsEnabled")
	public void setEventsEnabled(final boolean eventsEnabled) {
		this.eventsEnabled = eventsEnabled;
	}

	/**
	 * @return the sharedServicesUrl
	 */
	@JsonProperty("sharedServicesUrl")
	public String getSharedServicesUrl() {
		// Null until set from JSON or by the setter; callers that build a request from it need to
		// handle that case.
		return sharedServicesUrl;
	}

	/**
	 * @param sharedServicesUrl
	 *            the sharedServicesUrl to set
	 */
	@JsonProperty("sharedServicesUrl")
	public void setSharedServicesUrl(String sharedServicesUrl) {
		this.sharedServicesUrl = sharedServicesUrl;
	}

	/**
	 * @return the sharedServicesIdentifier
	 */
	@JsonProperty("sharedServicesIdentifier")
	public String getSharedServicesIdentifier() {
		return sharedServicesIdentifier;
	}

	/**
	 * @param sharedServicesIdentifier
	 *            the sharedServicesIdentifier to set
	 */
	@JsonProperty("sharedServicesIdentifier")
	public void setSharedServicesIdentifier(String sharedServicesIdentifier) {
		this.sharedServicesIdentifier = sharedServicesIdentifier;
	}

	/**
	 * @return the sharedServicesKey
	 */
	@JsonProperty("sharedServicesKey")
	public String getSharedServicesKey() {
		// Returned exactly as stored, with no decoding, trimming or checks.
		return sharedServicesKey;
	}

	/**
	 * @param sharedServicesKey
	 *            the sharedServicesKey to set
	 */
	@JsonProperty("sharedServicesKey")
	public void setSharedServicesKey(String sharedServicesKey) {
		this.sharedServicesKey = sharedServicesKey;
	}

	/**
	 * @return the sharedServicesAuthUrl
	 */
	@JsonProperty("sharedServicesAuthUrl")
	public String getSharedServicesAuthUrl() {
		return sharedServicesAuthUrl;
	}

	/**
	 * @param sharedServicesAuthUrl
	 *            the sharedServicesAuthUrl to set
	 */
	@JsonProperty("sharedServicesAuthUrl")
	public void setSharedServicesAuthUrl(String sharedServicesAuthUrl) {
		// Like the other string setters, a null argument removes the value from serialized output
		// rather than writing an empty string.
		this.sharedServicesAuthUrl = sharedServicesAuthUrl;
	}

	@JsonProperty("showBarcodeEnabled")
    public void setShowBarcodeEnabled(boolean showBarcodeEnabled) {
        // Same primitive behaviour as the other flags: false when absent on read, and always
        // present on write.
        this.showBarcodeEnabled = showBarcodeEnabled;
    }
    
    @JsonProperty("showBarcodeEnabled")
    public boolean isShowBarcodeEnabled(){
        return showBarcodeEnabled;
    }
}
