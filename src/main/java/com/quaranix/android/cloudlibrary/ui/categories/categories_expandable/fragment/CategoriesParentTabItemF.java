/*
 * Carries a workspace id and a display name in the fragment arguments, and builds a
 * CategoriesTabItemF for that same workspace id whenever its top fragment is requested.
 */
package com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.fragment;

import android.os.Bundle;

import com.quaranix.android.cloudlibrary.ui.documents.BaseDocumentFragment;

public class CategoriesParentTabItemF extends BaseDocumentFragment {

	public static final String TAG="CategoriesParentTabItemF";
	String wsId;
	
	/**
	 * The display name is set directly for immediate use and is also stored in the arguments so
	 * that onCreate can set it again when the system recreates the fragment.
	 */
	public static CategoriesParentTabItemF getInstance(String displayName, String wsId)
	{
		CategoriesParentTabItemF catTabFrag = new CategoriesParentTabItemF();
		Bundle b = new Bundle();
		catTabFrag.setDisplayName(displayName);
		b.putString("wsId", wsId);
        b.putString("displayName", displayName);
        catTabFrag.setArguments(b);
        return catTabFrag;
	}

	@Override
	public boolean isReadyToOpenNav() {
		return false;
	}

	@Override
	public CategoriesTabItemF getTopFragment() {
		return CategoriesTabItemF.getInstance(wsId);
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wsId = getArguments().getString("wsId");
		setDisplayName(getArguments().getString("displayName"));
	}
}
