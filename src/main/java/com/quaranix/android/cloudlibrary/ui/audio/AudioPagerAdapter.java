package com.quaranix.android.cloudlibrary.ui.audio;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.quaranix.android.cloudlibrary.ui.categories.fragment.FixedFragmentStatePagerAdapter;
import com.quaranix.android.cloudlibrary.ui.documents.DocumentFragment;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.logging.AndroidLog;
import com.zalneto.android.kindle.R;

/**
 * The adapter that tells the top-level audio book view pager what fragment to display for each tab and also what
 * the tab title should be.
 */
public class AudioPagerAdapter extends FixedFragmentStatePagerAdapter
{
	// The tag we want to use when displaying messages from this class in the Android LogCat window:
	private static final String TAG = "AudioPagerAdapter";
	
	// The ID of the one and only document associated with this audio book:
	private final String documentId;
	
	/*
	 * Here is the constructor for the pager adapter.  We expect the caller to provide us with a reference to
	 * the fragment manager for Android to use, as well as the document ID.
	 */
	public AudioPagerAdapter(FragmentManager fm, String documentId)
	{
		super(fm);
		// Every fragment this adapter creates gets this same document ID.
		this.documentId = documentId;
	}

	/*
	 * Here we define which fragment to return depending on the tab position selected by the user.
	 */
	@Override
	public Fragment getItem(int i)
	{
		Fragment fragment;
		
		switch (i)
		{
			// This fragment shows the cover art for the audio book:
			case 0:
			{
				// The positions here and in getPageTitle() must stay in the same order, or the
				// tabs get the wrong titles.
				fragment = new CoverArtFragment(this.documentId);
				break;
			}
			// This fragment is for selecting among the tracks of the audio book and displaying the status of those tracks:
			case 1:
			{
				fragment = new TracksFragment(this.documentId);
				break;
			}
			// And this fragment shows the general information about the audio book:
			case 2:
			{
				fragment = DocumentFragment.getInstance(this.documentId, false, true);
				break;
			}
			// Not reached while getCount() returns 3, since the pager only asks for positions
			// below the count.
			default:
			{
				fragment = null;
				AndroidLog.e(TAG, "This pager does not know which fragment to return for item value " + i);
				break;
			}
		}

		return fragment;
	}

	/*
	 * The audio book card always has three views.
	 */
	@Override
	public int getCount()
	{
		// Must match the cases handled in getItem() and getPageTitle(), which are positions 0 to
		// 2. Raising this without adding cases makes both return null for the new position.
		return 3;
	}

	/*
	 * Here we define the tab titles.  These are the small texts that describe the associated fragments
	 * offered to the user as they scroll through the tabs.  It's best to keep these concise.
	 */
	@Override
	public CharSequence getPageTitle(int i)
	{
		String title;
		
		switch(i)
		{
			// The title for the cover art fragment is:
			case 0:
			{
				title = UtilityApplication.getAppContext().getString(R.string.audio_pager_tab_title_cover_art);
				break;
			}
			// The title for the track information fragment is:
			case 1:
			{
				title = UtilityApplication.getAppContext().getString(R.string.audio_pager_tab_title_tracks);
				break;
			}
			// And the title for the information fragment is:
			case 2:
			{
				title = UtilityApplication.getAppContext().getString(R.string.audio_pager_tab_title_info);
				break;
			}
			default:
			{
				title = null;
				AndroidLog.e(TAG, "This pager does not know which title to return for item value " + i);
				break;
			}
		}
		
		return title;
	}
}
