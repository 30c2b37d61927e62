package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.Document;

import java.util.List;

/**
 * Reply listing the patron's books of interest.
 */
public class GetBooksOfInterestDocumentsResponse extends BaseResponse<List<Document>> {

	private static final long serialVersionUID = 231863366273376289L;
}
