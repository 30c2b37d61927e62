package com.quaranix.android.uipaginatedlistlibrary;

/**
 * Called by a data source when a page it was asked for has been parsed.
 */
public interface IPageComplete {
	public void onWebServiceComplete();
}
