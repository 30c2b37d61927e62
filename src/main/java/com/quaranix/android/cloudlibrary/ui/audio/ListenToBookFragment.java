package com.quaranix.android.cloudlibrary.ui.audio;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.quanerel.audioengine.DownloadListener;
import com.quanerel.audioengine.PlaybackListener;
import com.quanerel.audioengine.exceptions.AudioEngineException;
import com.quanerel.audioengine.mobile.DownloadEngine;
import com.quanerel.audioengine.mobile.PlaybackEngine;
import com.quanerel.audioengine.mobile.PlayerState;
import com.quanerel.audioengine.model.DownloadStatus;
import com.quaranix.android.cloudlibrary.ui.audio.bookmark.AudioSyncHelper;
import com.quaranix.android.cloudlibrary.ui.audio.bookmark.BookmarkListFragment;
import com.quaranix.android.cloudlibrary.util.FragmentHelper;
import com.quaranix.android.cloudlibrary.util.UIUtil;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.shared.AudioBookFulfillmentItem;
import com.utility.android.base.datacontract.shared.AudioBookmark;
import com.utility.android.base.logging.AndroidLog;
import com.zalneto.android.kindle.R;

/**
 * Top level fragment for the audiobook player
 *
 */
public class ListenToBookFragment extends BaseAudioFragment implements DownloadListener, PlaybackListener, LastListeningPositionChangedListener {
	public static final String TAG = "ListenToBookFragment";

	private RelativeLayout audioRL;

	/* The audio controls */
	private ImageButton previousChapterIB, playPauseIB, nextChapterIB, back15IB, forward15IB, bookmarkIB, downloadIB;
	private SeekBar trackSB;
	private TextView trackTimeTV, trackTimeRemainingTV, downloadTV;
	private ProgressBar downloadPB;
	private LinearLayout downloadLL;
	private ViewPager pager;
	private AudioBookmark lastKnownPositionBookmark;

	/**
	 * Constructor.
	 * @param documentID the document id to be played
	 */
	public ListenToBookFragment(String documentID) {
		super(documentID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AndroidLog.d(TAG, "onCreateView");
		// The root is not attached here because the fragment manager adds the returned view
		// itself.
		audioRL = (RelativeLayout)inflater.inflate(R.layout.audio_player_fragment, container, false);

		/* Check to make sure we can see the layout */
		if (audioRL == null) {
			String errorMsg = "Unable to find @layout/audio_player_fragment";
			AndroidLog.e(TAG, errorMsg);
			return null;
		}

		/* Set up the references to the views */
		previousChapterIB = (ImageButton)audioRL.findViewById(R.id.audioPlayerPreviousChapterIB);
		playPauseIB = (ImageButton)audioRL.findViewById(R.id.audioPlayerPlayPauseIB);
		nextChapterIB = (ImageButton)audioRL.findViewById(R.id.audioPlayerNextChapterIB);
		trackSB = (SeekBar)audioRL.findViewById(R.id.audioPlayerTrackSB);
		trackTimeTV = (TextView)audioRL.findViewById(R.id.audioPlayerTrackTimeTV);
		trackTimeRemainingTV = (TextView)audioRL.findViewById(R.id.audioPlayerTrackTimeRemainingTV);
		back15IB = (ImageButton)audioRL.findViewById(R.id.audioPlayerBack15IB);
		forward15IB = (ImageButton)audioRL.findViewById(R.id.audioPlayerForward15IB);
		bookmarkIB = (ImageButton)audioRL.findViewById(R.id.audioPlayerBookmarkIB);
		downloadLL = (LinearLayout)audioRL.findViewById(R.id.audioPlayerDownload);
		downloadIB = (ImageButton)audioRL.findViewById(R.id.audioPlayerDownloadIB);
		downloadPB = (ProgressBar)audioRL.findViewById(R.id.audioPlayerDownloadPB);
		downloadTV = (TextView)audioRL.findViewById(R.id.audioPlayerDownloadTV);
		pager = (ViewPager)audioRL.findViewById(R.id.pager);

		// Set the progress bar
		getActivity().setProgressBarIndeterminateVisibility(true);

		/* Setup listeners */
		setupListeners();
		return audioRL;
	}

	@Override
	public void onResume(){
		AndroidLog.d(TAG, "onResume");
		super.onResume();
		getParentActivity().setActiveTag(TAG);

	}

	/**
	 * Method to set up all of the listeners for the listen to window. This
	 * method is called after onCreate is called and all of the information
	 * has been loaded.
	 */
	@Override
	public void doAfterFetch() {
		AndroidLog.v(TAG, "doAfterFetch called");
		/* Set up the download engine listener so we know what is going on */
		DownloadEngine de = getDE();
		if (de != null) {
			de.register(this);
		}
		/* Set up the playback engine listener so we know what is going on */
		PlaybackEngine pe = getPE();
		if (pe != null) {
			pe.register(this);
		}
		/* Get the last known position */
		lastKnownPositionBookmark = AudioSyncHelper.getCurrentPositionAsAudioBookmark(documentId);
		// Null here means no saved position, and playback then starts from the first item.
		if (lastKnownPositionBookmark != null) {
			AndroidLog.v(TAG, "doAfterFetch for " + documentId + " lastKnownPositionBookmark: (" + lastKnownPositionBookmark.getPart() + ", " + lastKnownPositionBookmark.getChapter() + ", " + lastKnownPositionBookmark.getPosition() + ")");
		}

		/* Now update all of our components */
		getDownloadStatus();			/* Update the download status */
		pager.invalidate();
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)audioRL.findViewById(R.id.tabs);
		tabs.invalidate();
		// The adapter must be set before tabs.setViewPager, because the tab strip reads its tabs
		// from the pager's adapter and rejects a pager that has none.
		pager.setAdapter(new AudioPagerAdapter(getChildFragmentManager(), documentId));
		tabs.setViewPager(pager);
		// This restores the page that onPause saved into the parent activity.
		pager.setCurrentItem(getParentActivity().getCurrentPage());
	}


	/**
	 * Method to get and update the status of content given a list of
	 * fulfillment items
	 */
	private void getDownloadStatus() {
		/* Get what is downloaded and update the UI */
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				doAfterGetStatus();
			}

		};
		AsyncTaskInstrumentation.execute(task, new Void[]{});
	}

	/**
	 * This method hides or shows the entire download component and also sets
	 * the status of the download button and text
	 */
	final void doAfterGetStatus() {
		AndroidLog.d(TAG, "doAfterGetStatus");

		/*
		 * We want to make sure we don't access a fragment that is not assigned
		 * to an activity
		 */
		if (FragmentHelper.isActivityTooBusyToGetFragment(getActivity())) {
			return;
		}

		/* Is the audio downloaded? */
		DownloadStatus status = DownloadStatus.NOT_DOWNLOADED;
		try {
			DownloadEngine de = getDE();
			if (de != null) {
				status = de.getStatus(fulfillment.getFulfillmentId());
			}
		} catch (AudioEngineException e) {
			AndroidLog.d(TAG, "", e);
		}

		/* If downloaded, hide the download component */
		if (DownloadStatus.DOWNLOADED.equals(status)) {
			downloadLL.setVisibility(View.GONE);
		} else {
			/*
			 * Bring in the download component and set the visibility of the
			 * download button and text
			 */
			downloadLL.setVisibility(View.VISIBLE);
			// Progress is a percentage from 0 to 100, seeded from the value the parent activity
			// last stored.
			downloadPB.setMax(100);
			int lastKnownTotalDownloaded = getParentActivity().getLastKnownTotalDownloaded();
			downloadPB.setProgress(lastKnownTotalDownloaded);

			if (DownloadStatus.DOWNLOADING.equals(status)) {
				/* They are downloading so set the UI appropriately */
				downloadTV.setText(R.string.downloading);
			} else if (DownloadStatus.PAUSED.equals(status)) {
				/* If the download is paused, update the UI */
				downloadTV.setText(R.string.audio_download_paused);
			} else {
				downloadTV.setText(R.string.audio_download_not_downloaded);
			}
		}

		/*
		 * If the audio is playing, show the pause button and enable the seek
		 * bar. Otherwise show the play button and disable the seek bar.
		 */
		if (Globals.getInstance().isAudioPlaying(fulfillment.getSessionKey(), fulfillment.getFulfillmentId())) {
			playPauseIB.setImageResource(com.quaranix.book.R.drawable.ic_action_pause);
			trackSB.setEnabled(true);
		} else {
			playPauseIB.setImageResource(com.quaranix.book.R.drawable.ic_action_play);
			trackSB.setEnabled(false);
		}

		// Hide the progress bar
		getActivity().setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Convenience method to get the DownloadEngine for this session
	 */
	final DownloadEngine getDE() {
		// This returns null when there is no fulfillment yet or the engine lookup throws, so
		// callers must check for null.
		DownloadEngine de = null;
		try {
			if (fulfillment != null){
				de = Globals.getInstance().getAudioEngine(fulfillment.getSessionKey()).getDownloadEngine();
			}
		} catch (AudioEngineException e) {
			AndroidLog.printStackTrace(TAG, e);
		}
		return de;
	}

	/**
	 * Convenience method to get the PlaybackEngine for this session
	 */
	private PlaybackEngine getPE() {
		// This returns null when there is no fulfillment yet or the engine lookup throws, so
		// callers must check for null.
		PlaybackEngine pe = null;
		try {
			if (fulfillment != null){
				pe = Globals.getInstance().getAudioEngine(fulfillment.getSessionKey()).getPlaybackEngine();
			}
		} catch (AudioEngineException e) {
			AndroidLog.printStackTrace(TAG, e);
		}
		return pe;
	}

	/**
	 * This method checks to make sure the method being called is only called
	 * when the fulfillment container is non null and is actually playing
	 *
	 * @return true if the checks pass. false otherwise.
	 */
	protected boolean checkIfPlayerReady() {
		/*
		 * We only want to perform this action if the fulfillment container is
		 * non null and in the 'playing' state
		 */
		if (fulfillment == null) {
			Toast.makeText(getActivity(), getString(R.string.audio_not_ready_to_be_played_yet), Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!Globals.getInstance().isAudioPlaying(fulfillment.getSessionKey(), fulfillment.getFulfillmentId())) {
			Toast.makeText(getActivity(), getString(R.string.audio_must_be_playing_to_use_this_function), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Method to set up all the click listeners of the playlist and player
	 * UIs
	 */
	protected void setupListeners() {
		/*
		 * Register the listener for what happens when the user clicks on the
		 * play/pause button. This button toggles between 'play' and 'paused'.
		 */
		playPauseIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AndroidLog.i(com.quaranix.android.cloudlibrary.ui.audio.ListenToBookFragment.TAG, "User clicked play/pause button");
				/* Get the playback engine for this session */
				PlaybackEngine pe = getPE();
				if (pe == null) {
					AndroidLog.w(TAG, "PlaybackEngine was null");
					return;
				}

				/* No idea what we have downloaded so ask the user to download */
				if (fulfillment == null) {
					/* Tell the user they need to download first */
					Toast.makeText(getActivity(), R.string.audio_not_ready_to_be_played_yet, Toast.LENGTH_SHORT).show();
					return;
				}

				/*
				 * There is something playing our buffering. Stop it. Else, play
				 * what we have
				 */
				if (Globals.getInstance().isAudioPlaying(fulfillment.getSessionKey(), fulfillment.getFulfillmentId())) {
					// A second press while audio is playing pauses it.
					pe.pause();
				} else {
					try {
						/* Set up everything to play from the beginning */
						AudioBookFulfillmentItem temp = fulfillment.getItems().get(0);
						int part = temp.getPart();
						int chapter = temp.getChapter();
						int offset = 0;
						// Every bookmark field must be non-null before it is used. The part,
						// chapter and position are Integer objects, and unboxing a null into the
						// int locals below would throw. A partial bookmark therefore falls back to
						// the first item at offset zero.
						if (lastKnownPositionBookmark != null && lastKnownPositionBookmark.getPart() != null && lastKnownPositionBookmark.getChapter() != null && lastKnownPositionBookmark.getPosition() != null) {
							/* Set up the player with the last known position */
							AndroidLog.d(TAG, "playPauseIB click for " + documentId + " lastKnownPositionBookmark: (" + lastKnownPositionBookmark.getPart() + ", " + lastKnownPositionBookmark.getChapter() + ", " + lastKnownPositionBookmark.getPosition() + ")");
							part = lastKnownPositionBookmark.getPart();
							chapter = lastKnownPositionBookmark.getChapter();
							offset = lastKnownPositionBookmark.getPosition();
						}

						/*
						 * Check to see if we are playing a chapter that is paused so
						 * we can resume
						 */
						if (fulfillment.getFulfillmentId().equals(pe.getCurrentContent()) && PlayerState.PAUSED.equals(pe.getState()) && part == pe.getCurrentPart() && chapter == pe.getCurrentChapter()) {
							AndroidLog.i(com.quaranix.android.cloudlibrary.ui.audio.ListenToBookFragment.TAG, "Resuming audio...");
							pe.resume();
						} else {
							/* Start playing at the chosen position */
							AndroidLog.i(com.quaranix.android.cloudlibrary.ui.audio.ListenToBookFragment.TAG, "Playing audio at (" + part + ", " + chapter + ", " + offset + ")");
							pe.play(fulfillment.getAccountId(), fulfillment.getCheckoutId(), fulfillment.getFulfillmentId(), part, chapter, offset);
						}
					} catch (NullPointerException e) {
						/* Unexpected null point exception, ignore */
						AndroidLog.d(com.quaranix.android.cloudlibrary.ui.audio.ListenToBookFragment.TAG, "Caught null pointer exception while trying to play audiobook", e);
					} catch (AudioEngineException e) {
						/* Unknown audio exception, ignore */
						AndroidLog.d(com.quaranix.android.cloudlibrary.ui.audio.ListenToBookFragment.TAG, "Caught audio exception while trying to play audiobook", e);
					}
				}
			}
		});

		/*
		 * Register the listener for when the user changes the state of the
		 * seek bar. This sets the player to move forward or backward to the
		 * requested point in the track
		 */
		trackSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only touches by the user should seek. The calls to trackSB.setProgress from
				// playback progress and completion also fire this listener, with fromUser false,
				// and must not cause a seek.
				if (fromUser) {
					AndroidLog.i(com.quaranix.android.cloudlibrary.ui.audio.ListenToBookFragment.TAG, "User clicked seek bar: " + progress + " of " + seekBar.getMax());
					if (!checkIfPlayerReady()) {
						return;
					}
					/* Set the seek to the new position */
					getPE().seekTo(progress);
				}
			}
		});

		/*
		 * Register the listener for when the user clicks previous chapter.
		 */
		previousChapterIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* Make a check to see if we should really do this */
				AndroidLog.i(com.quaranix.android.cloudlibrary.ui.audio.ListenToBookFragment.TAG, "User clicked previous chapter button");
				if (!checkIfPlayerReady()) {
					return;
				}
				getPE().previousChapter();
			}
		});

		/*
		 * Register the listener for when the user clicks next chapter.
		 */
		nextChapterIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* Make a check to see if we should really do this */
				AndroidLog.i(com.quaranix.android.cloudlibrary.ui.audio.ListenToBookFragment.TAG, "User clicked next chapter button");
				if (!checkIfPlayerReady()) {
					return;
				}
				getPE().nextChapter();
			}
		});

		/*
		 * Register the listener for when the user clicks back. This moves the
		 * player back 15 seconds from the last known position.
		 */
		back15IB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* Make a check to see if we should really do this */
				AndroidLog.i(com.quaranix.android.cloudlibrary.ui.audio.ListenToBookFragment.TAG, "User clicked back 15 seconds button");
				if (!checkIfPlayerReady()) {
					return;
				}
				if (lastKnownPositionBookmark == null || lastKnownPositionBookmark.getPosition() == null) {
					return;
				}
				/* Move back */
				getPE().seekTo(lastKnownPositionBookmark.getPosition() - 15000);
			}
		});

		/*
		 * Register the listener for when the user clicks forward. This moves
		 * the player forward 15 seconds from the last known position.
		 */
		forward15IB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* Make a check to see if we should really do this */
				AndroidLog.i(com.quaranix.android.cloudlibrary.ui.audio.ListenToBookFragment.TAG, "User clicked forward 15 seconds button");
				if (!checkIfPlayerReady()) {
					return;
				}
				if (lastKnownPositionBookmark == null || lastKnownPositionBookmark.getPosition() == null) {
					return;
				}
				/* Move forward */
				getPE().seekTo(lastKnownPositionBookmark.getPosition() + 15000);
			}
		});

		/*
		 * Register the listener for when the user clicks bookmark. This shows
		 * the bookmark list fragment.
		 */
		bookmarkIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AndroidLog.i(com.quaranix.android.cloudlibrary.ui.audio.ListenToBookFragment.TAG, "User clicked bookmark button");
				/* Create a fragment and supply the arguments */
				Bundle arguments = new Bundle();
				// The bookmark may be null if no position is known yet.
				arguments.putSerializable("bookmark", lastKnownPositionBookmark);
				arguments.putString("documentId", documentId);
				Fragment fragment = new BookmarkListFragment();
				fragment.setArguments(arguments);
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "BookmarkListFragment").addToBackStack("BookmarkListFragment").commit();
			}
		});

		/*
		 * Register the listener for when the user clicks the download button.
		 */
		downloadIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AndroidLog.i(com.quaranix.android.cloudlibrary.ui.audio.ListenToBookFragment.TAG, "User clicked download button");
				/* Perform the default download action */
				getParentActivity().toggleDownload(true);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		/* We don't care about these updates for pausing and downloading */
		getParentActivity().setCurrentPage(pager.getCurrentItem());
		// Registration happens in doAfterFetch and the matching unregister happens here, so
		// callbacks stop while the fragment is paused.
		DownloadEngine de = getDE();
		if (de != null) {
			de.unregister(this);
		}
		PlaybackEngine pe = getPE();
		if (pe != null) {
			pe.unregister(this);
		}
	}

	/** Checks to see that the passed in contentID matches the fulfillment */
	private boolean checkContentId(String contentId) {
		// This is false if any of the values is null. Engine callbacks for other content, or those
		// arriving before the fulfillment is known, are then ignored.
		return (fulfillment != null && fulfillment.getFulfillmentId() != null && contentId != null && fulfillment.getFulfillmentId().equals(contentId));
	}

	@Override
	public void downloadStarted(String contentId, Integer partID, Integer chapterID) {
		AndroidLog.d(TAG, "downloadStarted: contentId " + contentId);
		if (!checkContentId(contentId)) {
			return;
		}
		/*
		 * We want to make sure we don't access a fragment that is not assigned
		 * to an activity
		 */
		if (FragmentHelper.isActivityTooBusyToGetFragment(getActivity())) {
			return;
		}

		// Engine callbacks may arrive off the UI thread, so the views are only changed inside
		// runOnUiThread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/* Update download UI */
				downloadLL.setVisibility(View.VISIBLE);
				downloadIB.setImageResource(com.quaranix.book.R.drawable.ic_action_download_pause);
				downloadTV.setText(R.string.downloading);
			}
		});
	}

	@Override
	public void deleteAllCompleted() {
	}

	@Override
	public void downloadCancelled(String contentID, Integer partID, Integer chapterID) {
		AndroidLog.d(TAG, "downloadCancelled: contentId " + contentID);
		if (!checkContentId(contentID)) {
			return;
		}
		/*
		 * We want to make sure we don't access a fragment that is not assigned
		 * to an activity
		 */
		if (FragmentHelper.isActivityTooBusyToGetFragment(getActivity())) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/* Show the download component as paused */
				downloadLL.setVisibility(View.VISIBLE);
				downloadIB.setImageResource(com.quaranix.book.R.drawable.ic_action_download);
				downloadTV.setText(R.string.audio_download_paused);
			}
		});
	}

	@Override
	public void downloadComplete(String contentId) {
		if (!checkContentId(contentId)) {
			return;
		}
		/*
		 * We want to make sure we don't access a fragment that is not assigned
		 * to an activity
		 */
		if (FragmentHelper.isActivityTooBusyToGetFragment(getActivity())) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/* Hide the download component */
				downloadLL.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void downloadComplete(String contentID, Integer partID, Integer chapterID) {
		AndroidLog.d(TAG, "downloadComplete: part " + partID + ", chapter " + chapterID);
	}

	@Override
	public void downloadFailed(String contentId, Integer partId, Integer chapterId, String message) {
		AndroidLog.e(TAG, "Could not download content (part=" + partId + ", chapter=" + chapterId + ") with fulfillment id: " + (contentId != null ? contentId : "null"));
		AndroidLog.e(TAG, "Quanerel message: " + (message == null ? "null" : message));
		/* Ignore fulfillment called that are not for this fulfillment */
		if (!checkContentId(contentId)) {
			return;
		}

		/*
		 * We want to make sure we don't access a fragment that is not assigned
		 * to an activity
		 */
		if (FragmentHelper.isActivityTooBusyToGetFragment(getActivity())) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/* Change the UI */
				downloadLL.setVisibility(View.VISIBLE);
				downloadTV.setText(getString(R.string.audio_download_failed));
				downloadIB.setImageResource(com.quaranix.book.R.drawable.ic_action_download);
			}
		});
	}

	@Override
	public void downloadProgress(String contentId, Integer part, Integer chapter, Integer currentChapterDownloadPercent, Integer totalPercentDownloaded) {
		if (!checkContentId(contentId)) {
			return;
		}

		/*
		 * We want to make sure we don't access a fragment that is not assigned
		 * to an activity
		 */
		if (FragmentHelper.isActivityTooBusyToGetFragment(getActivity())) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				downloadLL.setVisibility(View.VISIBLE);
				downloadPB.setIndeterminate(false);
				downloadPB.setMax(100);
				if (getParentActivity() != null) {
					// The progress bar only moves forward. An update that is lower than or equal
					// to the stored total is logged and skipped. For example, with 40 stored, a
					// report of 35 leaves the bar at 40, while a report of 45 sets the bar to 45
					// and stores 45. Comparing the Integer parameter with an int unboxes it.
					if (totalPercentDownloaded < getParentActivity().getLastKnownTotalDownloaded()) {
						AndroidLog.w(TAG, "contentPercent (" + String.valueOf(totalPercentDownloaded) + ") was less than lastKnownTotalDownloaded (" + (getParentActivity().getLastKnownTotalDownloaded()) + ")");
					} else if (totalPercentDownloaded == getParentActivity().getLastKnownTotalDownloaded()) {
						AndroidLog.v(TAG, "contentPercent was the same as last time (" + String.valueOf(totalPercentDownloaded) + ")");
					} else {
						downloadPB.setProgress(totalPercentDownloaded);
						getParentActivity().setLastKnownTotalDownloaded(totalPercentDownloaded);
					}

					downloadIB.setImageResource(com.quaranix.book.R.drawable.ic_action_download_pause);
					downloadTV.setText(getString(R.string.downloading));
				}
			}
		});
	}

	@Override
	public void downloadPaused(String contentId, Integer part, Integer chapter) {
		AndroidLog.d(TAG, "Download paused for " + contentId);
		if (!checkContentId(contentId)) {
			return;
		}

		/*
		 * We want to make sure we don't access a fragment that is not assigned
		 * to an activity
		 */
		if (FragmentHelper.isActivityTooBusyToGetFragment(getActivity())) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/* Update the view */
				downloadLL.setVisibility(View.VISIBLE);
				downloadIB.setImageResource(com.quaranix.book.R.drawable.ic_action_download);
				downloadTV.setText(getString(R.string.audio_download_paused));
			}
		});
	}

	@Override
	public void deleteCompleted(String contentID) {
		AndroidLog.d(TAG, "deleteCompleted: " + contentID);
	}

	@Override
	public void deleteCompleted(String contentID, Integer partID, Integer chapterID) {
		// Not used.
	}

	@Override
	public void deleteFailed(String contentID, String errorMessage) {
		// Not used.
	}

	@Override
	public void deleteFailed(String contentID, Integer partID, Integer chapterID, String errorMessage) {
		AndroidLog.e(TAG, "deleteFailed: part " + partID + ", chapter " + chapterID);
	}

	@Override
	public void playbackBufferingEnded() {
		// Not used.
	}

	@Override
	public void playbackBufferingStarted() {
		// Not used.
	}

	@Override
	public void playbackComplete(String contentID) {
		AndroidLog.d(TAG, "playbackComplete: " + contentID);
		if (!checkContentId(contentID)) {
			return;
		}

		/*
		 * We want to make sure we don't access a fragment that is not assigned
		 * to an activity
		 */
		if (FragmentHelper.isActivityTooBusyToGetFragment(getActivity())) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				playPauseIB.setImageResource(com.quaranix.book.R.drawable.ic_action_play);
				// When the content finishes, the bar is rewound to 0 and disabled until playback
				// starts again.
				trackSB.setProgress(0);
				trackSB.setEnabled(false);
			}
		});
	}

	@Override
	public void seekComplete(String contentID) {
		AndroidLog.d(TAG, "seekComplete: " + contentID);
		/*
		 * We want to make sure we don't access a fragment that is not assigned
		 * to an activity
		 */
		if (FragmentHelper.isActivityTooBusyToGetFragment(getActivity())) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// There is no content id check here, so a seek on any content re-enables the bar.
				trackSB.setEnabled(true);
			}
		});
	}

	@Override
	public void playbackFailed(String contentId, String errorMessage) {
		AndroidLog.e(TAG, "Error playing " + contentId + ": " + errorMessage);
		/* Ignore fulfillment called that are not for this fulfillment */
		if (!checkContentId(contentId) ||
			getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		/*
		 * Inform the user that there was an error playing the chapter.
		 */
		final String message = getString(R.string.audio_failure);
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

		/*
		 * We want to make sure we don't access a fragment that is not assigned
		 * to an activity
		 */
		if (FragmentHelper.isActivityTooBusyToGetFragment(getActivity())) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				/* Change the UI */
				playPauseIB.setImageResource(com.quaranix.book.R.drawable.ic_action_play);
				trackSB.setEnabled(false);
			}
		});
	}

	@Override
	public void playbackStopped(String contentId) {
		AndroidLog.d(TAG, "Playback stopped: " + contentId);
		/* Ignore fulfillment called that are not for this fulfillment */
		if (!checkContentId(contentId)) {
			return;
		}

		/*
		 * We want to make sure we don't access a fragment that is not assigned
		 * to an activity
		 */
		if (FragmentHelper.isActivityTooBusyToGetFragment(getActivity())) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/*
				 * Disable the track seek and change the play/pause button to
				 * play
				 */
				trackSB.setEnabled(false);
				playPauseIB.setImageResource(com.quaranix.book.R.drawable.ic_action_play);
			}
		});
	}

	@Override
	public void playbackPaused(String contentId) {
		AndroidLog.d(TAG, "Playback paused: " + contentId);
		/* Ignore fulfillment called that are not for this fulfillment */
		if (!checkContentId(contentId)) {
			return;
		}

		/*
		 * We want to make sure we don't access a fragment that is not assigned
		 * to an activity
		 */
		if (FragmentHelper.isActivityTooBusyToGetFragment(getActivity())) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/*
				 * Disable the track seek and change the button to play
				 */
				trackSB.setEnabled(false);
				playPauseIB.setImageResource(com.quaranix.book.R.drawable.ic_action_play);
			}
		});
	}

	@Override
	public void playbackProgressUpdate(String contentId, int partID, int chapterID, int assetDuration, int position, int bufferedPosition) {
		/* Ignore fulfillment called that are not for this fulfillment */
		if (!checkContentId(contentId)) {
			return;
		}

		/*
		 * If we are paused, return here
		 */
		try {
			// While paused, the update is dropped so the bookmark and seek bar keep the paused
			// position. If the engine lookup throws, the exception is logged and the update is
			// applied anyway.
			if(PlayerState.PAUSED.equals(Globals.getInstance().getAudioEngine(fulfillment.getSessionKey()).getPlaybackEngine().getState())){
				return;
			}
		} catch (AudioEngineException e) {
			AndroidLog.d(TAG, "", e);
		}

		/* Debugging stuff */
		if (lastKnownPositionBookmark != null) {
			AndroidLog.v(TAG, "playbackProgressUpdate before update for " + documentId + " lastKnownPositionBookmark: (" + lastKnownPositionBookmark.getPart() + ", " + lastKnownPositionBookmark.getChapter() + ", " + lastKnownPositionBookmark.getPosition() + ")");
		}

		/* Update our own internal bookmark */
		lastKnownPositionBookmark = new AudioBookmark(partID, chapterID, position);

		/* More debugging stuff */
		AndroidLog.v(TAG, "playbackProgressUpdate after update for " + documentId + ": (" + partID + ", " + chapterID + ", " + position + ")");

		/*
		 * We want to make sure we don't access a fragment that is not assigned
		 * to an activity
		 */
		if (FragmentHelper.isActivityTooBusyToGetFragment(getActivity())) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/* Get start and end times for the seek bar and text views */
				String time = UIUtil.getTimeString(position);
				// Remaining time is the duration minus the position. For example, 300000 - 120000
				// = 180000 ms.
				String timeRemaining = UIUtil.getTimeString((assetDuration - position));

				/* Update the UI */
				trackSB.setMax(assetDuration);
				trackSB.setProgress(position);
				trackTimeTV.setText(time);
				trackTimeRemainingTV.setText(timeRemaining);
			}
		});
	}

	@Override
	public void playbackStarted(String contentId, Integer part, Integer chapter) {
		AndroidLog.d(TAG, "playbackStarted: " + contentId);

		/* Ignore fulfillment called that are not for this fulfillment */
		if (!checkContentId(contentId)) {
			return;
		}

		/*
		 * We want to make sure we don't access a fragment that is not assigned
		 * to an activity
		 */
		if (FragmentHelper.isActivityTooBusyToGetFragment(getActivity())) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/* Enable the track seek and change the play/pause button */
				playPauseIB.setImageResource(com.quaranix.book.R.drawable.ic_action_pause);
				trackSB.setEnabled(true);
			}
		});
	}

	@Override
	public void playbackPreparing(String contentId, int partId, int chapterId) {
		AndroidLog.v(com.quaranix.android.cloudlibrary.ui.audio.ListenToBookFragment.TAG, "Playback preparing for (" + contentId + ", " + partId + ", " + chapterId + ")");
	}

	@Override
	public void lastListeningPositionChanged() {
		// This reloads the position from the sync helper. It may become null, and the play button
		// then starts at the first item.
		lastKnownPositionBookmark = AudioSyncHelper.getCurrentPositionAsAudioBookmark(documentId);
		if (lastKnownPositionBookmark != null) {
			AndroidLog.d(TAG, "Updated " + documentId + " lastListeningPositionBookmark(" + lastKnownPositionBookmark.getPart() + ", " + lastKnownPositionBookmark.getChapter() + ", " + lastKnownPositionBookmark.getPosition() + ")");
		}
	}
}
