/*
 * Connects the audio engine's download and playback callbacks to Android status-bar notifications
 * and to per-document audio state kept in Prefs. One shared instance is registered as both
 * download and playback listener on every engine in Globals. All tracking maps are static, so
 * state lasts from one callback to the next. Download events for a content id update one
 * notification per document, posted under the document id's hash and built lazily by getHolder.
 * Playback events all share PLAY_NOTIFICATION_ID through getPlayHolder. Content ids map to
 * document ids through Prefs, whose fulfillment item lists supply durations, track titles and the
 * tracks whose downloading flags get cleared.
 */
package com.quaranix.android.cloudlibrary.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.quanerel.audioengine.DownloadListener;
import com.quanerel.audioengine.PlaybackListener;
import com.quanerel.audioengine.exceptions.AudioEngineException;
import com.quanerel.audioengine.mobile.AudioEngine;
import com.quanerel.audioengine.mobile.PlayerState;
import com.quanerel.audioengine.model.DownloadStatus;
import com.quaranix.android.cloudlibrary.network.DocumentAsyncTask;
import com.quaranix.android.cloudlibrary.recievers.NetworkChangeReceiver;
import com.quaranix.android.cloudlibrary.ui.audio.bookmark.AudioSyncHelper;
import com.brilatec.android.mmm.ui.audio.ListenToBookActivity;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetDocumentResponse;
import com.utility.android.base.datacontract.response.GetLibraryByResponseResult;
import com.utility.android.base.datacontract.response.LibrarySearchSource;
import com.utility.android.base.datacontract.response.LibrarySearchSources;
import com.utility.android.base.datacontract.shared.AudioBookFulfillment;
import com.utility.android.base.datacontract.shared.AudioBookFulfillmentItem;
import com.utility.android.base.datacontract.shared.AudioBookmark;
import com.utility.android.base.datacontract.shared.SearchSource;
import com.utility.android.base.logging.AnalyticsUtil;
import com.utility.android.base.logging.AndroidLog;
import com.zalneto.android.kindle.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Engine listener whose callbacks all key on the engine's content id and translate it to a
 * document id where a notification or Prefs entry needs one.
 */
public class AudioUtil implements DownloadListener, PlaybackListener {

	private static final String TAG = "AudioUtil";

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static AudioUtil instance;
	private static NotificationManager notificationManager;
	/**
	 * Content ids whose latest download event was a failure. downloadFailed adds an id only if it
	 * is absent, and downloadStarted removes it.
	 */
	private static List<String> failedContentIds = new ArrayList<String>();
	/**
	 * Every playback notification is posted under this one id, so a newer playback notification
	 * replaces the previous one instead of adding a second.
	 */
	public static final int PLAY_NOTIFICATION_ID = 623417680;
	/**
	 * Download notification state per content id. Entries persist, so the builder, last percentage
	 * and throttle time carry over from one event to the next.
	 */
	private static Map<String, Holder> holders = new HashMap<String, Holder>();
	/**
	 * Separate from holders so that a content id being downloaded and played keeps two builders
	 * with independent icons, titles and progress bars.
	 */
	private static Map<String, Holder> playHolders = new HashMap<String, Holder>();
	/**
	 * Track title cache nested as content id, then part, then chapter. getTrackTitle fills it
	 * lazily.
	 */
	private static Map<String, Map<Integer, Map<Integer, String>>> trackTitles = new HashMap<String, Map<Integer, Map<Integer, String>>>();

	/**
	 * Cached bookmark per content id. setLastKnownPosition changes the cached object in place, and
	 * the playback callbacks read it when saving the position.
	 */
	private static Map<String, AudioBookmark> lastKnownPositions = new HashMap<String, AudioBookmark>();
	
	/**
	 * Registration runs on every call, not only when the instance is created, so engines added to
	 * Globals after the first call also get this listener.
	 */
	public static AudioUtil getInstance() {
		if (instance == null) {
			instance = new AudioUtil();
		}
		
		Collection<AudioEngine> engines = Globals.getInstance().getAudioEngines();
		if (engines != null) {
			Iterator<AudioEngine> it = engines.iterator();
			while (it.hasNext()) {
				AudioEngine engine = it.next();
				engine.getPlaybackEngine().register(instance);
				engine.getDownloadEngine().register(instance);
			}
		}
		
		return instance;
	}
	
	/**
	 * Returns true only when every link from library information down to the source list is
	 * non-null and the list contains the audio content type string. Any missing link gives false.
	 */
	public static boolean isAudiobooksEnabledForLibrary() {
    	boolean ret = false;
    	if (Prefs.getLibraryInformation() != null) {
	    	final GetLibraryByResponseResult libraryInfo = Prefs.getLibraryInformation();
	    	if (libraryInfo != null) {
	    		final LibrarySearchSources sources = libraryInfo.getSearchSources();
	    		if (sources != null) {
	    			final LibrarySearchSource source = sources.getSearchArea();
	    			if (source != null) {
	    				final List<String> stringSources = source.getSources();
	    				if (stringSources != null) {
	    					ret = stringSources.contains(SearchSource.CONTENT_TYPE_AUDIO.toString());
	    				}
	    			}
	    		}
	    	}
    	}
    	
    	return ret;
	}
	
	/**
	 * Stops only engines that report PLAYING, but cancels downloads on each engine. An exception
	 * from one engine is logged and the loop moves on to the next. Notifications are cancelled
	 * only when the engine collection is non-null.
	 */
	public static void cleanUpForLogout() {
		
		Collection<AudioEngine> engines = Globals.getInstance().getAudioEngines();
		if (engines != null) {
			Iterator<AudioEngine> it = engines.iterator();
			while (it.hasNext()) {
				try {
					final AudioEngine engine = it.next();
					if (PlayerState.PLAYING.equals(engine.getPlaybackEngine().getState())) {
						engine.getPlaybackEngine().stop();
					}
					engine.getDownloadEngine().cancelAll();
				} catch (AudioEngineException e) {
					AndroidLog.w(TAG, "Could not stop playback or cancel download", e);
				}
			}
			getNotificationManager().cancelAll();
		}
	}
	
	/**
	 * Looked up once from the application context and cached in the static field.
	 */
	public static NotificationManager getNotificationManager() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) UtilityApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		return notificationManager;
	}
	
	/**
	 * Returns the shared list itself, so a caller that changes it changes the state used by the
	 * download callbacks.
	 */
	public static List<String> getFailedContentIds() {
		return failedContentIds;
	}
	
	/**
	 * Returns listening progress as a whole percentage of the total duration of all fulfillment
	 * items. Items in earlier parts, or in earlier chapters of the same part, count in full; the
	 * bookmarked track adds its position; later tracks add only to the total. Example: three
	 * part-1 items of 100, 200 and 300 with a bookmark at part 1, chapter 2, position 50 give (100
	 * + 50) / 600 * 100 = 25. Returns 0 with no mapping, fulfillment, items or total duration.
	 */
	public int getLastKnownProgress(final String documentId) {
		Integer part = 0;
        Integer chapter = 0;
        Integer position = 0;
        int totalDuration = 0;
        int currentPosition = 0;
        String contentId = Prefs.getDocIdToAudioFulfillmentId(documentId);
		if (contentId != null) {
	        AudioBookmark lastPosition = getLastKnownPosition(contentId);
	        
	        // With no bookmark, part and chapter stay 0, so only a part-0, chapter-0 item would
	        // match, and it adds a position of 0.
	        if (lastPosition != null) {
	            part = lastPosition.getPart();
	            chapter = lastPosition.getChapter();
	            position = lastPosition.getPosition();
	        }
	        
	        final AudioBookFulfillment fulfillment = Prefs.getAudioFulfillment(documentId);
	        
	        if (fulfillment != null) {
	        	final ArrayList<AudioBookFulfillmentItem> items = fulfillment.getItems();
	        	if (items != null) {
	        		for (AudioBookFulfillmentItem item: items) {
	        			totalDuration += item.getDuration();
	        			if (item.getPart() < part) {
	        				currentPosition += item.getDuration();
	        			} else if (item.getPart() == part && item.getChapter() < chapter) {
	        				currentPosition += item.getDuration();
	        			} else if (item.getPart() == part && item.getChapter() == chapter) {
	        				currentPosition += position;
	        			}
	        		}
	        		
	        		if (totalDuration > 0) {
	        			// The float division keeps the fraction, and the cast to int truncates it,
	        			// so 24.9 becomes 24.
	        			return (int) (((float) currentPosition / totalDuration * 100));
	        		}
	        	}
	        }
		}
        
        return 0;
	}
	
	/**
	 * Creates the download holder on the first event for a content id. The builder gets generic
	 * defaults right away; when the document request passes checkResponse, the title becomes the
	 * book title and the notification is reposted under the document id's hash.
	 */
	private Holder getHolder(final String contentId) {
		Holder retValue = null;
		
		retValue = holders.get(contentId);
		
		if (retValue == null) {
			retValue = new Holder();
			holders.put(contentId, retValue);
			
			final String documentId = Prefs.getAudioFulfillmentIdToDocId(contentId);
			final Context context = UtilityApplication.getAppContext();
	    	final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			retValue.setBuilder(builder);
			retValue.setDocumentId(documentId);
			
			new DocumentAsyncTask(context, documentId) {
				@Override
				public void onPostExecute(GetDocumentResponse response) {
					super.onPostExecute(response);
					if (checkResponse(response, false)) {
						builder.setContentTitle(_context.getString(R.string.downloading_audiobook_notification_title_with_document, response.getResult().getAttributes().getBookTitle()));
						getNotificationManager().notify(documentId.hashCode(), builder.build());
					}
				};
			}.start();
			
			builder.setSmallIcon(android.R.drawable.stat_sys_download);
	        builder.setContentTitle(context.getString(R.string.downloading_audiobook_notification_title));
	        builder.setContentText(context.getString(R.string.downloading_audiobook_notification_text));
	        // Indeterminate bar until the first downloadStarted or downloadProgress event sets a
	        // determinate value.
	        builder.setProgress(100, 0, true);
	        
	        // Tapping the notification opens ListenToBookActivity for this document, with its
	        // parent back stack added.
	        final Intent resultIntent = new Intent(context, ListenToBookActivity.class);
	        resultIntent.putExtra("documentId", documentId);

	        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	        stackBuilder.addNextIntentWithParentStack(resultIntent);
	        // Using the document id's hash as the request code gives each document its own pending
	        // intent. FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same
	        // code.
	        PendingIntent resultPendingIntent =
	        		stackBuilder.getPendingIntent(
	                    documentId.hashCode(),
	                    PendingIntent.FLAG_UPDATE_CURRENT
	                );
	        builder.setContentIntent(resultPendingIntent);
		}
		
		return retValue;
	}
	
	/**
	 * Creates the playback holder for a content id. Unlike getHolder, the response callback checks
	 * each step to the book title, stores the title in the holder so playbackStarted can reapply
	 * it, and reposts under PLAY_NOTIFICATION_ID.
	 */
	private Holder getPlayHolder(final String contentId) {
		Holder retValue = null;
		
		retValue = playHolders.get(contentId);
		
		if (retValue == null) {
			retValue = new Holder();
			playHolders.put(contentId, retValue);
			
			final Context context = UtilityApplication.getAppContext();
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			retValue.setBuilder(builder);

			final String documentId = Prefs.getAudioFulfillmentIdToDocId(contentId);
	    	retValue.setDocumentId(documentId);
	    	final Holder finalPlayHolder = retValue;
	    	new DocumentAsyncTask(context, documentId) {
				@Override
				public void onPostExecute(GetDocumentResponse response) {
					super.onPostExecute(response);
					if (checkResponse(response, false)) {
						if (response.getResult() != null && response.getResult().getAttributes() != null &&
								response.getResult().getAttributes().getBookTitle() != null) {
							String title = response.getResult().getAttributes().getBookTitle();
							builder.setContentTitle(title);
							finalPlayHolder.setTitle(title);
							getNotificationManager().notify(PLAY_NOTIFICATION_ID, builder.build());
						}
					}	
				};
			}.start();
	        builder.setContentTitle(context.getString(R.string.audio_playing));
	        builder.setSmallIcon(android.R.drawable.ic_media_play);

	        final Intent resultIntent = new Intent(context, ListenToBookActivity.class);
	        resultIntent.putExtra("documentId", documentId);
	        
	        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	        stackBuilder.addNextIntentWithParentStack(resultIntent);
	        PendingIntent resultPendingIntent =
	        		stackBuilder.getPendingIntent(
	                    documentId.hashCode(),
	                    PendingIntent.FLAG_UPDATE_CURRENT
	                );
	        builder.setContentIntent(resultPendingIntent);
		}
		
		return retValue;
	}
	
	/**
	 * Looks up the cached title for a part and chapter. On a miss it scans the fulfillment items
	 * and caches the first match. With no fulfillment it returns a generic track label without
	 * caching it, so the next call looks again. When a fulfillment exists but no item matches, it
	 * returns null and caches nothing.
	 */
	private CharSequence getTrackTitle(final String contentId, final int part, final int chapter) {
		Map<Integer, Map<Integer, String>> byPart = trackTitles.get(contentId);
		if (byPart == null) {
			byPart = new HashMap<Integer, Map<Integer, String>>();
			trackTitles.put(contentId, byPart);
		}
		
		Map<Integer, String> byChapter = byPart.get(part);
		if (byChapter == null) {
			byChapter = new HashMap<Integer, String>();
			byPart.put(part, byChapter);
		}
		
		String retVal = byChapter.get(chapter);
		
		if (retVal == null) {
			final AudioBookFulfillment fulfillment = Prefs.getAudioFulfillment(Prefs.getAudioFulfillmentIdToDocId(contentId));
			
			if (fulfillment != null) {
				final Iterator<AudioBookFulfillmentItem> it = fulfillment.getItems().iterator();
				AudioBookFulfillmentItem item;
				while (it.hasNext()) {
					item = it.next();
					if (item.getPart() == part && item.getChapter() == chapter) {
						retVal = item.getTitle();
						byChapter.put(chapter, retVal);
						break;
					}
				}
			} else {
				retVal = UtilityApplication.getAppContext().getString(R.string.audiobook_track);
			}
		}
		
		return retVal;
	}
	
	/**
	 * Falls back from the synced position to the first fulfillment item at position 0 when the
	 * synced bookmark is missing or lacks part, chapter or position. Returns null when neither
	 * source gives a bookmark.
	 */
	private AudioBookmark getLastKnownPosition(final String contentId) {
		AudioBookmark retVal;

		// Only a found bookmark is stored here, so a missing one is looked up again on the next
		// call for that id.
		if (lastKnownPositions.containsKey(contentId)) {
			retVal = lastKnownPositions.get(contentId);
		} else {
			retVal = AudioSyncHelper.getCurrentPositionAsAudioBookmark(Prefs.getAudioFulfillmentIdToDocId(contentId));
			if (retVal == null || retVal.getPart() == null || retVal.getChapter() == null || retVal.getPosition() == null) {
				final AudioBookFulfillment fulfillment = Prefs.getAudioFulfillment(Prefs.getAudioFulfillmentIdToDocId(contentId));
				if (fulfillment != null) {
					final AudioBookFulfillmentItem firstTrack = fulfillment.getItems().get(0);
					retVal = new AudioBookmark(firstTrack.getPart(), firstTrack.getChapter(), 0);
				}
			}
			if (retVal != null) {
				lastKnownPositions.put(contentId, retVal);
			}
		}
		
		return retVal;
	}
	
	/**
	 * Requires getLastKnownPosition to return a bookmark for contentId, because the result is used
	 * directly. Updating the cached object is enough for later reads to see the new position.
	 */
	private void setLastKnownPosition(final String contentId, int part, int chapter, int position) {
		AudioBookmark bookmark = getLastKnownPosition(contentId);
		bookmark.setPart(part);
		bookmark.setChapter(chapter);
		bookmark.setPosition(position);
	}
	
	@Override
	public void downloadComplete(String contentId) {
		AndroidLog.d(TAG, "Download complete: " + contentId);
		final Holder holder = getHolder(contentId);
		final NotificationCompat.Builder builder = holder.getBuilder();
		builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
		builder.setContentText(UtilityApplication.getAppContext().getString(R.string.downloaded));
		builder.setProgress(100, 100, false);
		getNotificationManager().notify(holder.getDocumentId().hashCode(), builder.build());
	}

	@Override
	public void downloadComplete(String contentId, Integer part, Integer chapter) {
		AndroidLog.d(TAG, "Download complete for (" + contentId + ", " + part + ", " + chapter + ")");
		Prefs.setAudioDownloaded(contentId, part, chapter, true);
	}

	@Override
	public void downloadPaused(String contentId, Integer part, Integer chapter) {
		AndroidLog.d(TAG, "Download paused for " + contentId);
		final Holder holder = getHolder(contentId);
		final NotificationCompat.Builder builder = holder.getBuilder();
		builder.setSmallIcon(android.R.drawable.ic_media_pause);
		getNotificationManager().notify(holder.getDocumentId().hashCode(), builder.build());
		
		final AudioBookFulfillment fulfillment = Prefs.getAudioFulfillment(Prefs.getAudioFulfillmentIdToDocId(contentId));
		if (fulfillment == null) {
			return;
		}
		Iterator<AudioBookFulfillmentItem> it = fulfillment.getItems().iterator();
		AudioBookFulfillmentItem item;
		while (it.hasNext()) {
			item = it.next();
			if (Prefs.isAudioDownloading(contentId, item.getPart(), item.getChapter())) {
				Prefs.setAudioDownloading(contentId, item.getPart(), item.getChapter(), false);
			}
		}
	}

	@Override
	public void downloadCancelled(String contentId, Integer part, Integer chapter) {
		AndroidLog.d(TAG, "Download cancelled for " + contentId);
		
		final String documentId = Prefs.getAudioFulfillmentIdToDocId(contentId);
		
		final AudioBookFulfillment fulfillment = Prefs.getAudioFulfillment(documentId);
		
		if (documentId != null) {
			getNotificationManager().cancel(documentId.hashCode());
		}		
		
		if (fulfillment != null) {
			final Iterator<AudioBookFulfillmentItem> it = fulfillment.getItems().iterator();
			AudioBookFulfillmentItem item;
			while (it.hasNext()) {
				item = it.next();
				if (Prefs.isAudioDownloading(contentId, item.getPart(), item.getChapter())) {
					Prefs.setAudioDownloading(contentId, item.getPart(), item.getChapter(), false);
				}
			}
		}
	}

	@Override
	public void downloadFailed(String contentId, Integer part, Integer chapter, String message) {
		AndroidLog.e(TAG, "Download failed for (" + contentId + ", " + message + ")");
		if (!failedContentIds.contains(contentId)) {
			failedContentIds.add(contentId);
		}
		NetworkChangeReceiver.toggleEnabled();
		final Holder holder = getHolder(contentId);
		final NotificationCompat.Builder builder = holder.getBuilder();
		builder.setSmallIcon(android.R.drawable.stat_sys_warning);
		builder.setContentText(UtilityApplication.getAppContext().getString(R.string.audio_failed));
		getNotificationManager().notify(holder.getDocumentId().hashCode(), builder.build());
		
		final AudioBookFulfillment fulfillment = Prefs.getAudioFulfillment(Prefs.getAudioFulfillmentIdToDocId(contentId));
		if (fulfillment == null) {
			return;
		}
		Iterator<AudioBookFulfillmentItem> it = fulfillment.getItems().iterator();
		AudioBookFulfillmentItem item;
		while (it.hasNext()) {
			item = it.next();
			if (Prefs.isAudioDownloading(contentId, item.getPart(), item.getChapter())) {
				Prefs.setAudioDownloading(contentId, item.getPart(), item.getChapter(), false);
			}
		}
	}

	@Override
	public void downloadProgress(String contentId, Integer part, Integer chapter, Integer chapterPercentage, Integer contentPercentage) {
		AndroidLog.v(TAG, "Download status for (" + contentId + ", " + part + ", " + chapter + ", " + chapterPercentage + ", " + contentPercentage + ")");
		final Holder holder = getHolder(contentId);
		// throttle notification updates to at most one per second
		if ((System.currentTimeMillis() - holder.getLastKnownTimeOfDownloadStatus()) >= 1000) {
			final NotificationCompat.Builder builder = holder.getBuilder();
			builder.setProgress(100, contentPercentage, false);
			boolean isDownloading = false;
			// A null fulfillment, a missing engine or an engine exception all land in the catch
			// block and leave isDownloading false, so the previous icon stays.
			try {
				final String docId = Prefs.getAudioFulfillmentIdToDocId(contentId);
				final AudioBookFulfillment fulfillment = Prefs.getAudioFulfillment(docId);
				DownloadStatus status = Globals.getInstance().getAudioEngine(fulfillment.getSessionKey()).getDownloadEngine().getStatus(contentId);
				isDownloading = DownloadStatus.DOWNLOADING.equals(status);
			} catch (Exception e) {
				AndroidLog.d(TAG, "", e);
			}

			if (isDownloading) {
				builder.setSmallIcon(android.R.drawable.stat_sys_download);
			}
			builder.setContentText(contentPercentage + "%");
			getNotificationManager().notify(holder.getDocumentId().hashCode(), builder.build());
			// Stored so that downloadStarted can resume the bar at this percentage instead of at
			// 0.
			holder.setLastKnownPercentDownloaded(contentPercentage);
			holder.setLastKnownTimeOfDownloadStatus(System.currentTimeMillis());
		}
	}

	@Override
	public void downloadStarted(String contentId, Integer part, Integer chapter) {
		AndroidLog.d(TAG, "Download started for (" + contentId + ", " + part + ", " + chapter + ")");
		if (failedContentIds.contains(contentId)) {
			failedContentIds.remove(contentId);
		}
		NetworkChangeReceiver.toggleEnabled();
		final Holder holder = getHolder(contentId);
		final NotificationCompat.Builder builder = holder.getBuilder();
		builder.setProgress(100, holder.getLastKnownPercentDownloaded(), false);
		builder.setSmallIcon(android.R.drawable.stat_sys_download);
		getNotificationManager().notify(holder.getDocumentId().hashCode(), builder.build());
		
		Prefs.setAudioDownloading(contentId, part, chapter, true);
	}
	
	@Override
	public void deleteAllCompleted() {
		AndroidLog.d(TAG, "deleteAllCompleted");
	}

	@Override
	public void playbackStarted(String contentId, Integer part, Integer chapter) {
		AndroidLog.d(TAG, "Playback started for " + contentId);
		final Holder holder = getPlayHolder(contentId);
		NotificationCompat.Builder builder = holder.getBuilder();
        builder.setSmallIcon(android.R.drawable.ic_media_play);
        if (holder.getTitle() != null) {
        	builder.setContentTitle(holder.getTitle());
        }
		getNotificationManager().notify(PLAY_NOTIFICATION_ID, builder.build());
		
		final AudioBookmark position = getLastKnownPosition(contentId);
		AudioSyncHelper.saveLastPlayedData(Prefs.getAudioFulfillmentIdToDocId(contentId), position.getChapter(), position.getPart(), position.getPosition());

		AnalyticsUtil.audioPlaybackStarted();
	}

	@Override
	public void playbackProgressUpdate(String contentId, int part, int chapter, int duration, int position, int bufferPercent) {
		AndroidLog.v(TAG, "Playback progress update for (" + contentId + ", " + part + ", " + chapter + ", " + duration + ", " + position + ", " + bufferPercent + ")");
		
		final AudioBookFulfillment fulfillment = Prefs.getAudioFulfillment(Prefs.getAudioFulfillmentIdToDocId(contentId));
		if (fulfillment != null) {
			try {
				if (PlayerState.PAUSED.equals(Globals.getInstance().getAudioEngine(fulfillment.getSessionKey()).getPlaybackEngine().getState())) {
					return;
				}
			} catch (AudioEngineException e) {
				AndroidLog.d(TAG, "", e);
			}
			setLastKnownPosition(contentId, part, chapter, position);
			
			// The track title becomes the notification text, and the bar shows position out of the
			// track duration in the units the engine reports.
			Notification notification = getPlayHolder(contentId).getBuilder()
					.setContentText(getTrackTitle(contentId, part, chapter))
					.setProgress(duration, position, false).build();
			getNotificationManager().notify(PLAY_NOTIFICATION_ID, notification);
		}
	}

	@Override
	public void playbackPreparing(String contentId, int part, int chapter) {
		AndroidLog.v(TAG, "Playback preparing for (" + contentId + ", " + part + ", " + chapter + ")");
	}

	@Override
	public void playbackPaused(String contentId) {
		AndroidLog.d(TAG, "Playback paused for " + contentId);
		Notification notification = getPlayHolder(contentId).getBuilder()
				.setSmallIcon(android.R.drawable.ic_media_pause).build();
		getNotificationManager().notify(PLAY_NOTIFICATION_ID, notification);
		
		final AudioBookmark position = getLastKnownPosition(contentId);
		AudioSyncHelper.saveLastPlayedData(Prefs.getAudioFulfillmentIdToDocId(contentId), position.getChapter(), position.getPart(), position.getPosition());
	}

	@Override
	public void playbackFailed(String contentId, String message) {
		AndroidLog.e(TAG, "Playback failed for (" + contentId + ", " + message + ")");
	}

	@Override
	public void playbackStopped(String contentId) {
		AndroidLog.d(TAG, "Playback stopped: " + contentId);
		final AudioBookmark position = getLastKnownPosition(contentId);
		AudioSyncHelper.saveLastPlayedData(Prefs.getAudioFulfillmentIdToDocId(contentId), position.getChapter(), position.getPart(), position.getPosition());
		AnalyticsUtil.audioPlaybackStopped();
	}

	@Override
	public void playbackComplete(String contentId) {
		AndroidLog.d(TAG, "Playback completed for " + contentId);
	}

	@Override
	public void seekComplete(String contentId) {
		AndroidLog.d(TAG, "Seek completed for " + contentId);
	}

	@Override
	public void playbackBufferingStarted() {
		AndroidLog.d(TAG, "playbackBufferingStarted");
	}

	@Override
	public void playbackBufferingEnded() {
		AndroidLog.d(TAG, "playbackBufferingEnded");
	}

	@Override
	public void deleteCompleted(String contentId) {
		AndroidLog.d(TAG, "Delete completed for " + contentId);
	}

	@Override
	public void deleteCompleted(String contentId, Integer part, Integer chapter) {
		AndroidLog.d(TAG, "deleteCompleted: (" + contentId + ", " + part + ", " + chapter + ")");
	}

	@Override
	public void deleteFailed(String contentId, String message) {
		AndroidLog.e(TAG, "Delete failed for (" + contentId + ", " + message + ")");
	}

	@Override
	public void deleteFailed(String contentId, Integer part, Integer chapter, String message) {
		AndroidLog.e(TAG, "deleteFailed: (" + contentId + ", "  + part + ", " + chapter + ", " + message + ")");
	}
	
	/**
	 * Notification state for one content id. getHolder and getPlayHolder keep separate instances,
	 * each with its own builder.
	 */
	private class Holder {
		
		private String documentId;
    	private NotificationCompat.Builder builder;
    	private String title;
    	/**
    	 * Last download percentage posted, used by downloadStarted to restore the bar.
    	 */
    	private int lastKnownPercentDownloaded;
    	/**
    	 * Time in milliseconds of the last posted progress notification, used for the one-second
    	 * throttle in downloadProgress.
    	 */
    	private long lastKnownTimeOfDownloadStatus;
		
    	public NotificationCompat.Builder getBuilder() {
    		return builder;
    	}
    	
    	public void setBuilder(NotificationCompat.Builder builder) {
    		this.builder = builder;
    	}
    	
    	public String getTitle() {
    		return title;
    	}
    	
    	public void setTitle(String title) {
    		this.title = title;
    	}
    	
    	public String getDocumentId() {
    		return documentId;
    	}
    	
    	public void setDocumentId(String documentId) {
    		this.documentId = documentId;
    	}
    	
    	public int getLastKnownPercentDownloaded() {
    		return lastKnownPercentDownloaded;
    	}
    	
    	public void setLastKnownPercentDownloaded(int lastKnownPercentDownloaded) {
    		this.lastKnownPercentDownloaded = lastKnownPercentDownloaded;
    	}
    	
    	public long getLastKnownTimeOfDownloadStatus() {
    		return lastKnownTimeOfDownloadStatus;
    	}
    	
    	public void setLastKnownTimeOfDownloadStatus(long lastKnownTimeOfDownloadStatus) {
    		this.lastKnownTimeOfDownloadStatus = lastKnownTimeOfDownloadStatus;
    	}
	}

}
