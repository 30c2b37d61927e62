/*
 * Maps Content and Chapter models to and from database rows: the getContentValues methods build
 * ContentValues for writing, and cursorToContent and cursorToChapter rebuild models from Cursors.
 * Column names must match on both sides, and several differ from the field names, e.g. subTitle is
 * stored as "subtitle", abridgement as "abridgment", secondaryGenre as "genreList" and
 * metadataSignature as "metaDataSignature". Lists become one string through concatAttributeList
 * and are split back on commas; dates are stored as yyyy-MM-dd text and booleans as "true"/"false"
 * text. getTimeString formats a duration for display.
 */
package com.quanerel.audioengine.mobile.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanerel.audioengine.mobile.QuanerelLog;
import com.quanerel.audioengine.model.Chapter;
import com.quanerel.audioengine.model.Content;
import com.quanerel.audioengine.model.DownloadStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ContentUtils {

	private final static String TAG = "ContentUtils";
	
	/**
	 * Joins the elements with ", ": e.g. [A, B] builds ", A, B", and cutting the first two
	 * characters leaves "A, B", while an empty list yields "". Because reading back splits on
	 * commas, an element that contains a comma returns as several elements.
	 */
	public static String concatAttributeList(List<String> attribute) {
		StringBuffer string = new StringBuffer();
		for (String element : attribute) {
			string.append(", " + element);
		}

		return string.length() > 0 ? string.substring(2) : string.toString();
	}

	/**
	 * Splits the value into whole hours, minutes and seconds and drops the leftover milliseconds;
	 * the hour field appears only when it is non-zero. E.g. 3,725,000 gives 1 h 2 min 5 s, shown
	 * as "01:02:05", and 65,000 gives "01:05".
	 */
	public static String getTimeString(long milliseconds) {
		StringBuffer buf = new StringBuffer();
		int hours = (int) (milliseconds / (1000 * 60 * 60));
		int minutes = (int) ((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
		int seconds = (int) (((milliseconds % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

		if (hours != 0) {
			// %02d pads to at least two digits, so 100 or more hours print in full.
			buf.append(String.format("%02d", hours)).append(":");
		}

		buf.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));

		return buf.toString();
	}

	/**
	 * Reference fields that are null are left out of the map, while size, chapterized and
	 * commonCore are always written.
	 */
	public ContentValues getContentValues(Content content) {
		ContentValues values = new ContentValues();
		// Uses the same pattern and locale as the parser in cursorToContent, so stored dates parse
		// back; only the day is kept, and the time of day is dropped.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		if (content.contentId != null)
			values.put("contentId", content.contentId);
		if (content.title != null)
			values.put("title", content.title);
		if (content.subTitle != null)
			values.put("subtitle", content.subTitle);
		if (content.author != null) {
			String authors = concatAttributeList(content.author);
			values.put("author", authors);
		}
		if (content.narrator != null) {
			String narrators = concatAttributeList(content.narrator);
			values.put("narrator", narrators);
		}
		if (content.series != null) {
			String series = concatAttributeList(content.series);
			values.put("series", series);
		}
		if (content.secondaryGenre != null) {
			String secondaryGenre = concatAttributeList(content.secondaryGenre);
			values.put("genreList", secondaryGenre);
		}
		if (content.awards != null) {
			String awards = concatAttributeList(content.awards);
			values.put("awards", awards);
		}
		if (content.publisher != null)
			values.put("publisher", content.publisher);
		if (content.abridgement != null)
			values.put("abridgment", content.abridgement);
		if (content.copyright != null)
			values.put("copyright", content.copyright);
		if (content.streetDate != null)
			values.put("streetDate", sdf.format(content.streetDate));
		if (content.bisac1 != null)
			values.put("BISAC1", content.bisac1);
		if (content.bisac2 != null)
			values.put("BISAC2", content.bisac2);
		if (content.bisac3 != null)
			values.put("BISAC3", content.bisac3);
		if (content.genre != null)
			values.put("genre", content.genre);
		if (content.gradeLevel != null)
			values.put("gradeLevel", content.gradeLevel);
		if (content.description != null)
			values.put("description", content.description);
		if (content.runtime != null)
			values.put("runtime", content.runtime);
		if (content.coverUrl != null)
			values.put("coverUrl", content.coverUrl);
		if (content.sampleUrl != null)
			values.put("sampleUrl", content.sampleUrl);
		if (content.metadataSignature != null)
			values.put("metaDataSignature", content.metadataSignature);
		if (content.timesBestSellerDate != null)
			values.put("timesBestSellerDate", sdf.format(content.timesBestSellerDate));
		if (content.language != null)
			values.put("language", content.language);
		if (content.titleAcquisitionStastus != null)
			values.put("titleAcquisitionStatus", content.titleAcquisitionStastus);
		values.put("size", content.size);
		// Booleans are stored as the text "true" or "false"; Boolean.valueOf reads them back and
		// treats any other text, or null, as false.
		values.put("chapterized", Boolean.toString(content.chapterized));
		values.put("commonCore", Boolean.toString(content.commonCore));

		return values;
	}

	/**
	 * Sets contentId on each Chapter supplied by the caller before converting it, so the objects
	 * in the list are changed; the array keeps the list order and has one entry per chapter.
	 */
	public ContentValues[] getContentValues(String contentId, List<Chapter> chapters) {
		ContentValues[] values = new ContentValues[chapters.size()];

		int i = 0;
		for (Chapter chapter : chapters) {
			chapter.contentId = contentId;
			values[i] = getChapterValues(chapter);
			i++;
		}

		return values;
	}

	public ContentValues getChapterValues(Chapter chapter) {
		ContentValues values = new ContentValues();

		// contentId is put even when it is null, unlike the other reference fields.
		values.put("contentId", chapter.contentId);
		if (chapter.partNumber != null)
			values.put("partNumber", chapter.partNumber);
		if (chapter.chapterNumber != null)
			values.put("chapterNumber", chapter.chapterNumber);
		if (chapter.path != null)
			values.put("path", chapter.path);
		if (chapter.key != null)
			values.put("key", chapter.key);
		if (chapter.duration != null)
			values.put("duration", chapter.duration);
		if (chapter.downloadStatus != null)
			values.put("downloadStatus", chapter.downloadStatus.name());
		values.put("size", chapter.size);

		return values;
	}

	/**
	 * Reads only the first row of contentCursor and every row of chapterCursor from the first,
	 * which leaves chapterCursor past its last row. A null or empty content cursor still yields a
	 * Content with unset fields and a chapter list, which may be empty.
	 */
	public Content cursorToContent(Cursor contentCursor, Cursor chapterCursor) {
		Content content = new Content();
		Chapter currentChapter;
		ArrayList<Chapter> chapters = new ArrayList<Chapter>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		if (contentCursor != null && contentCursor.moveToFirst()) {
			content.contentId = contentCursor.getString(contentCursor.getColumnIndex("contentId"));
			content.title = contentCursor.getString(contentCursor.getColumnIndex("title"));
			content.subTitle = contentCursor.getString(contentCursor.getColumnIndex("subtitle"));
			content.description = contentCursor.getString(contentCursor.getColumnIndex("description"));
			content.language = contentCursor.getString(contentCursor.getColumnIndex("language"));
			content.abridgement = contentCursor.getString(contentCursor.getColumnIndex("abridgment"));
			content.genre = contentCursor.getString(contentCursor.getColumnIndex("genre"));
			content.publisher = contentCursor.getString(contentCursor.getColumnIndex("publisher"));
			content.size = contentCursor.getLong(contentCursor.getColumnIndex("size"));
			content.runtime = contentCursor.getString(contentCursor.getColumnIndex("runtime"));
			content.coverUrl = contentCursor.getString(contentCursor.getColumnIndex("coverUrl"));
			content.sampleUrl = contentCursor.getString(contentCursor.getColumnIndex("sampleUrl"));
			// Columns guarded by a -1 check may be absent from the cursor; unguarded ones such as
			// title, author and narrator must be present, because getColumnIndex returns -1 for a
			// missing column.
			if(contentCursor.getColumnIndex("metaDataSignature") != -1)
				content.metadataSignature = contentCursor.getString(contentCursor.getColumnIndex("metaDataSignature"));
			content.gradeLevel = contentCursor.getString(contentCursor.getColumnIndex("gradeLevel"));
			if(contentCursor.getColumnIndex("BISAC1") != -1)
				content.bisac1 = contentCursor.getString(contentCursor.getColumnIndex("BISAC1"));
			if(contentCursor.getColumnIndex("BISAC2") != -1)
				content.bisac2 = contentCursor.getString(contentCursor.getColumnIndex("BISAC2"));
			if(contentCursor.getColumnIndex("BISAC3") != -1)
				content.bisac3 = contentCursor.getString(contentCursor.getColumnIndex("BISAC3"));
			if(contentCursor.getColumnIndex("copyright") != -1)
				content.copyright = contentCursor.getString(contentCursor.getColumnIndex("copyright"));
			if(contentCursor.getColumnIndex("titleAcquisitionStatus") != -1)
				content.titleAcquisitionStastus = contentCursor.getString(contentCursor.getColumnIndex("titleAcquisitionStatus"));
			if(contentCursor.getColumnIndex("commonCore") != -1)
				content.commonCore = Boolean.valueOf(contentCursor.getString(contentCursor.getColumnIndex("commonCore")));
			if(contentCursor.getColumnIndex("chapterized") != -1)
				content.chapterized = Boolean.valueOf(contentCursor.getString(contentCursor.getColumnIndex("chapterized")));

			if(contentCursor.getColumnIndex("genreList") != -1 && contentCursor.getString(contentCursor.getColumnIndex("genreList")) != null)
				content.secondaryGenre = Arrays.asList(contentCursor.getString(contentCursor.getColumnIndex("genreList")).split("\\s*,\\s*"));
			if(contentCursor.getString(contentCursor.getColumnIndex("author")) != null)
				content.author = Arrays.asList(contentCursor.getString(contentCursor.getColumnIndex("author")).split("\\s*,\\s*"));
			if(contentCursor.getString(contentCursor.getColumnIndex("narrator")) != null)
				content.narrator = Arrays.asList(contentCursor.getString(contentCursor.getColumnIndex("narrator")).split("\\s*,\\s*"));
			if(contentCursor.getColumnIndex("series") != -1 && contentCursor.getString(contentCursor.getColumnIndex("series")) != null)
				content.series = Arrays.asList(contentCursor.getString(contentCursor.getColumnIndex("series")).split("\\s*,\\s*"));
			if(contentCursor.getColumnIndex("awards") != -1 && contentCursor.getString(contentCursor.getColumnIndex("awards")) != null)
				content.awards = Arrays.asList(contentCursor.getString(contentCursor.getColumnIndex("awards")).split("\\s*,\\s*"));
			if(contentCursor.getColumnIndex("streetDate") != -1 && contentCursor.getString(contentCursor.getColumnIndex("streetDate")) != null){
				try {
					content.streetDate = sdf.parse(contentCursor.getString(contentCursor.getColumnIndex("streetDate")));
				} catch (ParseException e) {
					QuanerelLog.e(TAG, "Exception parsing street date: " + e.getMessage());
				}
			}
			if(contentCursor.getColumnIndex("timesBestSellerDate") != -1 && contentCursor.getString(contentCursor.getColumnIndex("timesBestSellerDate")) != null){
				try {
					content.timesBestSellerDate = sdf.parse(contentCursor.getString(contentCursor.getColumnIndex("timesBestSellerDate")));
				} catch (ParseException e) {
					QuanerelLog.e(TAG, "Exception parsing bestseller date: " + e.getMessage());
				}
			}
		}

		if (chapterCursor != null && chapterCursor.moveToFirst()) {
			while (!chapterCursor.isAfterLast()) {
				currentChapter = cursorToChapter(chapterCursor);
				// Each chapter's contentId is overwritten with the content row's id, which is null
				// when the content cursor gave no row.
				currentChapter.contentId = content.contentId;
				chapters.add(currentChapter);

				chapterCursor.moveToNext();
			}
		}
		content.chapters = chapters;

		return content;
	}

	/**
	 * Reads the cursor's current row without moving the cursor. partNumber, chapterNumber,
	 * duration and size are read as primitive numbers, so these Chapter fields are never null
	 * after this call.
	 */
	public Chapter cursorToChapter(Cursor cursor) {
		Chapter chapter = new Chapter();

		chapter.contentId = cursor.getString(cursor.getColumnIndex("contentId"));

		chapter.partNumber = cursor.getInt(cursor.getColumnIndex("partNumber"));
		chapter.chapterNumber = cursor.getInt(cursor.getColumnIndex("chapterNumber"));
		chapter.duration = cursor.getLong(cursor.getColumnIndex("duration"));
		chapter.key = cursor.getString(cursor.getColumnIndex("key"));
		chapter.size = cursor.getInt(cursor.getColumnIndex("size"));
		if(cursor.getColumnIndex("path") != -1)
			chapter.path = cursor.getString(cursor.getColumnIndex("path"));
		// downloadStatus stays null when the column is absent or holds NULL.
		if(cursor.getColumnIndex("downloadStatus") != -1 && cursor.getString(cursor.getColumnIndex("downloadStatus")) != null)
			chapter.downloadStatus = DownloadStatus.valueOf(cursor.getString(cursor.getColumnIndex("downloadStatus")));
		
		return chapter;
	}
}
