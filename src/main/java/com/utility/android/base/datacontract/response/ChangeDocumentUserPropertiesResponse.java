package com.utility.android.base.datacontract.response;

/**
 * Reply of a change of a document's user properties.
 */
public class ChangeDocumentUserPropertiesResponse extends BaseResponse<Object> {

	private static final long serialVersionUID = 737315199351182364L;
}
