package com.quaranix.android.cloudlibrary.ui.categories.bo;

import com.utility.android.base.datacontract.response.GetCatalogContentCategoryRootsBySearchSourceResponse;
import com.utility.android.base.datacontract.response.GetFeaturedCategoriesResponse;

import java.io.Serializable;

/**
 * What the browse screen loaded once and Prefs keeps: the root categories, which give the tabs,
 * and the featured categories, which the user's choices then change.
 */
public class CategoriesInfo implements Serializable {

	private static final long serialVersionUID = 7215694398001386114L;

	private final GetCatalogContentCategoryRootsBySearchSourceResponse categoriesResponse;
	private final GetFeaturedCategoriesResponse featuredCategoriesResponse;

	public CategoriesInfo(GetCatalogContentCategoryRootsBySearchSourceResponse categoriesResponse,
			GetFeaturedCategoriesResponse featuredCategoriesResponse) {
		this.categoriesResponse = categoriesResponse;
		this.featuredCategoriesResponse = featuredCategoriesResponse;
	}

	public GetCatalogContentCategoryRootsBySearchSourceResponse getCategoriesResponse() {
		return categoriesResponse;
	}

	public GetFeaturedCategoriesResponse getFeaturedCategoriesResponse() {
		return featuredCategoriesResponse;
	}
}
