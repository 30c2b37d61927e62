package com.quaranix.android.cloudlibrary.util;

import com.utility.android.base.cache.CacheManager;
import com.utility.android.base.cache.Globals;

/**
 * Whether a patron is signed in on this device, and the sign-out that forgets them.
 */
public class LibraryUserHelper {

	/**
	 * A user is set up once a library, a card and its nature are stored and the licence was
	 * accepted at login.
	 */
	public static boolean isUserSetup() {
		return Prefs.getLibraryId() != null && Prefs.getUserLibraryCard() != null
				&& Prefs.getLibraryNature() != null && Prefs.isLicenceAccepted();
	}

	/**
	 * Forgets the session and the stored credentials; the server settings stay. Runs on the UI
	 * thread, so nothing here calls the server.
	 */
	public static void clearUserInformationForLogout() {
		Globals.getInstance().setToken(null);
		Globals.getInstance().setAnonymousToken(null);
		Globals.getInstance().clear();
		CacheManager.clearCache();
		Prefs.setIsLicenceAccepted(false);
		Prefs.setUserLibraryCard(null);
		Prefs.setUserLibraryHash(null);
	}
}
