/*
 * Builds a parent screen for one presentation's full result list. getInstance stores the id, title
 * and result count in the fragment's arguments, and onCreate reads them back into fields.
 * getTopFragment then passes the same three values to PresentationShowAllFragment.
 */
package com.quaranix.android.cloudlibrary.ui.presentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quaranix.android.cloudlibrary.ui.documents.BaseDocumentFragment;

public class PresentationShowAllParentFragment extends BaseDocumentFragment
{	
	 public static final String TAG = "PresentationShowAllParentFragment";
	 private String presentationId;
	 private int resultCount;
	 private String title;
	
	 public static PresentationShowAllParentFragment getInstance(String presentationId, String title, int results )
	 {
		 PresentationShowAllParentFragment psapf = new PresentationShowAllParentFragment();
		 Bundle b = new Bundle();
		 b.putString("presentationId", presentationId);
		 b.putInt("resultCount", results);
		 b.putString("title", title);
		 psapf.setArguments(b);
		 return psapf;
	 }
	 
	 @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        // Only getInstance fills the arguments, so this fragment must be created through that
	        // factory, and these keys must match the ones written there.
	        presentationId = getArguments().getString("presentationId");
	        resultCount = getArguments().getInt("resultCount");
	        title = getArguments().getString("title");
	    }
	
	@Override
	public boolean isReadyToOpenNav() {
		return false;
	}
	
	@Override
	public Fragment getTopFragment() 
	{
		return PresentationShowAllFragment.getInstance(presentationId, title, resultCount);
	}

}
