/*
 * Types the generic BaseResponse's result as a list of HeldDocument entries, adding no fields of
 * its own.
 */
package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.HeldDocument;

import java.util.List;

/**
 * Reply listing the patron's holds.
 */
public class GetDocumentsInHoldQueueResponse extends BaseResponse<List<HeldDocument>> {

	private static final long serialVersionUID = 1055425709170014070L;
}
