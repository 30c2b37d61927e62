package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.SearchResult;

import java.util.List;

/**
 * Reply listing the subcategories of a category.
 */
public class GetChildrenBySearchSourceResponse extends BaseResponse<List<SearchResult>> {

	private static final long serialVersionUID = 446704419500487244L;
}
