/*
 * Form screen for one audiobook bookmark inside ListenToBookActivity. onCreateView reads the
 * bookmark from the arguments, fills in the chapter, the position and the note, and wires three
 * buttons. Save sends AudioSyncHelper a new AudioBookmark carrying the typed note, delete removes
 * the original bookmark, and go asks the activity to seek to the bookmark before popping back past
 * the list. Save and delete both finish through backToList.
 */
package com.quaranix.android.cloudlibrary.ui.audio.bookmark;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brilatec.android.mmm.ui.audio.ListenToBookActivity;
import com.quaranix.android.cloudlibrary.util.UIUtil;
import com.utility.android.base.datacontract.shared.AudioBookmark;
import com.zalneto.android.kindle.R;

/**
 * Adds or edits one audiobook bookmark's note, removes the bookmark, or plays from it. Its
 * arguments hold the "documentId", the "bookmark" and "isNew" (true for a bookmark not stored
 * yet).
 */
public class BookmarkFormFragment extends Fragment
{
	public static final String TAG = "BookmarkFormFragment";

	private AudioBookmark bookmark;
	private EditText noteET;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.bookmark_form_fragment, container, false);
		bookmark = (AudioBookmark) getArguments().getSerializable("bookmark");
		boolean isNew = getArguments().getBoolean("isNew");
		// The title is set once, when the view is made, and not again in onResume.
		getActivity().setTitle(isNew ? R.string.add_bookmark : R.string.edit_bookmark);

		((TextView) v.findViewById(R.id.bookmarkFormChapterTV)).setText(getString(R.string.chapter_colon) + " " + bookmark.getChapter());
		((TextView) v.findViewById(R.id.bookmarkFormPositionTV)).setText(UIUtil.getTimeString(bookmark.getPosition()));
		noteET = (EditText) v.findViewById(R.id.bookmarkFormNoteET);
		noteET.setText(bookmark.getNote());

		v.findViewById(R.id.bookmarkFormSubmitB).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A new object is built from the old part, chapter and position plus the typed
				// note, so the bookmark held in the arguments keeps its old note.
				AudioSyncHelper.addOrEditBookmark(getDocumentId(), new AudioBookmark(bookmark.getPart(), bookmark.getChapter(),
						bookmark.getPosition(), noteET.getText().toString()));
				backToList();
			}
		});

		View deleteB = v.findViewById(R.id.bookmarkFormDeleteB);
		// A bookmark that has not been stored yet has nothing to remove, so the delete button is
		// hidden.
		deleteB.setVisibility(isNew ? View.GONE : View.VISIBLE);
		deleteB.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AudioSyncHelper.removeBookmark(getDocumentId(), bookmark);
				backToList();
			}
		});

		// POP_BACK_STACK_INCLUSIVE removes the list's own back stack entry as well as this form,
		// which sits above it.
		v.findViewById(R.id.bookmarkFormGoB).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				((ListenToBookActivity) getActivity()).goToPosition(bookmark);
				// back to the player, under the bookmark list
				getActivity().getSupportFragmentManager().popBackStack(BookmarkListFragment.TAG,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ListenToBookActivity activity = (ListenToBookActivity) getActivity();
		// The activity records which fragment is showing and receives the same Bundle this
		// fragment was created with.
		activity.setActiveTag(TAG);
		activity.setBookmarkFormState(getArguments());
	}

	private String getDocumentId()
	{
		return getArguments().getString("documentId");
	}

	private void backToList()
	{
		ListenToBookActivity activity = (ListenToBookActivity) getActivity();
		// This pops only the form's entry, which leaves the list on top. The refresh then shows
		// the bookmark that was just saved or removed.
		activity.getSupportFragmentManager().popBackStack();
		activity.refreshBookmarkList();
	}
}
