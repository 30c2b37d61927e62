package com.utility.android.base.datacontract.shared;

/**
 * Details of a document's file format.
 */
public class FormatInfo extends AdditionalProperties {

	private static final long serialVersionUID = -6937266473672583335L;
}
