/*
 * Builds the dialog for editing a bookmark or highlight note. newInstance packs the mark's type,
 * text, note and locations into the fragment arguments. onCreateView reads them back into fields,
 * picks the title and fills the views. It then hands this dialog to the listeners of the save and
 * cancel buttons.
 */
package com.quaranix.android.cloudlibrary.ui.read.bookmark;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.utility.android.base.datacontract.shared.ReadingBookmark;
import com.zalneto.android.kindle.R;

/**
 * Edits the note of a bookmark or highlight. Save hands the mark with its note to the host
 * activity's onFinishedEditBookmarkDialog, delete to its onDeleteEditBookmarkDialog; the host
 * implements EditBookmarkDialogListener.
 */
public class EditBookmarkDialog extends DialogFragment {
	/**
	 * Argument keys. newInstance writes and onCreateView reads with the same constant, so changing
	 * one side only breaks the lookup.
	 */
	private static final String TYPE = "bookmarkType";
	private static final String CONTENT = "highlightContent";
	private static final String NOTE = "note";
	private static final String START = "startLocation";
	private static final String END = "endLocation";

	/**
	 * Filled from the arguments in onCreateView, so they stay null until the view is created.
	 */
	String m_bookmarkType;
	String m_highlightContent;
	String m_startLocation;
	String m_endLocation;
	EditText m_EditTextNoteContent;

	/**
	 * @param bookmarkType a ReadingBookmark.BookmarkType
	 */
	public static EditBookmarkDialog newInstance(String bookmarkType, String highlightContent, String note,
			String startLocation, String endLocation) {
		// The values travel as fragment arguments, which the framework keeps when it recreates the
		// fragment.
		Bundle args = new Bundle();
		args.putString(TYPE, bookmarkType);
		args.putString(CONTENT, highlightContent);
		args.putString(NOTE, note);
		args.putString(START, startLocation);
		args.putString(END, endLocation);
		EditBookmarkDialog dialog = new EditBookmarkDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		m_bookmarkType = args.getString(TYPE);
		m_highlightContent = args.getString(CONTENT);
		m_startLocation = args.getString(START);
		m_endLocation = args.getString(END);

		View view = inflater.inflate(R.layout.fragment_editbookmark, container, false);
		// Any type other than HIGHLIGHT gets the bookmark title.
		boolean highlight = ReadingBookmark.BookmarkType.HIGHLIGHT.equals(m_bookmarkType);
		((TextView) view.findViewById(R.id.edit_highlight)).setText(highlight ? R.string.edit_highlight : R.string.edit_bookmark);
		((TextView) view.findViewById(R.id.lbl_highlighted_text)).setText(m_highlightContent);
		m_EditTextNoteContent = (EditText) view.findViewById(R.id.txt_highlight_note_text);
		// On recreation the note is not set again, so the text the EditText restored is kept.
		if (savedInstanceState == null) {
			m_EditTextNoteContent.setText(args.getString(NOTE));
		}
		// Both listeners get this dialog, whose fields are set above.
		view.findViewById(R.id.save_btn).setOnClickListener(new FinishBookmarkClickListener(this));
		view.findViewById(R.id.cancel_btn).setOnClickListener(new DeleteBookmarkClickListener(this));
		return view;
	}
}
