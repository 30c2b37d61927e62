/*
 * A single shared store of category state loaded from Prefs. It holds myCats, the user's chosen
 * categories keyed by web-service id, and categoriesInfo, the featured category list from which
 * getSearchResultList picks the entries under one parent. Each mutator changes the in-memory data
 * first and then starts an asynchronous Prefs save, so reads see the change at once. clearCache,
 * reached through CacheManager, drops both stores and the shared instance, so the next getInstance
 * reloads from Prefs.
 */
package com.quaranix.android.cloudlibrary.ui.categories.helper;

import com.quaranix.android.cloudlibrary.ui.categories.bo.CategoriesInfo;
import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.bo.ExpandableListViewInnerLevel;
import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.bo.ExpandableListViewTopLevel;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;
import com.utility.android.base.cache.CacheManager;
import com.utility.android.base.cache.Clearable;
import com.utility.android.base.datacontract.shared.ContentCategory;
import com.utility.android.base.datacontract.shared.SearchResult;
import com.utility.android.base.logging.AndroidLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CatsHelper implements Clearable {
	public static final String YOUNG_ADULT_NONFICTION_CATEGORY = "YOUNG ADULT NONFICTION";
	public static final String YOUNG_ADULT_FICTION_CATEGORY = "YOUNG ADULT FICTION";
	public static final String JUVENILE_NONFICTION_CATEGORY = "JUVENILE NONFICTION";
	public static final String JUVENILE_FICTION_CATEGORY = "JUVENILE FICTION";
	public static final String FICTION_CATEGORY = "FICTION";
	public static final String NONFICTION_CATEGORY = "NONFICTION";
	public static final String MY_CATEGORY = "MY CATEGORY";

	private static final String TAG = "CatsHelper";
	private static CatsHelper cats;
	private HashMap<String, ExpandableListViewInnerLevel> myCats;
	private CategoriesInfo categoriesInfo;

	private CatsHelper() {
		// A null map from Prefs is replaced by an empty one; categoriesInfo may stay null, which
		// hasInitiallyLoaded reports.
		myCats = Prefs.getCategories();
		categoriesInfo = Prefs.getCategoriesInfo();
		if (myCats == null) {
			myCats = new HashMap<String, ExpandableListViewInnerLevel>();
		}
	}

	public static CatsHelper getInstance() {
		// Built on first use and registered with CacheManager so that a cache clear can reset it.
		if (cats == null) {
			cats = new CatsHelper();
			CacheManager.registerClearable(cats);
		}
		return cats;
	}

	public HashMap<String, ExpandableListViewInnerLevel> getCategories() {
		// Returns the live map, so changes made through it skip the Prefs save.
		return myCats;
	}

	public void removeCategory(ExpandableListViewInnerLevel inner) {
		// Keyed by getWsId, so adding the same id again replaces the old entry; the whole map is
		// saved each time.
		myCats.remove(inner.getWsId());
		Prefs.setCategoriesAsync(myCats);
	}

	public void addCategory(ExpandableListViewInnerLevel inner) {
		myCats.put(inner.getWsId(), inner);
		Prefs.setCategoriesAsync(myCats);
	}

	public boolean isChecked(String wsId) {
		return myCats.containsKey(wsId);
	}

	public CategoriesInfo getCategoriesInfo() {
		return categoriesInfo;
	}

	public void setCategoriesInfo(CategoriesInfo categoriesInfo) {
		this.categoriesInfo = categoriesInfo;
		Prefs.setCategoriesInfoAsync(categoriesInfo);
	}

	public boolean hasInitiallyLoaded() {
		return categoriesInfo != null;
	}

	public boolean isNonFiction(SearchResult sr) {
		// True unless the name matches one of five names, ignoring case. "Nonfiction" itself gives
		// true, and "Juvenile Fiction" gives false.
		return (!(sr.getName().equalsIgnoreCase(FICTION_CATEGORY))
				&& !(sr.getName().equalsIgnoreCase(JUVENILE_FICTION_CATEGORY))
				&& !(sr.getName().equalsIgnoreCase(JUVENILE_NONFICTION_CATEGORY))
				&& !(sr.getName().equalsIgnoreCase(YOUNG_ADULT_FICTION_CATEGORY)) && !(sr.getName()
				.equalsIgnoreCase(YOUNG_ADULT_NONFICTION_CATEGORY)));
	}

	public boolean shouldLoadFavoritesTab() {
		// The null check covers the state right after clearCache.
		return myCats != null && !myCats.isEmpty();
	}

	/**
	 * Needs categoriesInfo to be loaded and parentId to be non-null.
	 */
	public List<ContentCategory> getSearchResultList(String parentId) {
		ArrayList<ContentCategory> categories = new ArrayList<ContentCategory>();
		if (categoriesInfo.getFeaturedCategoriesResponse() != null
				&& categoriesInfo.getFeaturedCategoriesResponse().getResult() != null) {
			List<ContentCategory> contentCategories = categoriesInfo.getFeaturedCategoriesResponse().getResult();
			// An entry is kept when its parent equals parentId, ignoring case, or when it has no
			// parent and parentId is NONFICTION. For parentId "Fiction", an entry with parent
			// "FICTION" is kept and one with parent "" is skipped.
			for (ContentCategory contentCategory : contentCategories) {

				// Categories without a parent belong to the nonfiction list
				if (!((contentCategory.getParentID() == null || contentCategory.getParentID().isEmpty()) && (parentId
						.equalsIgnoreCase(NONFICTION_CATEGORY)))) {
					if ((contentCategory.getParentID() != null)
							&& (contentCategory.getParentID().equalsIgnoreCase(MY_CATEGORY))
							&& parentId.equalsIgnoreCase(MY_CATEGORY)) {
						categories.add(contentCategory);
					} else if ((contentCategory.getParentID() != null)
							&& (contentCategory.getParentID().equalsIgnoreCase(parentId))) {
						categories.add(contentCategory);
					}
				} else {
					// Reached only for an entry with no parent while the nonfiction list is asked
					// for.
					categories.add(contentCategory);
				}
			}
		}
		return categories;
	}

	public void addCategoryFilter(String wsId, ExpandableListViewInnerLevel inner) {
		// The new entry has no children and is placed at index 0. Nothing checks for an existing
		// entry, so calling this twice adds two.
		ContentCategory cc = new ContentCategory();
		cc.setChildrenIDs(new ArrayList<String>());
		cc.setID(inner.getWsId());
		cc.setName(inner.getDisplayName());
		cc.setParentID(wsId);
		categoriesInfo.getFeaturedCategoriesResponse().getResult().add(0, cc);
		Prefs.setCategoriesInfoAsync(categoriesInfo);
	}

	public void removeCategoryFilter(String wsId, ExpandableListViewInnerLevel inner) {
		List<ContentCategory> cats = categoriesInfo.getFeaturedCategoriesResponse().getResult();
		// Removes only the first match: the id is compared ignoring case, the parent exactly.
		for (int i = 0; i < cats.size(); i++) {
			if (cats.get(i).getID().equalsIgnoreCase(inner.getWsId()) && cats.get(i).getParentID().equals(wsId)) {
				cats.remove(i);
				break;
			}
		}
		Prefs.setCategoriesInfoAsync(categoriesInfo);
	}

	public void addCategoryFilter(String wsId, ExpandableListViewTopLevel outer) {
		ContentCategory cc = new ContentCategory();
		cc.setChildrenIDs(new ArrayList<String>());
		cc.setID(outer.getGroupWSId());
		cc.setName(outer.getDisplayName());
		cc.setParentID(wsId);
		// Unlike the inner variant, this appends the entry at the end.
		categoriesInfo.getFeaturedCategoriesResponse().getResult().add(cc);
		Prefs.setCategoriesInfoAsync(categoriesInfo);
	}

	public boolean isSelectedFilterCategory(String parentId, String groupWSId) {
		if (categoriesInfo == null || categoriesInfo.getFeaturedCategoriesResponse() == null
				|| categoriesInfo.getFeaturedCategoriesResponse().getResult() == null) {
			return false;
		}
		List<ContentCategory> cats = categoriesInfo.getFeaturedCategoriesResponse().getResult();
		for (int i = 0; i < cats.size(); i++) {
			if (cats.get(i).getID().equalsIgnoreCase(groupWSId)) {
				if (((cats.get(i).getParentID() != null) && (cats.get(i).getParentID().equalsIgnoreCase(parentId)))
						|| ((cats.get(i).getParentID() == null || cats.get(i).getParentID().isEmpty()) && (parentId.equals(NONFICTION_CATEGORY)))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true when an existing entry was removed. It returns false when a new entry was added
	 * or when no data is loaded.
	 */
	public boolean toggleCategoryFilter(String wsId, ExpandableListViewTopLevel outer) {
		if (categoriesInfo == null || categoriesInfo.getFeaturedCategoriesResponse() == null
				|| categoriesInfo.getFeaturedCategoriesResponse().getResult() == null) {
			return false;
		}

		List<ContentCategory> cats = categoriesInfo.getFeaturedCategoriesResponse().getResult();
		for (int i = 0; i < cats.size(); i++) {
			if (cats.get(i).getID().equalsIgnoreCase(outer.getGroupWSId())) {
				if (((cats.get(i).getParentID() != null) && (cats.get(i).getParentID().equalsIgnoreCase(wsId)))
						|| ((cats.get(i).getParentID() == null || cats.get(i).getParentID().isEmpty()) && (wsId.equalsIgnoreCase(NONFICTION_CATEGORY)))) {
					cats.remove(i);
					Prefs.setCategoriesInfoAsync(categoriesInfo);
					return true;
				}
			}
		}

		// Child ids come from the group's children. With none loaded but more to load, the list
		// holds the single marker "hasMoreToLoad"; otherwise it stays empty.
		ArrayList<String> childrenToLoad = new ArrayList<String>();
		if (outer.getChildren() != null && !outer.getChildren().isEmpty()) {

			for (IPaginatedBusinessObject Ipbo : outer.getChildren()) {
				childrenToLoad.add(Ipbo.getGroupWSId());
			}
		} else if (outer.isHasMoreToLoad()) {
			childrenToLoad.add("hasMoreToLoad");
		}

		ContentCategory cc = new ContentCategory();
		cc.setChildrenIDs(childrenToLoad);
		cc.setID(outer.getGroupWSId());
		cc.setName(outer.getDisplayName());
		cc.setParentID(wsId);
		categoriesInfo.getFeaturedCategoriesResponse().getResult().add(0, cc);
		Prefs.setCategoriesInfoAsync(categoriesInfo);

		return false;
	}

	@Override
	public void clearCache() {
		AndroidLog.i(TAG, "Clear Preferences Cache!");
		// Clearing the static reference makes the next getInstance build and register a new
		// instance; an old reference kept elsewhere sees null fields.
		categoriesInfo = null;
		cats = null;
		myCats = null;
	}

}
