package com.utility.android.base.datacontract.shared;

/**
 * A titled shelf of documents shown as one row.
 */
public interface IPresentation {
	public String getPresentationID();

	public String getDisplayName();

	public long getSize();
}
