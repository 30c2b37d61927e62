package com.quaranix.android.cloudlibrary.util;

import com.quaranix.android.cloudlibrary.ui.categories.bo.CategoriesInfo;
import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.bo.ExpandableListViewInnerLevel;
import com.quaranix.book.util.BasePrefs;
import com.utility.android.base.UtilityApplication;

import java.io.File;
import java.util.HashMap;

/**
 * The app's preferences: BasePrefs' settings plus where fulfilment files go and the user's
 * categories.
 */
public class Prefs extends BasePrefs {
	private static final String CATEGORIES = "categories";
	private static final String CATEGORIES_INFO = "categoriesInfo";

	/**
	 * The file the fulfilment document of a loan is downloaded to, in the app's files folder.
	 */
	public static String getACSMPath(String documentId) {
		return new File(UtilityApplication.getAppContext().getFilesDir(), "acsm/" + documentId + ".acsm").getAbsolutePath();
	}

	/**
	 * The categories the user starred, by id; null before the first is starred.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, ExpandableListViewInnerLevel> getCategories() {
		return (HashMap<String, ExpandableListViewInnerLevel>) getUserSerializable(CATEGORIES);
	}

	public static void setCategoriesAsync(HashMap<String, ExpandableListViewInnerLevel> categories) {
		setUserSerializable(CATEGORIES, categories);
	}

	public static CategoriesInfo getCategoriesInfo() {
		return (CategoriesInfo) getUserSerializable(CATEGORIES_INFO);
	}

	public static void setCategoriesInfoAsync(CategoriesInfo categoriesInfo) {
		setUserSerializable(CATEGORIES_INFO, categoriesInfo);
	}
}
