package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.WishedDocument;

/**
 * Reply of adding a document to the wish list.
 */
public class WishDocumentResponse extends BaseResponse<WishedDocument> {

	private static final long serialVersionUID = 146628430352844549L;
}
