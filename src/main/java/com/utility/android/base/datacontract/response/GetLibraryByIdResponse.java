package com.utility.android.base.datacontract.response;

/**
 * Reply holding the details of one library.
 */
public class GetLibraryByIdResponse extends BaseResponse<GetLibraryByResponseResult> {

	private static final long serialVersionUID = 1144575764326658204L;
}
