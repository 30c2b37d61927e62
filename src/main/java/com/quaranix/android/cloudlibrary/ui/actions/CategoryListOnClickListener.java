/*
 * Opens a category list from the clicked view: the presentation ID and title stored as view tags
 * under the static_presentation_id and static_title keys build a CategoriesListParentF, which the
 * hosting FragmentChangeActivity shows as a child screen.
 */
package com.quaranix.android.cloudlibrary.ui.actions;

import android.view.View;

import com.quaranix.android.cloudlibrary.ui.categories.categories_showall.fragment.CategoriesListParentF;
import com.quaranix.android.cloudlibrary.ui.navigation.FragmentChangeActivity;
import com.zalneto.android.kindle.R;

public class CategoryListOnClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		v.setEnabled(false);
		// This cast requires the view's context to be a FragmentChangeActivity.
		FragmentChangeActivity fca = (FragmentChangeActivity) v.getContext();
		CategoriesListParentF frag = CategoriesListParentF.getInstance((String) v.getTag(R.string.static_presentation_id), (String) v .getTag(R.string.static_title));
		fca.switchContentToChild(frag, "CatagoriesListParentF");
	}
}
