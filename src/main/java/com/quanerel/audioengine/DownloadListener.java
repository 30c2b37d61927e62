/*
 * Callback interface for download events, mostly reported per chapter by content id, part and
 * chapter number; completion and deletion can also be reported for a whole content item. Progress
 * reports bytes downloaded against total file size, and failure callbacks carry a message.
 */
package com.quanerel.audioengine;

public interface DownloadListener {
	void downloadStarted(String contentId, Integer partNumber, Integer chapterNumber);

	void downloadProgress(String contentId, Integer partNumber, Integer chapterNumber, Integer bytesDownloaded, Integer totalFileSize);

	void downloadCancelled(String contentId, Integer partNumber, Integer chapterNumber);

	void downloadPaused(String contentId, Integer partNumber, Integer chapterNumber);

	void downloadFailed(String contentId, Integer partNumber, Integer chapterNumber, String message);

	void downloadComplete(String contentId, Integer partNumber, Integer chapterNumber);

	void downloadComplete(String contentId);

	void deleteCompleted(String contentId, Integer partNumber, Integer chapterNumber);

	void deleteCompleted(String contentId);

	void deleteAllCompleted();

	void deleteFailed(String contentId, Integer partNumber, Integer chapterNumber, String message);

	void deleteFailed(String contentId, String message);
}
