package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.Document;

import java.util.List;

/**
 * Reply listing one page of the documents of a content presentation.
 */
public class GetContentPresentationDocumentsResponse extends BaseResponse<List<Document>> {

	private static final long serialVersionUID = 851502695530142190L;
}
