/*
 * A container fragment for one category's full list. onCreate copies the id and title from the
 * arguments written by getInstance, and getTopFragment hands them to a new CategoriesListF.
 */
package com.quaranix.android.cloudlibrary.ui.categories.categories_showall.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quaranix.android.cloudlibrary.ui.documents.BaseDocumentFragment;

public class CategoriesListParentF extends BaseDocumentFragment {

	public static final String TAG = "CatagoriesListParentF";


	private String categoryId;
	private String title;
	
	@SuppressWarnings("hiding")
	public static CategoriesListParentF getInstance(String categoryId, String title) {
		CategoriesListParentF psapf = new CategoriesListParentF();
		Bundle b = new Bundle();
		b.putString("categoryId", categoryId);
		b.putString("title", title );
		psapf.setArguments(b);
		return psapf;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getTopFragment reads these fields, so onCreate must run first or it passes nulls.
		categoryId = getArguments().getString("categoryId");
		title = getArguments().getString("title");
		
	}
	
	@Override
	public boolean isReadyToOpenNav() {
		return false;
	}
	
	@Override
	public Fragment getTopFragment() {
		// A new child fragment is built on every call rather than cached.
		return CategoriesListF.getInstance(categoryId, title);
	}

}
