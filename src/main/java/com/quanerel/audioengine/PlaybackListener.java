/*
 * Callback interface for playback events on a book identified by id, covering start, pause, stop,
 * seek, completion, preparation, progress and failure, plus buffering start and end, which carry
 * no book id.
 */
package com.quanerel.audioengine;

public interface PlaybackListener {
	void playbackStarted(String bookId, Integer chapter, Integer seekTo);

	void playbackPaused(String bookId);

	void playbackStopped(String bookId);

	void seekComplete(String bookId);

	void playbackComplete(String bookId);

    void playbackPreparing(String bookId, int position, int duration);

	void playbackProgressUpdate(String bookId, int currentPart, int currentchapter, int currentPosition, int bookPosition, int duration);

	void playbackFailed(String bookId, String message);

	void playbackBufferingStarted();

	void playbackBufferingEnded();
}
