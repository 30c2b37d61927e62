package com.utility.android.base.datacontract.shared;

/**
 * The copy protection of a document.
 */
public class DrmType extends AdditionalProperties {

	private static final long serialVersionUID = 8489101898988118118L;
}
