/*
 * Types the generic BaseResponse's result as one Document; it adds no fields or behavior.
 */
package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.Document;

/**
 * Reply holding one document.
 */
public class GetDocumentResponse extends BaseResponse<Document> {

	private static final long serialVersionUID = 916255756744300313L;
}
