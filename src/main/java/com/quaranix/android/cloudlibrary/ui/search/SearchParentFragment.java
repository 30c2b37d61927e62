/*
 * Search screen host: getTopFragment returns a new SearchFragment on every call, and
 * isReadyToOpenNav always returns false.
 */
package com.quaranix.android.cloudlibrary.ui.search;

import android.support.v4.app.Fragment;

import com.quaranix.android.cloudlibrary.ui.documents.BaseDocumentFragment;

public class SearchParentFragment extends BaseDocumentFragment
{
    public static final String TAG = "SearchParentFragment";

    @Override
    public boolean isReadyToOpenNav()
    {
        return false;
    }

    @Override
    public Fragment getTopFragment()
    {
        return new SearchFragment();
    }

}
