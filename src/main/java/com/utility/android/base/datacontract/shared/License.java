package com.utility.android.base.datacontract.shared;

/**
 * One license of a document.
 */
public class License extends AdditionalProperties {

	private static final long serialVersionUID = -156755591115114380L;
}
