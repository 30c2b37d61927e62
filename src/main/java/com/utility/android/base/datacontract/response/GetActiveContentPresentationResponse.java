package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.Presentation;

import java.util.List;

/**
 * Reply listing the library's active content presentations.
 */
public class GetActiveContentPresentationResponse extends BaseResponse<List<Presentation>> {

	private static final long serialVersionUID = 1032556941624515161L;
}
