package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.HeldDocument;

/**
 * Reply of placing a hold: the new hold.
 */
public class HoldDocumentResponse extends BaseResponse<HeldDocument> {

	private static final long serialVersionUID = 685364702316904104L;
}
