/*
 * Stores and retrieves the app's settings and cached server data in two Android SharedPreferences
 * stores: an app-wide file reached through get() and a per-user file reached through
 * getUserPrefs(). The per-user file's name is built from the server environment, library nature,
 * library id and the activation UUID or encoded library card, so these keys choose which user's
 * values are visible. Values are kept as primitives, as JSON made by PojoMapper, or as
 * Java-serialized objects in Base64 text. Strings written with setString or setStringAsync to the
 * app-wide store are mirrored in stringCache, and getString checks that map before reading the
 * file.
 */
package com.quaranix.book.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.quaranix.book.R;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetDocumentsInHoldQueueResponse;
import com.utility.android.base.datacontract.response.GetLibraryByResponseResult;
import com.utility.android.base.datacontract.response.GetLoanedDocumentsResponse;
import com.utility.android.base.datacontract.shared.AudioBookFulfillment;
import com.utility.android.base.datacontract.shared.Document;
import com.utility.android.base.datacontract.shared.SearchSource;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.PojoMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BasePrefs {
	private static final String TAG = "BasePrefs";
	
	// static strings
	private static final String WAKE_LOCK_TIMEOUT = "wakeLockTimeout";
	public static final String ADOBE_PROV = "adobeProv";
	public static final String UPGRADE_VERSION = "upgradeVersion";
	private static final String NAV_OPEN = "navOpen";
	private static final String DOWNLOAD_OVER_CELL_NETWORK = "downloadOverCellNetwork";
	private static final String ALLOW_EMAIL_NOTIFICATION = "allowEmailNotification";
	/**
	 * The loaned documents response lives in the per-user file under this key as PojoMapper JSON,
	 * so switching library or user shows a different list.
	 */
	public static final String LOANED_DOCUMENTS = "LOANED_DOCUMENTS";
	private static final String HELD_DOCUMENTS = "heldDocuments";

	public static final String USER_EMAIL_ID = "userEmailId";
	public static final String SERVER_URL = "serverUrl";
	public static final String SERVER_IMG_URL = "serverImgUrl";
	public static final String LIBRARY_ID = "libraryId";
	public static final String LIBRARY_NAME = "libraryName";
	public static final String LIBRARY_INFO = "libraryInfo";
	public static final String LIBRARY_NATURE = "libaryNature";
	public static final String USER_LIBRARY_CARD = "userLibaryCard";
	public static final String USER_LIBRARY_HASH = "userLibaryHash";
	public static final String LICENSE_ACCEPTED = "isLicenseAccepted";
	public static final String LIBRARY_STATE = "libraryState";
	public static final String LIBRARY_CITY = "libraryCity";
	public static final String LIBRARY_COUNTRY = "libraryCountry";
	public static final String LIBRARY_URL = "libraryUrl";
	public static final String HAS_LIBRARY_LOGO = "hasLibraryLogo";
	public static final String LIBRARY_SUPPORT_URL = "librarySupportUrl";
	public static final String LIBRARY_SUPPORT_EMAIL = "librarySupportEmail";
	private static final String USER_ACTIVATION_UUID = "userActivationUuid";
	public static final String LIBRARY_TWITTER = "libraryTwitter";
	public static final String TWITTER_BEARER_TOKEN = "twitterBearerToken";
	public static final String TWITTER_URL = "twitterUrl";

	/**
	 * These stored country codes are exactly the two values that getLibraryCountryHumanReadable
	 * maps to short forms; any other stored code is returned unchanged.
	 */
	public static final class Country {
		public static final String US = "3m.us";
		public static final String CA = "3m.ca";
	}
	

	public static final String AUDIO_FULFILLMENT = "audioFulfillment";
	/**
	 * A prefix with the fulfillment id appended; getDocIdToAudioFulfillmentId scans all app-wide
	 * keys for this prefix, so no other key may begin with it.
	 */
	private static final String AUDIO_FULFILLMENT_ID_TO_DOC_ID = "audioFulfillmentIdToDocId";
	private static final String AUDIO_TRACK_DOWNLOADED = "audioTrackDownloaded";
	private static final String AUDIO_TRACK_DOWNLOADING = "audioTrackDownloading";
	public static final String CONTENTTYPE_SEARCH_SOURCES = "contentTypeSearchSources";
	public static final String READ_BOOK = "readBook";
	private static final String DOCUMENT = "document";
	private static final String READING_DISPLAY_BRIGHTNESS = "READING_DISPLAY_BRIGHTNESS";
	/**
	 * A prefix with the document id appended, e.g. "BOOK_READING_PROGRESS_D7", one int per
	 * document in the per-user file.
	 */
	private static final String BOOK_READING_PROGRESS = "BOOK_READING_PROGRESS_";

	// Uptime when the ratings dialog was last shown
	private static final String LAST_UPTIME_RATINGS_DIALOG_SHOWN = "lastUptimeRatingsDialogShown";
	private static final String ASK_FOR_RATING = "askForRating";
	private static final String CATEGORY_INTRO_ON = "categoryIntroOn";
	
	private static final String SERVER_ENV = "serverEnv";
	public static final String USER_PREFS_LOCATION = "USER_PREFS";
    private static final String BOOKS_OF_INTEREST_TOOLTIP_ON = "booksOfInterestTooltipOn";
    private static final String SHOW_RATING_AFTER_CHECKIN = "showRatingAfterCheckin";
    
    /**
     * In-memory mirror of string values written to the app-wide store through setString and
     * setStringAsync; it holds nothing from the per-user file, is emptied only by clear(), and
     * single keys leave it only through removeKey.
     */
    private static Map<String, String> stringCache = new HashMap<String, String>();

    /**
     * Returns null when nothing is stored, when the stored text is empty, or when PojoMapper
     * cannot parse it; a parse failure is only logged.
     */
    public static GetLibraryByResponseResult getLibraryInformation() {
    	GetLibraryByResponseResult obj = null;
    	String json = getString(LIBRARY_INFO, null);
    	if (json != null && !json.isEmpty()) {
			try {
				obj = PojoMapper.fromJson(json, GetLibraryByResponseResult.class);
			} catch (Exception e) {
				AndroidLog.printStackTrace(TAG, e);
			}
    	}
    	return obj;
    }

    /**
     * If PojoMapper.toJson throws, nothing is written and the previously stored library
     * information stays in place.
     */
    public static void setLibraryInformation(GetLibraryByResponseResult result) {
    	try {
    		setString(LIBRARY_INFO, PojoMapper.toJson(result, false));
    	} catch (Exception e) {
    		AndroidLog.printStackTrace(TAG, e);
    	}
    }
    
    /**
     * Reads the per-user file directly, not getString, because stringCache holds only app-wide
     * keys; null or empty text yields null.
     */
    public static GetLoanedDocumentsResponse getLoanedDocuments() {
    	String json = getUserPrefs().getString(LOANED_DOCUMENTS, null);
    	GetLoanedDocumentsResponse obj = null;
    	if (json != null && !json.equals("")) {
    		try {
    			obj = PojoMapper.fromJson(json, GetLoanedDocumentsResponse.class);
    		} catch (Exception e) {
    			AndroidLog.printStackTrace(TAG, e);
    		}
    	}
    	return obj;
    }
    
    public static void setLoanedDocuments(GetLoanedDocumentsResponse loanedDocuments) {
    	try {
    		setUserString(LOANED_DOCUMENTS, PojoMapper.toJson(loanedDocuments, false));
    	} catch (Exception e) {
    		AndroidLog.printStackTrace(TAG, e);
    	}
    }
    
    /**
     * Same pattern as getLoanedDocuments: per-user JSON, and null on a missing, empty or
     * unparsable value.
     */
    public static GetDocumentsInHoldQueueResponse getHeldDocuments() {
    	String json = getUserPrefs().getString(HELD_DOCUMENTS, null);
    	GetDocumentsInHoldQueueResponse obj = null;
    	if (json != null && !json.equals("")) {
    		try {
    			obj = PojoMapper.fromJson(json, GetDocumentsInHoldQueueResponse.class);
    		} catch (Exception e) {
    			AndroidLog.printStackTrace(TAG, e);
    		}
    	}
    	return obj;
    }
    
    /**
     * A mapping failure is logged and leaves the old held-documents JSON untouched.
     */
    public static void setHeldDocuments(GetDocumentsInHoldQueueResponse heldDocuments) {
    	try {
			setUserString(HELD_DOCUMENTS, PojoMapper.toJson(heldDocuments, false));
		} catch (Exception e) {
			AndroidLog.printStackTrace(TAG, e);
		}
    }

	/**
	 * When no URL is stored, the first item of the environment URL array is saved, so later reads
	 * keep returning it even if the resource array changes.
	 */
	public static String getServerUrl() {
		String serverUrl = getString(SERVER_URL, null);
		
		// default to first in list
		if (serverUrl == null) {
			serverUrl = UtilityApplication.getAppContext().getResources()
					.getStringArray(R.array.environment_url_items)[0];
			setServerUrl(serverUrl);
		}
		return serverUrl;
	}

	public static void setServerUrl(String serverUrl) {
		setString(SERVER_URL, serverUrl);
	}
	
	/**
	 * Same default-and-save rule as getServerUrl, using the image URL array.
	 */
	public static String getServerImageUrl() {
		String serverImgUrl = getString(SERVER_IMG_URL, null);
		
		// default to first in list
		if (serverImgUrl == null) {
			serverImgUrl = UtilityApplication.getAppContext().getResources()
					.getStringArray(R.array.environment_url_img_items)[0];
			setServerImageUrl(serverImgUrl);
		}
		return serverImgUrl;
	}
	
	public static void setServerImageUrl(String serverImgUrl) {
		setString(SERVER_IMG_URL, serverImgUrl);
	}

	public static String getLibraryId() {
		return getString(LIBRARY_ID, null);
	}
	
	public static void setLibraryId(String libraryId) {
		setString(LIBRARY_ID, libraryId);
	}
	
	public static String getLibraryName() {
		return getString(LIBRARY_NAME, null);
	}
	
	public static void setLibraryName(String libraryId) {
		setString(LIBRARY_NAME, libraryId);
	}
	
	public static String getUserLibraryCard() {
		return getString(USER_LIBRARY_CARD, null);
	}
	
	public static void setUserLibraryCard(String userLibraryCard) {
		setString(USER_LIBRARY_CARD, userLibraryCard);
	}
	
	public static String getUserLibraryHash() {
		return getString(USER_LIBRARY_HASH, null);
	}
	
	public static void setUserLibraryHash(String libraryHash) {
		setString(USER_LIBRARY_HASH, libraryHash);
	}
	
	public static String getLibraryNature() {
		return getString(LIBRARY_NATURE, null);
	}
	
	public static void setLibraryNature(String libraryNature) {
		setString(LIBRARY_NATURE, libraryNature);
	}
	
	public static String getLibraryUrl() {
		return getString(LIBRARY_URL, null);
	}
	
	public static void setLibraryUrl(String libraryUrl) {
		setString(LIBRARY_URL, libraryUrl);
	}
	
	public static String getLibrarySupportUrl() {
		return getString(LIBRARY_SUPPORT_URL, null);
	}
	
	public static void setLibrarySupportUrl(String librarySupportUrl) {
		setString(LIBRARY_SUPPORT_URL, librarySupportUrl);
	}
	
	public static String getLibrarySupportEmail() {
		return getString(LIBRARY_SUPPORT_EMAIL, null);
	}
	
	public static void setLibrarySupportEmail(String librarySupportEmail) {
		setString(LIBRARY_SUPPORT_EMAIL, librarySupportEmail);
	}
	
	public static void setHasLibraryLogo(boolean hasLibraryLogo) {
		setBoolean(HAS_LIBRARY_LOGO, hasLibraryLogo);
	}
	
	/**
	 * False until setHasLibraryLogo has stored a value.
	 */
	public static boolean hasLibraryLogo() {
		return get().getBoolean(HAS_LIBRARY_LOGO, false);
	}
	
	public static void setIsLicenceAccepted(boolean isLicenseAccepted) {
		setBoolean(LICENSE_ACCEPTED, isLicenseAccepted);
	}
	
	/**
	 * False until the licence has been accepted and stored through setIsLicenceAccepted.
	 */
	public static boolean isLicenceAccepted() {
		return get().getBoolean(LICENSE_ACCEPTED, false);
	}
	
	public static String getLibraryState() {
		// The literal is equal to LIBRARY_STATE, so both spellings read and write the same key.
		return getString("libraryState", null);
	}

	public static void setLibraryState(String libraryState) {
		setString("libraryState", libraryState);
	}
	
	public static String getLibraryCountry() {
		return getString(LIBRARY_COUNTRY, null);
	}
	
	public static void setLibraryCountry(String libraryCountry) {
		setString(LIBRARY_COUNTRY, libraryCountry);
		//Reset the token when ever country is changed
		Globals.getInstance().setAnonymousToken(null);
	}
	
	// Maps the stored country code (e.g. "3m.us") to its two-letter form (e.g. "US")
	public static String getLibraryCountryHumanReadable() {
		String country = getLibraryCountry();
		if (country != null) {
			if (country.equals("3m.us")) {
				country = "US";
			} else if (country.equals("3m.ca")) {
				country = "CA";
			}	
		}
		
		// A null country stays null, and a code other than the two known ones comes back as
		// stored.
		return country;
	}
	
	public static void setLibraryTwitterFeedId(String twitterId){
		setString(LIBRARY_TWITTER, twitterId);
	}
	
	// Twitter bearer token
	public static String getTwitterBearerToken() {
		return getString(TWITTER_BEARER_TOKEN, null);
	}
	
	public static void setTwitterBearerToken(String bearerToken) {
		setString(TWITTER_BEARER_TOKEN, bearerToken);
	}

	/**
	 * Where the Twitter calls go: https://api.twitter.com unless set.
	 */
	public static String getTwitterUrl() {
		return getString(TWITTER_URL, "https://api.twitter.com");
	}

	public static void setTwitterUrl(String twitterUrl) {
		setString(TWITTER_URL, twitterUrl);
	}
	
	public static String getLibraryCity() {
		return getString(LIBRARY_CITY, null);
	}
	
	public static void setLibraryCity(String libraryCity) {
		setString(LIBRARY_CITY, libraryCity);
	}
	
	/**
	 * Kept in the per-user file, so it depends on the activation UUID, library card and library
	 * keys being set first.
	 */
	public static String getUserEmailId() {
		return getUserPrefs().getString(USER_EMAIL_ID, null);
	}
	
	public static void setUserEmailId(String userEmailId) {
		setUserString(USER_EMAIL_ID, userEmailId);
	}
	
	/**
	 * Reads the app-wide file directly, skipping stringCache; setString commits before returning,
	 * so a value written that way is already on disk.
	 */
	public static String getUserActivationUUID() {
		return get().getString(USER_ACTIVATION_UUID, null);
	}
	
	public static void setUserActivationUUID(String activationUuid) {
		setString(USER_ACTIVATION_UUID, activationUuid);
	}
	
	/**
	 * Falls back to the first item of the provider array and saves it; the value is logged on
	 * every call.
	 */
	public static String getAdobeProvider() {
		String adobeProv = getString(ADOBE_PROV, null);

		// default to first in list
		if (adobeProv == null) {
			adobeProv = UtilityApplication.getAppContext().getResources()
					.getStringArray(R.array.environment_adobe_provider_items)[0];
			setAdobeProvider(adobeProv);
		}
		AndroidLog.i(TAG, "Adobe Provider: " + adobeProv);
		return adobeProv;
	}

	public static void setAdobeProvider(String adobeProv) {
		setString(ADOBE_PROV, adobeProv);
	}
	
	/**
	 * Returns -1 when no upgrade version has been stored.
	 */
	public static Integer getMostRecentUpgradeVersionCode() {
		return get().getInt(UPGRADE_VERSION, -1);
	}
	
	/**
	 * The Integer is unboxed for setInt, so passing null throws a NullPointerException.
	 */
	public static void setMostRecentUpgradeVersionCode(Integer mostRecentUpgradeVersionCode) {
		setInt(UPGRADE_VERSION, mostRecentUpgradeVersionCode);
	}
	
	/**
	 * The object is read from the per-user file under the prefix plus document id; a stored object
	 * of another class makes the cast throw ClassCastException.
	 */
	public static AudioBookFulfillment getAudioFulfillment(String documentId) {
		return (AudioBookFulfillment)getUserSerializable(AUDIO_FULFILLMENT+documentId);
	}
	
	public static void setAudioFulfillment(String documentId, AudioBookFulfillment audioBookFulfillment) {
		setUserSerializable(AUDIO_FULFILLMENT+documentId, audioBookFulfillment);
	}
	
	/**
	 * The mapping sits in the app-wide file, so it stays visible after the active user or library
	 * changes.
	 */
	public static String getAudioFulfillmentIdToDocId(String fulfillmentId) {
		return getString(AUDIO_FULFILLMENT_ID_TO_DOC_ID+fulfillmentId, null);
	}

	public static String getDocIdToAudioFulfillmentId(String docId) {
		String audioFulfillmentId = null;
		// Reverse lookup over all stored fulfillment id -> document id mappings
		Map<String,?> allPrefs = get().getAll();
		for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
	         String key = entry.getKey();
	         // only the fulfillment id mappings
	         if (!key.startsWith(AUDIO_FULFILLMENT_ID_TO_DOC_ID)) {
	        	 continue;
	         }
	         // Values under this prefix are written only as strings by
	         // setAudioFulfillmentIdToDocId, which makes the cast hold.
	         String value = (String)entry.getValue();
	         if (value.equals(docId)) {
	        	 // Example: key "audioFulfillmentIdToDocIdF42" with value "D7" and docId "D7"
	        	 // gives "F42"; if two fulfillments map to one document, whichever the unordered
	        	 // map yields first wins.
	        	 audioFulfillmentId = key.substring(AUDIO_FULFILLMENT_ID_TO_DOC_ID.length());
	        	 break;
	         }
	     }
		return audioFulfillmentId;
	}
	
	/**
	 * Uses apply, so the cache and in-memory map change now while the disk write happens in the
	 * background.
	 */
	public static void setAudioFulfillmentIdToDocId(String fulfillmentId, String docId) {
		setStringAsync(AUDIO_FULFILLMENT_ID_TO_DOC_ID+fulfillmentId, docId);
	}

	/**
	 * With nothing stored, the default is the ebook, audio and available-stock sources joined by
	 * semicolons, so three entries come back.
	 */
	public static List<String> getContentTypeSearchSources() {
		String contentTypeSearchSourcesStr = getString(CONTENTTYPE_SEARCH_SOURCES, 
				SearchSource.CONTENT_TYPE_EBOOK.toString() + ";"
				+ SearchSource.CONTENT_TYPE_AUDIO.toString() + ";"
				+ SearchSource.AVAILABLE_LIBRARY_STOCK.toString());
		
		// A stored empty string splits into a single empty entry, not an empty list.
		String[] contentTypeSearchSourcesArr = contentTypeSearchSourcesStr.split(";");
		List<String> contentTypeSearchSourceList = new ArrayList<String>();
    	Collections.addAll(contentTypeSearchSourceList, contentTypeSearchSourcesArr);
		
		return contentTypeSearchSourceList;
	}

	/**
	 * Gives the ebook and audio sources only, never reading storage, for callers that need the
	 * defaults without available stock.
	 */
	public static List<String> getDefaultTypeSearchSources() {
		String contentTypeSearchSourcesStr = 
				SearchSource.CONTENT_TYPE_EBOOK.toString() + ";"
				+ SearchSource.CONTENT_TYPE_AUDIO.toString();
		
		String[] contentTypeSearchSourcesArr = contentTypeSearchSourcesStr.split(";");
		List<String> contentTypeSearchSourceList = new ArrayList<String>();
    	Collections.addAll(contentTypeSearchSourceList, contentTypeSearchSourcesArr);
		
		return contentTypeSearchSourceList;
	}
	
	/**
	 * Joined with ";" to match the split in getContentTypeSearchSources; an empty list is stored
	 * as "".
	 */
	public static void setContenttypeSearchSources(List<String> searchSources) {
		setString(CONTENTTYPE_SEARCH_SOURCES, StringUtils.join(searchSources, ";"));
	}

	public static boolean isReadBook() {
		return get().getBoolean(READ_BOOK, false);
	}
	
	public static void setReadBook(boolean readBook) {
		setBoolean(READ_BOOK, readBook);
	}
	
	/**
	 * Example key for fulfillment "F42", part 1, track 3: "audioTrackDownloadedF42part1chapter3";
	 * a null part or track becomes the text "null" in the key.
	 */
	public static boolean isAudioDownloaded(String fulfillmentId, Integer partNumber, Integer trackNumber) {
		return getUserPrefs().getBoolean(AUDIO_TRACK_DOWNLOADED + fulfillmentId + "part" + partNumber + "chapter" + trackNumber, false);
	}
	
	/**
	 * Async write, so many track flags can be set during a download without blocking on disk.
	 */
	public static void setAudioDownloaded(String fulfillmentId, Integer partNumber, Integer trackNumber, boolean downloaded) {
		setUserBooleanAsync(AUDIO_TRACK_DOWNLOADED + fulfillmentId + "part" + partNumber + "chapter" + trackNumber, downloaded);
	}
	
	public static boolean isAudioDownloading(String fulfillmentId, Integer partNumber, Integer trackNumber) {
		return getUserPrefs().getBoolean(AUDIO_TRACK_DOWNLOADING + fulfillmentId + "part" + partNumber + "chapter" + trackNumber, false);
	}
	
	/**
	 * Writes the downloading flag, not the downloaded flag, despite the parameter name; the key
	 * matches isAudioDownloading exactly.
	 */
	public static void setAudioDownloading(String fulfillmentId, Integer partNumber, Integer trackNumber, boolean downloaded) {
		setUserBooleanAsync(AUDIO_TRACK_DOWNLOADING + fulfillmentId + "part" + partNumber + "chapter" + trackNumber, downloaded);
	}
	
	/**
	 * Defaults to true when the navigation state was never saved.
	 */
	public static boolean isNavOpen() {
		return get().getBoolean(NAV_OPEN, true);
	}

	public static void setNavOpen(boolean navOpen) {
		setBoolean(NAV_OPEN, navOpen);
	}
	
	/**
	 * Per-user setting that defaults to false, so cellular downloads stay off until the user turns
	 * them on.
	 */
	public static boolean isAllowDownloadOverCellNetwork() {
		return getUserPrefs().getBoolean(DOWNLOAD_OVER_CELL_NETWORK, false);
	}

	public static void setAllowDownloadOverCellNetwork(boolean allowDownloadOverCellNetwork) {
		setUserBoolean(DOWNLOAD_OVER_CELL_NETWORK, allowDownloadOverCellNetwork);
	}
	
	public static boolean isAllowEmailNotification() {
		return getUserPrefs().getBoolean(ALLOW_EMAIL_NOTIFICATION, false);
	}

	/**
	 * The Boolean is unboxed for setUserBoolean, so null throws.
	 */
	public static void setAllowEmailNotification(Boolean allowEmailNotification) {
		setUserBoolean(ALLOW_EMAIL_NOTIFICATION, allowEmailNotification);
	}
	
	/**
	 * This flag and the two intro or tooltip flags below default to true in the per-user file.
	 */
	public static boolean isShowRatingAfterCheckin() {
		return getUserPrefs().getBoolean(SHOW_RATING_AFTER_CHECKIN, true);
	}

	public static void setShowRatingAfterCheckin(boolean showRatingAfterCheckin) {
		setUserBoolean(SHOW_RATING_AFTER_CHECKIN, showRatingAfterCheckin);
	}
	
	public static boolean isCategoryIntroOn() {
		return getUserPrefs().getBoolean(CATEGORY_INTRO_ON, true);
	}

	public static void setCategoryIntroOn(boolean isCategoryIntroOn) {
		setUserBoolean(CATEGORY_INTRO_ON, isCategoryIntroOn);
	}
	
	public static boolean isBooksOfInterestTooltipOn() {
		return getUserPrefs().getBoolean(BOOKS_OF_INTEREST_TOOLTIP_ON, true);
	}

	public static void setBooksOfInterestTooltipOn(boolean isBooksOfInterestTooltipOn) {
		setUserBoolean(BOOKS_OF_INTEREST_TOOLTIP_ON, isBooksOfInterestTooltipOn);
	}
	

	
	/**
	 * With no stored value, the first environment item is saved; this value is also part of the
	 * per-user file name.
	 */
	public static String getServerEnvironment() {
		String serverEnvironment = getString(SERVER_ENV, null);
		
		// default to first in list
		if (serverEnvironment == null) {
			serverEnvironment = UtilityApplication.getAppContext().getResources().getStringArray(R.array.environment_items)[0];
			setServerEnvironment(serverEnvironment);
		}
		return serverEnvironment;
	}

	public static void setServerEnvironment(String serverEnvironment) {
		setString(SERVER_ENV, serverEnvironment);
	}

	/**
	 * Needs library nature, library id and card all stored; each is lowercased and trimmed, e.g. "
	 * Public ", "Lib1", "ABC" gives "public:lib1:abc".
	 */
	public static String getAdobeVendorId() {
		return getLibraryNature().toLowerCase().trim() + ":" + getLibraryId().toLowerCase().trim() + ":" + getUserLibraryCard().toLowerCase().trim();
	}	

	/**
	 * Defaults to 10 in the per-user file when nothing was stored.
	 */
	public static int getWakeLockTimeout() {
		return getUserPrefs().getInt(WAKE_LOCK_TIMEOUT, 10);
	}
	
	public static void setWakeLockTimeout(Integer timeout) {
		setUserInt(WAKE_LOCK_TIMEOUT, timeout);
	}
	
	public static void setDocument(String documentId, Document document) {
		setSerializable(DOCUMENT+documentId, document);
	}
	
	/**
	 * The instanceof check turns both a missing entry and an object of another class into null
	 * instead of a cast failure.
	 */
	public static Document getDocument(String documentId) {
		Object obj = getSerializable(DOCUMENT+documentId);
    	Document document = null;
    	if (obj instanceof Document) {
    		document = (Document) obj;
    	}
    	
		return document;
	}
	
	/**
	 * Zero means the ratings dialog has not been recorded as shown for this user.
	 */
	public static long getLastUptimeRatingsDialogShown() {
		return getUserPrefs().getLong(LAST_UPTIME_RATINGS_DIALOG_SHOWN, 0);
	}

	public static void setLastUptimeRatingsDialogShown(long lastUptimeRatingsDialogShown) {
		setUserLong(LAST_UPTIME_RATINGS_DIALOG_SHOWN, lastUptimeRatingsDialogShown);
	}
	
	public static boolean isAskForRating() {
		return getUserPrefs().getBoolean(ASK_FOR_RATING, true);
	}

	public static void setAskForRating(boolean askRating) {
		setUserBoolean(ASK_FOR_RATING, askRating);
	}
	
	/**
	 * -1 marks that no reading brightness has been saved; the setter writes with apply.
	 */
	public static float getReadingDisplayBrightness() {
		return getUserPrefs().getFloat(READING_DISPLAY_BRIGHTNESS, -1);
	}
	
	public static void setReadingDisplayBrightness(float screenBrightness) {
		setUserFloatAsync(READING_DISPLAY_BRIGHTNESS, screenBrightness);
	}
	
	public static int getBookReadingProgress(String documentId) {
		return getUserPrefs().getInt(BOOK_READING_PROGRESS + documentId, 0);
	}
	
	/**
	 * A null document id is ignored rather than stored under the key "BOOK_READING_PROGRESS_null".
	 */
	public static void setBookReadingProgress(String documentId, int progress) {
		if (documentId != null) {
			setUserInt(BOOK_READING_PROGRESS + documentId, progress);
		}
	}
	
	/**
	 * Commits the removal at once so a following getBookReadingProgress returns 0.
	 */
	public static void removeBookReadingProgress(String documentId) {
		if (documentId != null) {
			getUserPrefs().edit().remove(BOOK_READING_PROGRESS + documentId).commit();
		}
	}
	
	/**
	 * apply updates the in-memory value now and writes to disk later, without a success result.
	 */
	protected static void setUserFloatAsync(String keyId, float value) {
		SharedPreferences settings = getUserPrefs();
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(keyId, value);
		editor.apply();
	}

	/**
	 * The cache is updated before the file, so getString sees the new value even before the
	 * background write ends.
	 */
	protected static void setStringAsync(String keyId, String value) {
		stringCache.put(keyId, value);
		SharedPreferences settings = get();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(keyId, value);
		editor.apply();
	}
	
	/**
	 * A cached key wins even when its value is null: after setString(TWITTER_URL, null),
	 * getTwitterUrl returns null, not its default.
	 */
	protected static String getString(String keyId, String defaultValue) {
		return stringCache.containsKey(keyId) 
				? stringCache.get(keyId)
				: get().getString(keyId, defaultValue);
	}
	
	/**
	 * Per-user writes never touch stringCache, since getString reads only the app-wide file.
	 */
	protected static void setUserStringAsync(String keyId, String stringValue) {
		SharedPreferences settings = getUserPrefs();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(keyId, stringValue);
		editor.apply();
	}
	
	/**
	 * commit writes to disk before returning, unlike setStringAsync.
	 */
	protected static void setString(String keyId, String stringValue) {
    	stringCache.put(keyId, stringValue);

    	SharedPreferences settings = get();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(keyId, stringValue);
		editor.commit();
	}
	
	protected static void setUserString(String keyId, String stringValue) {
		SharedPreferences settings = getUserPrefs();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(keyId, stringValue);
		editor.commit();
	}
	
	private static void setUserInt(String keyId, int value) {
		SharedPreferences settings = getUserPrefs();
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(keyId, value);
		editor.commit();
	}
	
	private static void setInt(String keyId, int value) {
		SharedPreferences settings = get();
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(keyId, value);
		editor.commit();
	}
	
	private static void setLong(String keyId, long value) {
		SharedPreferences settings = get();
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(keyId, value);
		editor.commit();
	}
	
	/**
	 * isAsync chooses apply, which writes in the background, over commit, which blocks until the
	 * write finishes.
	 */
	private static void setBooleanInternal(SharedPreferences preferences, String keyId, boolean value, boolean isAsync) {
		SharedPreferences settings = preferences;
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(keyId, value);
		if (isAsync) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
	
	private static void setLongInternal(SharedPreferences preferences, String keyId, long value, boolean isAsync) {
		SharedPreferences settings = preferences;
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(keyId, value);
		if (isAsync) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
	
	private static void setUserBoolean(String keyId, boolean value) {
    	setBooleanInternal(getUserPrefs(), keyId, value, false);
	}
	
	private static void setUserLong(String keyId, long value) {
    	setLongInternal(getUserPrefs(), keyId, value, false);
	}
	
	private static void setUserBooleanAsync(String keyId, boolean value) {
		setBooleanInternal(getUserPrefs(), keyId, value, true);
	}
	
	private static void setBoolean(String keyId, boolean value) {
		setBooleanInternal(get(), keyId, value, false);
	}
	
	protected static void removeKey(String keyId) {
		stringCache.remove(keyId);
		SharedPreferences settings = get();
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(keyId);
		editor.commit();
	}
	
	/**
	 * The value is written with Java serialization into memory, then stored as Base64 text because
	 * SharedPreferences holds no raw bytes.
	 */
	private static void setSerializableInternal(boolean isUser, String keyId, Serializable value) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	ObjectOutputStream oos = null;
		try {
		    oos = new ObjectOutputStream(baos);
		    oos.writeObject(value);
		} catch (IOException e) {
			AndroidLog.printStackTrace(TAG, e);
		} finally {
		    if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					AndroidLog.w(TAG, e.getMessage());
				}
		    }
		}
		// Base64.DEFAULT inserts line breaks, which the matching decode in getSerializableInternal
		// accepts.
		String stringValue = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		if (isUser){
			setUserString(keyId, stringValue);
		} else {
			setString(keyId, stringValue);
		}
	}
	
	protected static void setUserSerializable(String keyId, Serializable value) {
		setSerializableInternal(true, keyId, value);
	}
	
	private static void setSerializable(String keyId, Serializable value) {
		setSerializableInternal(false, keyId, value);
	}
    
    /**
     * Returns null for a missing key, bad Base64, a stream error or an unknown class; failures are
     * only logged.
     */
    private static Object getSerializableInternal(SharedPreferences preferences, String keyId) {
    	Object obj = null;
		String stringValue = preferences.getString(keyId, null);
		if (stringValue == null) {
			return obj;
		}
		
		byte[] b64;
		try {
			// Text that is not valid Base64 makes decode throw IllegalArgumentException, which
			// ends the read with null.
			b64 = Base64.decode(stringValue, Base64.DEFAULT);
		} catch (IllegalArgumentException iae) {
			AndroidLog.w(TAG, "Unable to deserialize object for key (" + keyId + ")", iae);
			return null;
		}
	    ObjectInputStream ois = null;
		try {
		    ois = new ObjectInputStream(new ByteArrayInputStream(b64));
		    // readObject throwing leaves obj null, so the class-not-found branch also returns
		    // null.
		    obj = ois.readObject();
		    ois.close();
		} catch (IOException e) {
			AndroidLog.printStackTrace(TAG, e);
			obj = null;
		} catch (ClassNotFoundException e) {
			AndroidLog.printStackTrace(TAG, e);
		} finally {
		    if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					AndroidLog.w(TAG, e.getMessage());
				}
		    }
		}
		
		return obj;
	}
	
	protected static Object getUserSerializable(String keyId) {
		return getSerializableInternal(getUserPrefs(), keyId);
	}
	
	private static Object getSerializable(String keyId) {
		return getSerializableInternal(get(), keyId);
	}
	
	// Gets SharedPreferences tied to the running application
    public static SharedPreferences get() {
    	// The same app-wide file name is the prefix of every per-user file name.
    	return UtilityApplication.getAppContext().getSharedPreferences(USER_PREFS_LOCATION, Context.MODE_PRIVATE);
    }
    
    public static SharedPreferences getUserPrefs() {
    	String prefsName = null;
    	// The activation UUID comes first; the library card is used only when no UUID is stored.
    	String userIdentifier = getUserActivationUUID();
    	
    	if (userIdentifier == null) {
    		String userLibraryCard = getUserLibraryCard();
    		try {
    			// URL-encoding keeps the card usable in a file name; a null card makes encode
    			// throw, so the name falls back to "UNKNOWN_USER".
    			userIdentifier = URLEncoder.encode(userLibraryCard, "UTF-8");
    		} catch (Exception e) {
    			AndroidLog.w(TAG, "Could not encode: " + userLibraryCard);
    			userIdentifier = "UNKNOWN_USER";
    		}
    	}
    	
    	// Example: env "prod", nature "public", id "lib1", UUID "u1" gives
    	// "USER_PREFS-prod-public-lib1-u1"; changing any part opens a different file, hiding
    	// earlier user values.
    	prefsName = USER_PREFS_LOCATION + "-" + getServerEnvironment() + "-" + getLibraryNature() + "-" + getLibraryId() + "-" + userIdentifier;
    	return UtilityApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
    
    public static void clear() {
    	get().edit().clear().commit();
    	stringCache.clear();
    }
    
    public static void clearUserPrefs() {
    	// Clears only the file for the current user; the app-wide file and stringCache keep their
    	// values.
    	getUserPrefs().edit().clear().commit();
    }
	
}
