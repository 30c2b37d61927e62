package com.utility.android.base.datacontract.response;

/**
 * Reply of a call whose result the app does not read.
 */
public class GenericResponse extends BaseResponse<Object> {

	private static final long serialVersionUID = 124166130103377230L;
}
