/*
 * Renders audio bookmarks in a list. ArrayAdapter inflates or reuses each row and fills the
 * chapter value view with the item's toString(). getView then overwrites that view and fills the
 * chapter, position and note pairs. Each label is shown or collapsed together with its value,
 * depending on whether the value text is non-empty.
 */
package com.quaranix.android.cloudlibrary.ui.audio.bookmark;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaranix.android.cloudlibrary.util.UIUtil;
import com.utility.android.base.datacontract.shared.AudioBookmark;
import com.zalneto.android.kindle.R;

import java.util.List;

/**
 * Audio book bookmark adapter passed to bookmark list view, based on ArrayAdapter.
 */
public class BookmarkAdapter extends ArrayAdapter<AudioBookmark> {

	public BookmarkAdapter(Context context, int layout, List<AudioBookmark> items) {
		// bookmarkRowChapterTV is the view ArrayAdapter fills with toString(). getView replaces
		// that text with the chapter number.
		super(context, layout, R.id.bookmarkRowChapterTV, items);
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		AudioBookmark bookmark = this.getItem(position);
		TextView labelTV, valueTV;
		
		// String.valueOf never yields an empty string, so the chapter pair is always visible.
		String chapterNumberStr = String.valueOf(bookmark.getChapter());
		labelTV = (TextView) row.findViewById(R.id.bookmarkRowChapterLabelTV);
		valueTV = (TextView) row.findViewById(R.id.bookmarkRowChapterTV);
		setAttributeVisibility(labelTV, valueTV, chapterNumberStr);

		labelTV = (TextView) row.findViewById(R.id.bookmarkRowPositionLabelTV);
		valueTV = (TextView) row.findViewById(R.id.bookmarkRowPositionTV);
		// A null position is shown as the time string for 0, so the position pair is never hidden.
		Integer bPosition = bookmark.getPosition() == null ? 0 :  bookmark.getPosition();
		String positionText = UIUtil.getTimeString(bPosition);
		setAttributeVisibility(labelTV, valueTV, positionText);

		labelTV = (TextView) row.findViewById(R.id.bookmarkRowNoteLabelTV);
		valueTV = (TextView) row.findViewById(R.id.bookmarkRowNoteTV);
		setAttributeVisibility(labelTV, valueTV, bookmark.getNote());
	
		return row;
	}

	/** Determine general layout parameters for current attribute label and value field based on value.
	 */
	private void setAttributeVisibility(TextView labelTV, TextView valueTV, String text) {
		// Null or "" gives GONE, which collapses both views. The text is set either way, so a
		// recycled row never keeps an earlier bookmark's value.
		boolean hasText = (!(text == null) && !"".equals(text));
		int visibility = (hasText ? View.VISIBLE : View.GONE);
		valueTV.setText(text);
		labelTV.setVisibility(visibility);
		valueTV.setVisibility(visibility);
	}
}
