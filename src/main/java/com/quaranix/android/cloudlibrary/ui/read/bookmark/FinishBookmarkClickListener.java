/*
 * Click handler that sends the same five dialog values as the delete handler, with the note text
 * read at click time, to the host's finish callback, then dismisses the dialog.
 */
package com.quaranix.android.cloudlibrary.ui.read.bookmark;

import android.view.View;

import com.quaranix.book.util.EditBookmarkDialogListener;

class FinishBookmarkClickListener implements View.OnClickListener {
	final EditBookmarkDialog dialog;

	FinishBookmarkClickListener(EditBookmarkDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {

		// The cast requires the host activity to implement EditBookmarkDialogListener.
		EditBookmarkDialogListener activity = (EditBookmarkDialogListener) dialog.getActivity();

		activity.onFinishedEditBookmarkDialog(
		        dialog.m_bookmarkType,
		        dialog.m_highlightContent,
		        dialog.m_EditTextNoteContent.getText().toString(),
				dialog.m_startLocation,
			    dialog.m_endLocation);
		dialog.getDialog().dismiss();
	}
}
