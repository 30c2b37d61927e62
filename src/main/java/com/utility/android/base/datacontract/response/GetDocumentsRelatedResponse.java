package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.Document;

import java.util.List;

/**
 * Reply listing one page of the documents related to a document.
 */
public class GetDocumentsRelatedResponse extends BaseResponse<List<Document>> {

	private static final long serialVersionUID = 824511948268960548L;
}
