/*
 * Opens the full list for a presentation: the ID and title stored as view tags build a
 * PresentationShowAllParentFragment with -1 as its third argument. The FragmentChangeActivity
 * context then shows it as a child screen, after the view has been disabled.
 */
package com.quaranix.android.cloudlibrary.ui.actions;

import android.view.View;

import com.quaranix.android.cloudlibrary.ui.navigation.FragmentChangeActivity;
import com.quaranix.android.cloudlibrary.ui.presentation.PresentationShowAllParentFragment;
import com.zalneto.android.kindle.R;

public class PresentationShowAllOnClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		v.setEnabled(false);
		FragmentChangeActivity fca = (FragmentChangeActivity) v.getContext();
		PresentationShowAllParentFragment frag = PresentationShowAllParentFragment.getInstance((String) v.getTag(R.string.static_presentation_id), (String) v.getTag(R.string.static_title), -1);
		fca.switchContentToChild(frag, "PresentationShowAllParentFragment");
	}
}
