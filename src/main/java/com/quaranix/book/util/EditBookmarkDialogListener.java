package com.quaranix.book.util;

/**
 * Receives the outcome of the edit bookmark dialog: the mark's type (a
 * ReadingBookmark.BookmarkType), the text it covers, the note as edited, and its locations.
 */
public interface EditBookmarkDialogListener {
	void onFinishedEditBookmarkDialog(String bookmarkType, String highlightContent, String note,
			String startLocation, String endLocation);

	void onDeleteEditBookmarkDialog(String bookmarkType, String highlightContent, String note,
			String startLocation, String endLocation);
}
