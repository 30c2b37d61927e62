/*
 * Declares the download operations callers use. Each operation is addressed either to one chapter
 * by content id, part number and chapter number, or to a whole content item by id alone, and the
 * All variants take no target. Pause and cancel declare DownloadNotFoundException. Progress and
 * status queries declare ChapterNotFoundException for a chapter and ContentNotFoundException for
 * content. Download and delete declare no checked exception.
 */
package com.quanerel.audioengine;

import com.quanerel.audioengine.exceptions.ChapterNotFoundException;
import com.quanerel.audioengine.exceptions.ContentNotFoundException;
import com.quanerel.audioengine.exceptions.DownloadNotFoundException;
import com.quanerel.audioengine.model.DownloadStatus;

public interface DownloadEngine {
	void download(String contentId, Integer partNumber, Integer chapterNumber, String licenseId, String checkoutId, Boolean resume, Boolean streamOnly);

	void pause(String contentId, Integer partNumber, Integer chapterNumber) throws DownloadNotFoundException;

	void pause(String contentId) throws DownloadNotFoundException;

	void pauseAll();

	void cancel(String contentId, Integer partNumber, Integer chapterNumber) throws DownloadNotFoundException;

	void cancel(String contentId) throws DownloadNotFoundException;

	void cancelAll();

	void delete(String contentId, Integer partNumber, Integer chapterNumber);

	void delete(String contentId);

	void deleteAll();

	Integer getProgress(String contentId, Integer partNumber, Integer chapterNumber) throws ChapterNotFoundException;

	Integer getProgress(String contentId) throws ContentNotFoundException;

	DownloadStatus getStatus(String contentId, Integer partNumber, Integer chapterNumber) throws ChapterNotFoundException;

	DownloadStatus getStatus(String contentId) throws ContentNotFoundException;
}
