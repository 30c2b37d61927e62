/*
 * Builds the left navigation drawer: link rows that switch the activity's content, the library's
 * name and logo that open its website, and a teaser row that opens the message center.
 * onCreateView starts background tasks for the logo, the messages and the tweets. The fields
 * messages and tweets and their two done flags are package-visible and are read by
 * onPostMessageOrTweetResponse. That method draws the teaser only once both flags are true and the
 * view still exists. Returning from the message center fetches the messages again.
 */
package com.quaranix.android.cloudlibrary.ui.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quaranix.android.cloudlibrary.ui.categories.fragment.CategoriesF;
import com.quaranix.android.cloudlibrary.ui.messagecenter.MessageCenterUtil;
import com.quaranix.android.cloudlibrary.ui.mybooks.MyBooksParentFragment;
import com.quaranix.android.cloudlibrary.ui.presentation.PresentationParentFragment;
import com.quaranix.android.cloudlibrary.ui.usersettings.UserSettingsAboutFragment;
import com.quaranix.android.cloudlibrary.ui.usersettings.UserSettingsFragment;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.datacontract.shared.LibraryNotification;
import com.utility.android.base.datacontract.shared.twitter.Tweet;
import com.zalneto.android.kindle.R;

import java.util.List;

/**
 * Left navigation of the main screen: the library's name and logo, the links to the app's
 * screens, and a teaser with the library's newest message or tweet that opens the message center.
 */
public class LeftNavFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Request code of the message center.
	 */
	private static final int MESSAGE_CENTER = 7494;

	/**
	 * Root view, set to null in onDestroyView so that answers arriving later leave the teaser
	 * alone.
	 */
	View v;
	ImageView logo;
	TextView libraryName;
	/**
	 * Only the first entry is shown in the teaser.
	 */
	List<LibraryNotification> messages;
	/**
	 * Set when the message answer is in; onActivityResult clears it before fetching again.
	 */
	boolean messageResponseDone;
	List<Tweet> tweets;
	boolean twitterResponseDone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		v = inflater.inflate(R.layout.leftnavfragment, container, false);

		// All six rows go to onClick, which tells them apart by id.
		for (int id : new int[] { R.id.leftnav_featured, R.id.leftnav_browse, R.id.leftnav_mybooks,
				R.id.leftnav_filters, R.id.leftnav_settings, R.id.leftnav_about })
		{
			v.findViewById(id).setOnClickListener(this);
		}

		// The library's name and logo open its website.
		libraryName = (TextView) v.findViewById(R.id.leftnav_library_name);
		// Without a stored name, the layout's own text remains.
		if (Prefs.getLibraryName() != null)
		{
			libraryName.setText(Prefs.getLibraryName());
		}
		libraryName.setOnClickListener(new LeftNavUrlClickListener(this));
		logo = (ImageView) v.findViewById(R.id.leftnav_logo_iv);
		logo.setOnClickListener(new LeftNavUrlClickListener(this));
		// With a logo, it is loaded in the background and cached on disc; without one, the whole
		// logo area is hidden.
		if (Prefs.hasLibraryLogo())
		{
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
			new LeftNavLogoTask(this, Prefs.getLibraryId(), options).start();
		}
		else
		{
			v.findViewById(R.id.leftnav_library_logo_area).setVisibility(View.GONE);
		}

		// The teaser row opens the message center.
		v.findViewById(R.id.leftnav_library_rl).setOnClickListener(new LeftNavMessageCenterClickListener(this));
		new LeftNavMessageTask(this, getActivity()).start();
		new LeftNavTwitterTask(this).start();
		return v;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// With the view gone, onPostMessageOrTweetResponse returns early.
		v = null;
	}

	/**
	 * Shows the teaser once both the messages and the tweets have been answered: the newest
	 * message, else the newest tweet, else the default text.
	 */
	void onPostMessageOrTweetResponse()
	{
		// Either answer can come last, so only the call made once both are in draws anything; if
		// the tweets arrive first, that call returns here and the later messages call draws.
		if (!messageResponseDone || !twitterResponseDone || v == null)
		{
			return;
		}
		TextView text = (TextView) v.findViewById(R.id.leftnav_library_message_text);
		View twitterLogo = v.findViewById(R.id.leftnav_library_twitter_logo);
		// A message wins over a tweet, and the Twitter logo shows only beside a tweet.
		if (messages != null && !messages.isEmpty())
		{
			text.setText(MessageCenterUtil.render(messages.get(0)));
			twitterLogo.setVisibility(View.GONE);
		}
		else if (tweets != null && !tweets.isEmpty())
		{
			text.setText(tweets.get(0).getText());
			twitterLogo.setVisibility(View.VISIBLE);
		}
		else
		{
			// Neither answer had an entry, so the default text is shown.
			text.setText(R.string.leftnav_twitter_text_default);
			twitterLogo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Messages may have been marked read in the message center.
		if (requestCode == MESSAGE_CENTER)
		{
			// Clearing the flag keeps the teaser as it is until the new message answer arrives;
			// the tweets are not fetched again.
			messageResponseDone = false;
			new LeftNavMessageTask(this, getActivity()).start();
		}
	}

	@Override
	public void onClick(View view)
	{
		FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
		switch (view.getId())
		{
		// Each link replaces the main content with a new fragment under its tag.
		case R.id.leftnav_featured:
			fca.switchContent(new PresentationParentFragment(), PresentationParentFragment.TAG);
			break;
		case R.id.leftnav_browse:
			fca.switchContent(new CategoriesF(), "CategoriesF");
			break;
		case R.id.leftnav_mybooks:
			fca.switchContent(new MyBooksParentFragment(), MyBooksParentFragment.TAG);
			break;
		case R.id.leftnav_filters:
			((DrawerLayout) fca.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.LEFT);
			// Filters closes this drawer first and then toggles the right drawer.
			fca.toggleRightDrawer();
			break;
		case R.id.leftnav_settings:
			fca.switchContent(new UserSettingsFragment(), UserSettingsFragment.TAG);
			break;
		case R.id.leftnav_about:
			// About sits under the settings, so Back leads to them.
			fca.switchContent(new UserSettingsFragment(), UserSettingsFragment.TAG);
			// About is switched in as a child of the fresh settings screen.
			fca.switchContentToChild(new UserSettingsAboutFragment(), "UserSettingsAboutFragment");
			break;
		}
	}
}
