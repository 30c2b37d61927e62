package com.utility.android.base.datacontract.shared;

/**
 * The versions of a document.
 */
public class Versions extends AdditionalProperties {

	private static final long serialVersionUID = 7666122985232815088L;
}
