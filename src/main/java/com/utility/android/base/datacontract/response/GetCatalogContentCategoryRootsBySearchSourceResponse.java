package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.SearchResult;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Reply listing the root categories of the catalog, with the featured categories the app fetched
 * beside it.
 */
public class GetCatalogContentCategoryRootsBySearchSourceResponse extends BaseResponse<List<SearchResult>> {

	private static final long serialVersionUID = 4410932360961532571L;
	@JsonIgnore
	private GetFeaturedCategoriesResponse featuredResult;

	@JsonIgnore
	public GetFeaturedCategoriesResponse getFeaturedResult() {
		return featuredResult;
	}

	@JsonIgnore
	public void setFeaturedResult(final GetFeaturedCategoriesResponse featuredResult) {
		this.featuredResult = featuredResult;
	}
}
