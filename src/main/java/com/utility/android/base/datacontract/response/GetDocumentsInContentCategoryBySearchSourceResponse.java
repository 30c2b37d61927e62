package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.Document;

import java.util.List;

/**
 * Reply listing one page of the documents of a category.
 */
public class GetDocumentsInContentCategoryBySearchSourceResponse extends BaseResponse<List<Document>> {

	private static final long serialVersionUID = 1015948947009466164L;
}
