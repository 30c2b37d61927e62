/*
 * Holds an error's numeric code, full message and short code string as mapped to and from JSON by
 * Gson, along with fixed codes and message texts for common failures. The ATTR constants repeat
 * the JSON key names so other code can refer to those keys without retyping the literals.
 */
package com.quanerel.audioengine.model;

import com.google.gson.annotations.SerializedName;

public class AudioEngineError {
    /**
     * The JSON key error_number maps to code, while the JSON key code maps to shortMessage, so the
     * two names are crossed between Java and JSON.
     */
    @SerializedName("error_number")
    public int code;
    public String message;
    @SerializedName("code")
    public String shortMessage;

    public static final String ERROR_CODE_ATTR = "error_number";
    public static final String MESSAGE_ATTR = "message";
    public static final String SHORT_MESSAGE_ATTR = "code";
    /**
     * Being a String, this can only be matched against shortMessage or message, not against the
     * int code.
     */
    public static final String NOT_AUTHORIZED_CODE = "not_authorized";

    /**
     * These are int values of the same type as code, so they can be compared with it directly.
     */
    public static final int EXPIRED_SESSION_ERROR_CODE = 4012;
    public static final int UNAUTHORIZED_ERROR_CODE = 4011;
    /**
     * Fixed message texts that can be passed as the m argument of the constructors below.
     */
    public static final String CHECKOUT_FAILED = "Check-out failed.";
    public static final String DELETE_FAILED = "Delete failed.";
    public static final String CHECKIN_FAILED = "Check-in failed.";
    public static final String ERROR_UPDATING_CONTENT = "Error updating content state.";
    public static final String CONTENT_NOT_FOUND = "Download failed. Cannot find requested content.";
    public static final String CHAPTER_NOT_FOUND = "Download failed. Cannot find requested chapter.";
    public static final String PLAYBACK_CHAPTER_NOT_FOUND = "Playback failed. Cannot find requested chapter.";
    public static final String DATA_CONFLICT = "Multiple records found for unique id. Please refresh data.";
    public static final String CURRENTLY_DOWNLOADING = "Already downloading.";
    public static final String ALREADY_CHECKED_IN = "This checkout has already been checked-in";
    public static final String DOWNLOAD_FAILED = "Download failed.";
    public static final String NETWORK_ERROR = "Unable to download. Check network connection.";
    public static final String ERROR_GETTING_CONTENT_INFO = "Download failed. Error getting content info.";
    public static final String ERROR_SAVING_CURRENT_LOCATION = "Error saving current location.";
    public static final String NO_STORAGE = "Download failed. Storage not available.";
    public static final String PLAYBACK_FAILED = "Playback failed.";
    public static final String ERROR_PLAYBACK_FAILED = "An error occurred while attempting to play your audio.";
    public static final String MAX_DOWNLOADS_REACHED = "Maximum downloads reached. Please cancel one before adding another.";
    public static final String ALREADY_DOWNLOADED = "Download stopped. Content already downloaded.";
    public static final String MISSING_CONTENT = "Missing audio information. Please try again.";
    public static final String MISSING_CHAPTER = "Missing chapter information. Please refresh your list and try again.";

    public static final int DEFAULT_ERROR_CODE = 500;
    public static final String DEFAULT_ERROR_MESSAGE = "Internal server error.";
    public static final String UNKNOWN_REQUEST = "Unknown request. Please try again.";

    /**
     * With no arguments the error defaults to 500 and the internal server error text, while
     * shortMessage stays null.
     */
    public AudioEngineError() {
        code = DEFAULT_ERROR_CODE;
        message = DEFAULT_ERROR_MESSAGE;
    }

    /**
     * Here message and shortMessage both stay null, unlike with the no-argument constructor.
     */
    public AudioEngineError(int c) {
        this.code = c;
    }

    public AudioEngineError(int c, String m) {
        this.code = c;
        this.message = m;
    }

    public AudioEngineError(int c, String m, String shortMessage) {
        this.code = c;
        this.message = m;
        this.shortMessage = shortMessage;
    }
}
