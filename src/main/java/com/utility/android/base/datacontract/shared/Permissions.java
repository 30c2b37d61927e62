package com.utility.android.base.datacontract.shared;

/**
 * What may be done with a document.
 */
public class Permissions extends AdditionalProperties {

	private static final long serialVersionUID = 3847514016233826292L;
}
