/*
 * Types the generic BaseResponse's result as a list of ContentCategory entries; the class adds
 * nothing else.
 */
package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.ContentCategory;

import java.util.List;

/**
 * Reply listing the featured categories.
 */
public class GetFeaturedCategoriesResponse extends BaseResponse<List<ContentCategory>> {

	private static final long serialVersionUID = 1129486118313605607L;
}
