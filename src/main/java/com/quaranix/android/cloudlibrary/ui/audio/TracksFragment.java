package com.quaranix.android.cloudlibrary.ui.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quanerel.audioengine.DownloadListener;
import com.quanerel.audioengine.PlaybackListener;
import com.quanerel.audioengine.exceptions.AudioEngineException;
import com.quanerel.audioengine.mobile.AudioEngine;
import com.quanerel.audioengine.model.DownloadStatus;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.shared.AudioBookFulfillmentItem;
import com.utility.android.base.logging.AndroidLog;
import com.zalneto.android.kindle.R;

/**
 * The TracksFragment is where the listing of the tracks of an audio book is shown, along with their download
 * and playback status.
 */
public class TracksFragment extends BaseAudioFragment implements DownloadListener, PlaybackListener
{
	// The tag we want to use when displaying messages from this class in the Android LogCat window:
	private final static String TAG = "TracksFragment";
	
	// We provide a link to the tracks list view to all of the callback methods that come in from the audio engine:
	private ListView tracksLV;
	
	/*
	 * Here are three playback position tracking values we keep to avoid redundant view invalidations as the
	 * playback progress updates come in.
	 */
	private int lastPlaybackProgressPart;
	/**
	 * All three start at 0, so a first progress report of part 0, chapter 0, position 0 matches
	 * them and is skipped.
	 */
	private int lastPlaybackProgressChapter;
	private int lastPlaybackProgressPosition;
	
	/*
	 * The basic constructor for the fragment only needs to get the document ID down a few layers in inheritance to the base fragment.
	 */
	public TracksFragment(String documentId)
	{
		super(documentId);
	}
	
	/*
	 * Our second step in constructing the fragment is to display the tracks listing view.  You can do that by
	 * making this call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// We start with the customary view inflation adventure:
		View v = inflater.inflate(R.layout.audio_player_tracks, container, false);
		
		// We need to fetch the reference to the list view of tracks, which we store so we have access to it from anywhere in the class:
		this.tracksLV = (ListView) v.findViewById(R.id.audioPlayerTracksLV);
		
		/*
		 * We have a few listeners on the list view and tracks that we want to set up.  We do this in one place
		 * to keep our shop tidy.
		 */
		setupListeners();
		
		return v;
	}
	
	/**
	 * Undoes the registration made in doAfterFetch(). Because onResume() can call doAfterFetch()
	 * again, the listeners are added and removed once per resume and pause cycle.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		/*
		 * Since we no longer require notifications from the engine while we are paused, we need to turn
		 * them off:
		 */
		try
		{
			// You don't know that the reference is valid, do you?
			if(fulfillment != null && fulfillment.getSessionKey() != null)
			{
				/*
				 * We unhook ourselves from the download and playback listeners.
				 */
				Globals.getInstance().getAudioEngine(fulfillment.getSessionKey()).getDownloadEngine().unregister(this);
				Globals.getInstance().getAudioEngine(fulfillment.getSessionKey()).getPlaybackEngine().unregister(this);
			}
		}
		catch (AudioEngineException e)
		{
			// No matter what might have happened, we want to hear about it:
			AndroidLog.printStackTrace(TAG, e);
		}
	}

	/**
	 * Requires onCreateView() to have set tracksLV, and a non-null fulfillment with a session key;
	 * neither is checked here. Each call replaces any earlier adapter with a new one.
	 */
	@Override
	public void doAfterFetch()
	{
		/*
		 * Now that the fulfillment has arrived, we associate an adapter for its tracks with the list view.
		 */
		this.tracksLV.setAdapter(new AudioTracksAdapter(getActivity(), this.fulfillment));
		
		// We scroll the list back to the place the user was when they last left this list of items.  Here we do that
		// every time the corresponding fragment view comes up.
		this.tracksLV.setSelectionFromTop(getParentActivity().getTrackFirstVisibleItem(), getParentActivity().getTrackOffsetPixels());
		
		// And we register our interest in the events of the download and playback engines of the audio book:
		try
		{
			// Registered only after the adapter is attached, so engine callbacks redraw rows for
			// this fulfillment. If the first call throws, the playback registration is skipped as
			// well.
			Globals.getInstance().getAudioEngine(fulfillment.getSessionKey()).getDownloadEngine().register(this);
			Globals.getInstance().getAudioEngine(fulfillment.getSessionKey()).getPlaybackEngine().register(this);
		}
		catch (AudioEngineException e)
		{
			AndroidLog.printStackTrace(TAG, e);
		}
		
		/*
		 * Here we ask for the UI update to kick off right away so the list shows the current state of the tracks:
		 */
		invalidateViews(fulfillment.getFulfillmentId());
	}
		
	/**************************************************************
	 * The code below is straight-up UI relational, everyone says.
	 **************************************************************/
	
	/*
	 * This private method sets up all of the listeners we can conjure for the UI:
	 */
	private void setupListeners()
	{
		/*
		 * Every time the user clicks on an item in the tracks list, we will provide a response.
		 */
		this.tracksLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				/*
				 * It is possible for this listener to still get track list clicks while the underlying
				 * fulfillment is null, in which case we tell the user the audio is not ready yet.
				 */
				if(fulfillment == null)
				{
					Toast.makeText(getActivity(), R.string.audio_not_ready_to_be_played_yet, Toast.LENGTH_SHORT).show();
				}
				/*
				 * But if the fulfillment is still live, then we start the processing here:
				 */
				else
				{
					// First we fish out the particular underlying audio book fulfillment track identified by this position:
					AudioBookFulfillmentItem fulfillmentItem = fulfillment.getItems().get(position);
					
					/*
					 * We finally fetch some of the values out of that item and stash them into callback parameter
					 * type variables for the playback subcall.
					 */
					String contentId = fulfillment.getFulfillmentId();
					// position indexes the same items list the adapter was built from, so clicked
					// rows and tracks line up.
					int part = fulfillmentItem.getPart();
					int chapter = fulfillmentItem.getChapter();
					
					// And we record the click in the log:
					AndroidLog.i(TAG, "Clicked track item. Playing part " + part + ", chapter " + chapter);
					
					try
					{
						AudioEngine ae = Globals.getInstance().getAudioEngine(fulfillment.getSessionKey());
						// Comparing from the constant side treats a null status as not downloaded.
						// Playback always starts at position 0 of the track.
						DownloadStatus downloadStatus = ae.getDownloadEngine().getStatus(fulfillment.getFulfillmentId(), part, chapter);
						// We check to see if the track is downloaded by looking up its download status:
						if (!DownloadStatus.DOWNLOADED.equals(downloadStatus))
						{
							// And we issue a toast if it is not downloaded yet:
							Toast.makeText(getActivity(), R.string.audio_not_downloaded_yet, Toast.LENGTH_SHORT).show();
						}
						else
						{
							// And now that we have all of the data in hand, the play method of the audio
							// playback engine is ready to roll:
							ae.getPlaybackEngine().play(fulfillment.getAccountId(), fulfillment.getCheckoutId(), contentId, part, chapter, 0);
						}
					}
					/*
					 * If something goes wrong on the attempt to get the engine to start playing, then
					 * we want to know about it:
					 */
					catch (AudioEngineException e)
					{
						// Only this exact message text gets a toast; other engine failures are
						// only logged.
						if ("Content not found.".equals(e.getMessage()))
						{
							Toast.makeText(getActivity(), R.string.audio_not_downloaded_yet, Toast.LENGTH_SHORT).show();
						}

						AndroidLog.printStackTrace(TAG, e);
					}
				}
			}
		});
		
		/*
		 * Here we hook into the scroll event of the list view to help determine where the user last was in the track
		 * list so we can bring them back there when they return.
		 */
		this.tracksLV.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// This callback doesn't interest us at all.
			}
			
			// Every index, 0 included, is stored once the list has items, so returning to the top
			// is remembered as the top.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// We only remember the scroll position when the list has items:
				if(totalItemCount > 0)
				{
					getParentActivity().setTrackFirstVisibleItem(firstVisibleItem);
					View v = view.getChildAt(0);
					int offsetPixels;
					if (v == null)
					{
						// With no child there is no partial scroll to record.
						offsetPixels = 0;
					}
					else 
					{
						// The first visible child's top is 0 or negative when it is partly
						// scrolled off. A value of -40 means 40 pixels are hidden, and passing it
						// back to setSelectionFromTop() restores that exact offset.
						offsetPixels = v.getTop();
					}
					getParentActivity().setTrackOffsetPixels(offsetPixels);
				}
			}
		});
	}
	
	/**
	 * This method is called frequently to tell the tracks view to update even those components underneath its
	 * rows, mostly during download and playback.
	 * 
	 * 
	 * @param contentId	The content ID that needs to be updated - we verify that it is still the same one
	 * shown in the fragment and if not we ignore the invalidation request.
	 */
	private void invalidateViews(final String contentId)
	{
		// Does the callback say what we have here:
		if(contentId != null && fulfillment != null && contentId.equals(fulfillment.getFulfillmentId()))
		{
			// The operation needs to run on the UI thread:
			getActivity().runOnUiThread(new Runnable()
			{
				// Posted to the UI thread because views may only be changed there, whatever thread
				// the engine callback arrived on.
				@Override
				public void run()
				{
					AndroidLog.v(TAG, "Invalidating views");
					
					/*
					 * The list view may not be there anymore by the time this runs.
					 */
					if(tracksLV != null)
					{
						// Redraws the visible rows only. getView() rereads download and playback
						// state, so no adapter data needs to change.
						tracksLV.invalidateViews();
					}
				}
			});
		}
	}
	
	/************************************************
	 * All of the following code is pure duplication!
	 ************************************************/
	
	@Override
	public void downloadComplete(String contentId)
	{
		invalidateViews(contentId);
	}

	@Override
	public void downloadComplete(String contentId, Integer part, Integer chapter)
	{
		invalidateViews(contentId);

	}

	@Override
	public void downloadPaused(String contentId, Integer part, Integer chapter)
	{
		invalidateViews(contentId);
	}

	@Override
	public void downloadCancelled(String contentId, Integer part, Integer chapter)
	{
		invalidateViews(contentId);
	}

	@Override
	public void downloadFailed(String contentId, Integer part, Integer chapter, String erroMessage)
	{
		invalidateViews(contentId);
	}

	/**
	 * Progress reports do nothing, so the list only refreshes on the start, pause, cancel, failure
	 * and completion callbacks.
	 */
	@Override
	public void downloadProgress(String contentId, Integer part, Integer chapter, Integer percentValue, final Integer percentValue2)
	{
		// TODO: figure out a way to only update the progress for this item (there's also
		// a callback when each chapter on a book is finished with the download):
	}

	@Override
	public void downloadStarted(String contentId, Integer part, Integer chapter)
	{
		invalidateViews(contentId);
	}

	@Override
	public void deleteAllCompleted()
	{
		// Nothing to update here
	}

	@Override
	public void deleteCompleted(String contentId)
	{
		invalidateViews(contentId);
	}

	/**
	 * Per-track delete completion refreshes the list, as deleteCompleted(String) and
	 * per-track deleteFailed() do.
	 */
	@Override
	public void deleteCompleted(String contentId, Integer part, Integer chapter)
	{
		invalidateViews(contentId);
	}

	@Override
	public void deleteFailed(String contentId, String errorMessage)
	{
		// Nothing to update here
	}

	@Override
	public void deleteFailed(String contentId, Integer part, Integer chapter, String errorMessage)
	{
		invalidateViews(contentId);
	}

	/**
	 * A null part throws NullPointerException in the equals test below once the content ID
	 * matches.
	 */
	@Override
	public void playbackStarted(String contentId, Integer part, Integer chapter)
	{
		// It all starts if the content we are playing is still active:
		if (contentId != null && fulfillment != null && contentId.equals(fulfillment.getFulfillmentId()))
		{
			/*
			 * We just go ahead and set up a selected track index as we walk through the collection and find
			 * the index of the fulfillment track that is being played. 
			 */
			int selectedTrackIndex = 0;
			// selectedTrackIndex counts positions in the items list, which are the adapter's row
			// positions.
			for (AudioBookFulfillmentItem track : fulfillment.getItems())
			{
				/*
				 * And this last selected track index value supplies us with what to set up into the runnable
				 * to make the set selection call on the UI thread.  We want to make sure that the track
				 * playing at this point is what is displayed at the top of the list view.
				 */
				if (part.equals(track.getPart()) && chapter.equals(track.getChapter()))
				{
					final int selectedTrackIndex2 = selectedTrackIndex;
					
					// And now we carry through with the final stages of the UI update:
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							AndroidLog.i(TAG, "Setting selection from top: " + selectedTrackIndex2);
							// Offset 0 puts the playing track's row at the very top of the list.
							tracksLV.setSelectionFromTop(selectedTrackIndex2, 0);
						}
					});
					
					// Stops at the first matching track. If none matches, the list is left where
					// it is.
					return;
				}
				// We are also keeping track of how far we have skipped down the list:
				selectedTrackIndex++;
			}
		}
	}

	/**
	 * Reports repeating the last part, chapter and position are dropped, so a run of identical
	 * reports causes one redraw. The values are stored before invalidateViews() checks the content
	 * ID, so reports for other content update them too.
	 */
	@Override
	public void playbackProgressUpdate(String contentId, int part, int chapter, int totalDuration, int currentPosition, int bufferedPercent)
	{
		// We only react if the progress differs from the last one we received:
		if(part != this.lastPlaybackProgressPart || chapter != this.lastPlaybackProgressChapter || currentPosition != this.lastPlaybackProgressPosition)
		{
			// We remember this progress so that repeats of it are ignored:
			this.lastPlaybackProgressPart = part;
			this.lastPlaybackProgressChapter = chapter;
			this.lastPlaybackProgressPosition = currentPosition;
			
			// And we finally get some action on the UI behind the display:
			invalidateViews(contentId);
		}
	}

	@Override
	public void playbackPaused(String contentId)
	{
		invalidateViews(contentId);
	}

	@Override
	public void playbackFailed(String contentId, String errorMessage)
	{
		invalidateViews(contentId);
	}

	@Override
	public void playbackStopped(String contentId)
	{
		invalidateViews(contentId);
	}

	@Override
	public void playbackComplete(String contentId)
	{
		/*
		 * When the book finishes playing, we refresh the list so it no longer shows a track as playing.
		 */
		invalidateViews(contentId);
	}

	@Override
	public void seekComplete(String contentId)
	{
		invalidateViews(contentId);
	}
	
	/**
	 * Buffering start and end cause no redraw.
	 */
	@Override
	public void playbackBufferingStarted()
	{
	}

	@Override
	public void playbackBufferingEnded()
	{
	}

	@Override
	public void playbackPreparing(String contentId, int part, int chapter)
	{
		AndroidLog.v(TAG, "Playback preparing for (" + contentId + ", " + part + ", " + chapter + ")");
	}
}
