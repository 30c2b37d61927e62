package com.utility.android.base.datacontract.shared;

/**
 * A category a document is filed under.
 */
public class ContentCategoryBook extends AdditionalProperties {

	private static final long serialVersionUID = 7758079298276243261L;
}
