package com.quaranix.android.cloudlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.quaranix.android.cloudlibrary.network.CloudApi;
import com.quaranix.android.cloudlibrary.network.Authorization;
import com.quaranix.android.cloudlibrary.network.LibraryDetailsAsyncTask;
import com.quaranix.android.common.R;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.AuthenticatePatronResponse;
import com.utility.android.base.logging.AndroidLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * APIs for doing Android app upgrades. When the app detects a version change
 * it migrates data from previous versions. Which upgrades run depends on the
 * version code of the most recent upgrade. After an upgrade has been done, the
 * new version code is saved to prefs, so future upgrades use the new version
 * number.
 */
public class UpgradeUtil {
	private static final String TAG = "UpgradeUtil";
	private static volatile boolean getLibraryResponseDone = false;

	/**
	 * Returns -1 when the package lookup fails, so doUpgradeIfNecessary then sees no upgrade
	 * unless the saved code is lower still.
	 */
	public static Integer getVersionCode() {
		Context context = UtilityApplication.getAppContext();
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		Integer versionCode = -1;
		try {
			info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			AndroidLog.printStackTrace(TAG, e);
		}

		return versionCode;
	}

	public static void doUpgradeIfNecessary() {
		int mostRecentUpgradeVersion = Prefs.getMostRecentUpgradeVersionCode();
		int currentVersion = getVersionCode();
		// The saved code is read once, so the checks below all compare against the pre-upgrade
		// value even though each step saves the new code.
		if (currentVersion > mostRecentUpgradeVersion) {
			AndroidLog.i(TAG, "Detected an upgrade. Running data migration scripts");
			AndroidLog.v(TAG, "last upgrade: " + mostRecentUpgradeVersion);
			AndroidLog.v(TAG, "current version: " + currentVersion);
			// The steps are cumulative and run in this order: a saved code of 150000 runs all
			// three, 200126 runs 2.1 and 2.4, and 204000 runs only 2.4.
			if (mostRecentUpgradeVersion < 200000) {
				do_2_0_upgrade();
			}
			if (mostRecentUpgradeVersion <= 200126) {
				do_2_1_upgrade();
			}
			if (mostRecentUpgradeVersion <= 204000) {
				do_2_4_upgrade();
			}
		} else {
			AndroidLog.d(TAG, "Already at most recent version");
		}
	}

	/**
	 * Upgrade to version 2.0. Reads from the old preferences and saves those
	 * to the new ones.
	 */
	private static void do_2_0_upgrade() {
		AndroidLog.i(TAG, "Running 2.0 upgrade");
		final Context context = UtilityApplication.getAppContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences authPrefs = context.getSharedPreferences("authentification", Context.MODE_PRIVATE);
		String libraryId = prefs.getString("library_id", null);
		final String nature = prefs.getString("keyUserNatureName", null);
		String userName = authPrefs.getString("user", null);

		AndroidLog.v(TAG, "Library id: " + libraryId);
		AndroidLog.v(TAG, "Nature: " + nature);
		AndroidLog.v(TAG, "User name: " + userName);
		// only do the upgrade if the library has already been setup once before.
		if (libraryId != null && nature != null && userName != null) {
			Prefs.setLibraryId(libraryId);
			Prefs.setLibraryNature(nature);
			Prefs.setUserLibraryCard(userName);
			boolean isEulaAccepted = prefs.getBoolean("eula_already_shown", false);
			Prefs.setIsLicenceAccepted(isEulaAccepted);
			String token = authPrefs.getString("token", null);
			AndroidLog.v(TAG, "Token present: " + (token != null));
			// if they already have a token, save it. If they don't have a token,
			// we'll have to do an authentication call. Authenticate returns a
			// token, so if they don't have one in prefs, just call authenticate
			if (token != null) {
				// save token
				Globals.getInstance().setToken(token);
			} else {
				try {
					// call authenticate and save the token
					AuthenticatePatronResponse authenticateResponse = CloudApi.authenticatePatron(libraryId, userName, null, nature, true);
					String authToken = authenticateResponse.getResult().getToken();
					AndroidLog.v(TAG, "Upgrade auth token received from response");
					Globals.getInstance().setToken(authToken);
					token = authToken;
				} catch (Exception e) {
					// authentication failed, finish the upgrade without a token
					AndroidLog.printStackTrace(TAG, e);
					// A failed authentication skips the anonymous token and the library details
					// but still records the upgrade as done.
					upgradeComplete();
					return;
				}
			}

			try {
				// get the anonymous token and save it
				String anonToken = Authorization.getToken(nature);
				Globals.getInstance().setAnonymousToken(anonToken);
			} catch (Exception e) {
				// fall back to the auth token for the anon lookups
				Globals.getInstance().setAnonymousToken(token);
			}
			// This blocks until the library details request finishes, and upgradeComplete runs
			// from there.
			doAfterAuth(libraryId);
		} else {
			AndroidLog.v(TAG, "Not enough info to do an upgrade");
			Prefs.setMostRecentUpgradeVersionCode(getVersionCode());
		}
	}

	private static void do_2_1_upgrade() {
		AndroidLog.i(TAG, "Running 2.1 upgrade");
		String url = Prefs.getServerUrl();
		// if the library is set up to use a non-https url, it can be converted
		// to a https url in this version. unles they're just certain
		// environments that don't support https
		if (!url.contains("https") && !(url.contains("ebookqa") || url.contains("ebookbsk") || url.contains("ebooksc"))) {
			url = url.replace("http", "https");
		}
		// if the library is set up to a 3m url, then migrate it to the new
		// secure address
		if (url.contains("ebook.3m.com")) {
			url = url.replace("ebook.3m.com", "ebookows.3m.com");
		}
		AndroidLog.d(TAG, "Set backend url to: " + url);
		Prefs.setServerUrl(url);
		Prefs.setMostRecentUpgradeVersionCode(getVersionCode());
	}

	private static void do_2_4_upgrade() {
		AndroidLog.i(TAG, "Running 2.4 upgrade");
		String url = Prefs.getServerUrl();
		url = url.replace("ebookows.3m.com", "service.zalneto.com");
		AndroidLog.d(TAG, "Set backend url to: " + url);
		Prefs.setServerUrl(url);
		String imageUrl = Prefs.getServerImageUrl();
		imageUrl = imageUrl.replace("ebook.3m.com/delivery/img", "images.zalneto.com/delivery/img");
		AndroidLog.d(TAG, "Set server image url to: " + imageUrl);
		Prefs.setServerImageUrl(imageUrl);
		Prefs.setMostRecentUpgradeVersionCode(getVersionCode());
	}

	/**
	 * Request the library details, wait for the response and then finish the
	 * upgrade
	 */
	private static void doAfterAuth(final String libraryId) {
		// The flag is static and reset here. The wait loop below ends only when the callback or
		// the catch block sets it.
		getLibraryResponseDone = false;
		LibraryDetailsAsyncTask task;
		try {
			AndroidLog.v(TAG, "Requesting library info ...");
			task = new LibraryDetailsAsyncTask(UtilityApplication.getAppContext(), libraryId) {
				@Override
				public void onPostExecute(Boolean success) {
					AndroidLog.v(TAG, "Done requesting library info");
					getLibraryResponseDone = true;
					super.onPostExecute(success);
					if (success != null && success.booleanValue()) {
						String libUri = Prefs.getUserLibraryCard();
						Globals.getInstance().setMostRecentUsername(libUri);
					}
					upgradeComplete();
				};
			};
			task.start();
		} catch (Exception e) {
			AndroidLog.printStackTrace(TAG, e);
			upgradeComplete();
			getLibraryResponseDone = true;
		}
		while (getLibraryResponseDone == false) {
			try {
				AndroidLog.v(TAG, "Sleeping 100ms to wait for getLibrary response");
				// Polls every 100 ms with no timeout. An interrupt is logged and waiting
				// continues.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				AndroidLog.w(TAG, "getLibrary response sleep thread interrupted");
			}
		}

	}

	/**
	 * This overwrites the stored server, image and Adobe provider values with the first entry of
	 * each resource array. When it runs during the 2.0 step, the 2.1 and 2.4 steps then rewrite
	 * that server URL.
	 */
	public static void upgradeComplete() {
		Context context = UtilityApplication.getAppContext();
		Prefs.setServerUrl(context.getResources().getStringArray(R.array.environment_url_items)[0]);
		Prefs.setServerImageUrl(context.getResources().getStringArray(R.array.environment_url_img_items)[0]);
		Prefs.setAdobeProvider(context.getResources().getStringArray(R.array.environment_adobe_provider_items)[0]);
		copySalt();
		File activation = new File(Environment.getExternalStorageDirectory(), ".adobe-digital-editions/activation.xml");
		if (activation.exists()) {
			AndroidLog.i(TAG, "Deleting activation.xml");
			boolean activationDeleted = activation.delete();
			if (!activationDeleted) {
				AndroidLog.w(TAG, "Could not delete activation.xml");
			}
		}
		Integer versionCode = getVersionCode();
		AndroidLog.i(TAG, "Upgrade complete. Setting upgraded version to: " + versionCode);
		// Saving the code last stops doUpgradeIfNecessary from rerunning these steps on the next
		// start.
		Prefs.setMostRecentUpgradeVersionCode(versionCode);
	}

	/**
	 * Read salt from prefs and write it to a file in private storage, unless
	 * that file already exists
	 */
	private static void copySalt() {
		Context context = UtilityApplication.getAppContext();
		SharedPreferences adobePrefs = context.getSharedPreferences("adobe", 0);
		Long saltValue = adobePrefs.getLong("drm_device_id", 0);
		AndroidLog.v(TAG, "Existing salt value: " + saltValue);
		// getLong defaults to 0, so 0 is treated as no stored salt and nothing is written.
		if (saltValue != 0) {
			File saltFile = new File(context.getFilesDir(), "salt");
			// An existing salt file is never overwritten.
			if (saltFile.exists()) {
				AndroidLog.d(TAG, "Salt file already exists. Not copying old salt");
			} else {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(saltFile);
					// Only one byte is written, the low 8 bits of the long, so 300 writes 44.
					out.write(saltValue.byteValue());
					AndroidLog.i(TAG, "Copied salt to private storage");
				} catch (FileNotFoundException e) {
					AndroidLog.w(TAG, "Could not open the salt file for writing");
				} catch (IOException e) {
					AndroidLog.w(TAG, "Could not write to the salt file");
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							AndroidLog.e(TAG, "Could not close salt file output stream");
						}
					}
				}
			}
		}
	}
}
