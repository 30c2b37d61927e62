/*
 * Types the generic BaseResponse's result as a list of Document entries, adding no fields.
 */
package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.Document;

import java.util.List;

/**
 * Reply listing the patron's wish list.
 */
public class GetWishListResponse extends BaseResponse<List<Document>> {

	private static final long serialVersionUID = 1029393067074593466L;
}
