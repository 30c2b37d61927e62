package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.ReservedDocument;

import java.util.List;

/**
 * Reply listing the documents reserved for the patron.
 */
public class GetReservedDocumentsResponse extends BaseResponse<List<ReservedDocument>> {

	private static final long serialVersionUID = 184543164423296380L;
}
