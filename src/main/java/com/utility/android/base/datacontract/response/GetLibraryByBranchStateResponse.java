package com.utility.android.base.datacontract.response;

import java.util.List;

/**
 * Reply listing the libraries of a state.
 */
public class GetLibraryByBranchStateResponse extends BaseResponse<List<GetLibraryByBranchStateResult>> {

	private static final long serialVersionUID = 674490210366882553L;
}
