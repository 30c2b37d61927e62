/*
 * Lists an audiobook's bookmarks inside ListenToBookActivity and opens the form for a chosen
 * bookmark or a new one. The list is rebuilt from AudioSyncHelper on every onResume and whenever
 * the activity calls refresh, so the list shows the form's changes when it comes back into view.
 * showForm replaces the content frame with a BookmarkFormFragment and puts it on the back stack
 * under the form's tag, so Back returns here.
 */
package com.quaranix.android.cloudlibrary.ui.audio.bookmark;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brilatec.android.mmm.ui.audio.ListenToBookActivity;
import com.utility.android.base.datacontract.shared.AudioBookmark;
import com.zalneto.android.kindle.R;

import java.util.ArrayList;

/**
 * Lists the bookmarks of an audiobook. Its arguments hold the "documentId" and, as "bookmark",
 * the current listening position, which the create button turns into a new bookmark. Tapping a
 * bookmark or the create button opens the BookmarkFormFragment.
 */
public class BookmarkListFragment extends Fragment
{
	public static final String TAG = "BookmarkListFragment";

	private ListView bookmarkLV;
	private View emptyView;
	private View loadingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.bookmark_list_fragment, container, false);
		bookmarkLV = (ListView) v.findViewById(R.id.bookmarkLV);
		emptyView = v.findViewById(R.id.bookmark_list_empty);
		loadingView = v.findViewById(R.id.bookmark_list_loading);

		Button createB = (Button) v.findViewById(R.id.bookmarkCreateB);
		// The position is taken once, when the view is made, and the create button always copies
		// that same position.
		final AudioBookmark position = getCurrentPosition();
		// The button is disabled when no complete position exists, so the click handler below
		// never reads a null position.
		createB.setEnabled(position != null);
		createB.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The new bookmark copies the part, chapter and position but has no note; the user
				// types the note in the form.
				showForm(new AudioBookmark(position.getPart(), position.getChapter(), position.getPosition()), true);
			}
		});

		bookmarkLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id)
			{
				// getItemAtPosition returns the adapter's item at that row, which is one of the
				// bookmarks passed to BookmarkAdapter.
				showForm((AudioBookmark) parent.getItemAtPosition(index), false);
			}
		});
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ListenToBookActivity activity = (ListenToBookActivity) getActivity();
		activity.setActiveTag(TAG);
		activity.setTitle(R.string.bookmarks);
		activity.setBookmarksState(getArguments());
		refresh();
	}

	/**
	 * Shows the stored bookmarks again, leaving out removed ones. Does nothing while the view does
	 * not exist.
	 */
	public void refresh()
	{
		// The activity can call refresh before onCreateView has run or after the fragment has left
		// its activity, and both checks stop it in those cases.
		if (bookmarkLV == null || getActivity() == null)
		{
			return;
		}
		// The bookmarks are read synchronously on the calling thread, so the loading view is shown
		// and hidden again within this same call.
		loadingView.setVisibility(View.VISIBLE);
		ArrayList<AudioBookmark> bookmarks = AudioSyncHelper.getBookmarkListSanitized(getDocumentId());
		bookmarkLV.setAdapter(new BookmarkAdapter(getActivity(), R.layout.bookmark_list_row, bookmarks));
		loadingView.setVisibility(View.GONE);
		// The empty view is shown only when the list holds zero bookmarks.
		emptyView.setVisibility(bookmarks.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private String getDocumentId()
	{
		return getArguments().getString("documentId");
	}

	/**
	 * The position handed in by the player, else the last stored listening position.
	 */
	private AudioBookmark getCurrentPosition()
	{
		// getSerializable gives null when the player passed no position.
		AudioBookmark position = (AudioBookmark) getArguments().getSerializable("bookmark");
		if (position == null)
		{
			position = AudioSyncHelper.getCurrentPositionAsAudioBookmark(getDocumentId());
		}
		// A position that lacks any one of part, chapter or time counts as none. For example, part
		// 1, chapter 3 with a null time returns null.
		if (position == null || position.getPart() == null || position.getChapter() == null || position.getPosition() == null)
		{
			return null;
		}
		return position;
	}

	/**
	 * isNew is true only when called from the create button; the form then hides its delete
	 * button.
	 */
	private void showForm(AudioBookmark bookmark, boolean isNew)
	{
		Bundle arguments = new Bundle();
		arguments.putString("documentId", getDocumentId());
		arguments.putSerializable("bookmark", bookmark);
		arguments.putBoolean("isNew", isNew);
		Fragment fragment = new BookmarkFormFragment();
		fragment.setArguments(arguments);
		// The form's tag is used both to find the fragment and as the back stack entry name.
		// BookmarkFormFragment's go button pops past this list by the list's own tag.
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment, BookmarkFormFragment.TAG)
				.addToBackStack(BookmarkFormFragment.TAG).commit();
	}
}
