package com.quaranix.android.cloudlibrary.util;

import android.text.format.Formatter;

import com.utility.android.base.UtilityApplication;
import com.utility.android.base.datacontract.shared.Document;
import com.zalneto.android.kindle.R;

/**
 * Tells audiobooks from ebooks by the document's format name (MP3 is an audiobook, any other
 * format an ebook) and formats the type and file size for display.
 */
public class ContentTypeHelper {

	public static final String AUDIOBOOK_FORMAT = "MP3";

	public static boolean isAudiobook(Document document) {
		return document != null && document.getFormat() != null
				&& AUDIOBOOK_FORMAT.equalsIgnoreCase(document.getFormat().getName());
	}

	public static boolean isEbook(Document document) {
		return document != null && !isAudiobook(document);
	}

	/**
	 * The content type to show, e.g. "eBook (EPUB)"; "" without a document.
	 */
	public static String convertContentType(Document document) {
		if (document == null) {
			return "";
		}
		String type = UtilityApplication.getAppContext().getString(isAudiobook(document)
				? R.string.mmmbookinfoactivity_textViewDocumentTypeAudio : R.string.mmmbookinfoactivity_textViewDocumentTypeEbook);
		if (document.getFormat() != null && document.getFormat().getName() != null) {
			type += " (" + document.getFormat().getName() + ")";
		}
		return type;
	}

	/**
	 * A size in bytes as the user reads it, e.g. "1.2 MB"; "" when unknown.
	 */
	public static String convertFileSize(Long size) {
		if (size == null || size <= 0) {
			return "";
		}
		return Formatter.formatShortFileSize(UtilityApplication.getAppContext(), size);
	}
}
