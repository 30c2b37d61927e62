/*
 * Hosts the My Books screen: a fragment built by getInstance carries an optional document id in
 * its arguments, onCreate reads it back and sets the activity title, and getTopFragment then opens
 * My Books either for that document or in its default form.
 */
package com.quaranix.android.cloudlibrary.ui.mybooks;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quaranix.android.cloudlibrary.ui.documents.BaseDocumentFragment;
import com.zalneto.android.kindle.R;

public class MyBooksParentFragment extends BaseDocumentFragment {

	public static final String TAG = "MyBooksParentFragment";
    private String documentId;

    public static MyBooksParentFragment getInstance(String documentId) {
		MyBooksParentFragment myBooksFragment = new MyBooksParentFragment();
		
		Bundle b = new Bundle();
		b.putString("documentId", documentId);
		myBooksFragment.setArguments(b);
		
		return myBooksFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Without arguments, as when created other than through getInstance, documentId stays null
        // and the default form is used.
        if (getArguments() != null) {
            documentId = getArguments().getString("documentId");
        }

        getActivity().setTitle(R.string.mybooks);
	}

    @Override
    public Fragment getTopFragment() {
        return documentId != null
                ? MyBooksFragment.getInstance(documentId)
                : MyBooksFragment.getInstance();
    }
}
