package com.quaranix.android.cloudlibrary.ui.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanerel.audioengine.exceptions.AudioEngineException;
import com.quanerel.audioengine.mobile.PlaybackEngine;
import com.quaranix.android.cloudlibrary.ui.audio.bookmark.AudioSyncHelper;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.quaranix.android.cloudlibrary.util.UIUtil;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.shared.AudioBookFulfillment;
import com.utility.android.base.datacontract.shared.AudioBookFulfillmentItem;
import com.utility.android.base.datacontract.shared.AudioBookmark;
import com.utility.android.base.logging.AndroidLog;
import com.zalneto.android.kindle.R;

/**
 * This adapter is used to fill a list of tracks that make up an audio book.  The tracks have icons that show their current
 * download status and linger around even as the tracks themselves scroll out of view.
 */
public class AudioTracksAdapter extends BaseAdapter
{
	// The tag we want to use when displaying messages from this class in the Android LogCat window:
	private static final String TAG = "AudioTracksAdapter";

	// The context we will need to work with the Android operating system:
	private Context context;
	
	// The audio book fulfillment for which we are displaying the tracks:
	private AudioBookFulfillment fulfillment;
	
	/*
	 * Here is the constructor where we start out getting the context and audio book fulfillment from our caller:
	 */
	public AudioTracksAdapter(Context context, AudioBookFulfillment fulfillment)
	{
		// We start by holding on to the provided context:
		this.context = context;
		
		// We also hold on to the provided audio book fulfillment:
		this.fulfillment = fulfillment;
	}
	
	/*
	 * This public method allows the caller to update the audio book fulfillment with new meta-data describing the book:
	 */
	public void update(AudioBookFulfillment fulfillment)
	{
		// We just switch in the new audio book fulfillment:
		this.fulfillment = fulfillment;
		
		// And we notify that we need to refresh everything fast:
		notifyDataSetChanged();
	}
	
	/*
	 * This is how many list items there are in this adapter.  This seems like a simple method, but then again,
	 * this class is called an adapter...
	 */
	@Override
	public int getCount()
	{
		// Throws NullPointerException if the adapter was built or updated with a null fulfillment,
		// and every other method here depends on it too.
		return this.fulfillment.getItems().size();
	}
	
	/*
	 * Let's suppose the view wants to know what data it should present for a particular itemized list position.
	 * This adapter says to return the audio book fulfillment item associated with that position.  Gee, neat...
	 */
	@Override
	public Object getItem(int position)
	{
		return this.fulfillment.getItems().get(position);
	}
	
	/*
	 * And if the view wants us to tell it what ID to associate with that position, we can also oblige.  Thanks for asking!
	 */
	@Override
	public long getItemId(int position)
	{
		AudioBookFulfillmentItem item = (AudioBookFulfillmentItem) getItem(position);
		// Two tracks with the same title get the same ID, and a null title throws. The ID follows
		// the title, not the position.
		return item.getTitle().hashCode();
	}
	
	/*
	 * Now we get to the main purpose of the adapter:  Telling the view what to show in each underlying position
	 * in the collection it is presenting.  Here is the full-blown getView() for you!
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// If we don't have a view yet to use for the position, then we need to generate one.  We do this thanks to
		// the layout inflater:
		if(convertView == null)
		{
			// Rows are recycled, so every icon below is set on every path. Otherwise a reused row
			// would keep the previous track's icons.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.audio_list_row, parent, false);
		}
		
		// We start our work of putting together the contents of the view by fetching the underlying item this
		// position represents:
		AudioBookFulfillmentItem item = (AudioBookFulfillmentItem) getItem(position);
		
		// We know that the view contains a text view for the track title, so we start by building that text:
		TextView titleTV = (TextView) convertView.findViewById(R.id.audioRowTitleTV);
		titleTV.setText(item.getTitle());
		
		// Next we know that we have a text view present on the item for the track duration, which turns into true text:
		TextView durationTV = (TextView) convertView.findViewById(R.id.audioRowDurationTV);
		durationTV.setText("(" + UIUtil.getTimeString(item.getDuration()) + ")");
		
		/*
		 * We also know that we have an icon at the right of the row that indicates the download status of the
		 * track.  Here we determine what icon to display.  Downloaded tracks show no icon, tracks being downloaded
		 * show the download indicator, and all other tracks show the download done icon.
		 */
		ImageView loadingIV = (ImageView) convertView.findViewById(R.id.audioRowLoadingIV);
		// Downloaded is checked first, so a track flagged as both downloaded and downloading shows
		// no icon.
		if(Prefs.isAudioDownloaded(this.fulfillment.getFulfillmentId(), item.getPart(), item.getChapter()))
		{
			loadingIV.setVisibility(View.INVISIBLE);
		}
		else if(Prefs.isAudioDownloading(this.fulfillment.getFulfillmentId(), item.getPart(), item.getChapter()))
		{
			loadingIV.setImageResource(android.R.drawable.stat_sys_download);
			loadingIV.setVisibility(View.VISIBLE);
		}
		else
		{
			loadingIV.setImageResource(android.R.drawable.stat_sys_download_done);
			loadingIV.setVisibility(View.VISIBLE);
		}
		
		/*
		 * There's also an icon over there that indicates whether the user has saved a playback position for
		 * a particular track, indicating they might want to pick up playback there again.  We either hide that
		 * icon or display it depending on the circumstances.
		 */
		ImageView playingIV = (ImageView) convertView.findViewById(R.id.audioRowPlayingIV);
		// Hidden first so the recycled row shows nothing if no branch below shows the icon or the
		// engine lookup throws.
		playingIV.setVisibility(View.INVISIBLE);
		try
		{
			// We access the audio playback engine just like everyone else...
			PlaybackEngine engine = Globals.getInstance().getAudioEngine(this.fulfillment.getSessionKey()).getPlaybackEngine();
			
			/*
			 * Here is the test to determine if we should instead show the speaker icon indicating that the
			 * playback position of the application is that track.  The audio must be playing, this fulfillment
			 * must be the current content of the playback engine, and the chapter and part must match up.
			 */
			if
			(
				Globals.getInstance().isAudioPlaying(this.fulfillment.getSessionKey(), this.fulfillment.getFulfillmentId())
				&&
				this.fulfillment != null
				&&
				this.fulfillment.getFulfillmentId() != null
				&&
				this.fulfillment.getFulfillmentId().equals(Globals.getInstance().getAudioEngine(this.fulfillment.getSessionKey()).getPlaybackEngine().getCurrentContent())
				&&
				engine.getCurrentChapter().intValue() == item.getChapter()
				&&
				engine.getCurrentPart().intValue() == item.getPart()
			)
			{
				// In which case we show the speaker icon:
				playingIV.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
				// The speaker icon takes precedence. The saved-position icon is only checked when
				// this track is not the one playing.
				playingIV.setVisibility(View.VISIBLE);
			}
			/*
			 * If we did not show the playback position indicator, then we instead want to put the save
			 * indicator there.
			 */
			else
			{
				// We start the save position test by fetching the associated document ID for this fulfillment ID:
				String documentId = Prefs.getAudioFulfillmentIdToDocId(this.fulfillment.getFulfillmentId());
				
				/*
				 * Then we fetch the current position of that document, which will be non-null if there is a
				 * saved position:
				 */
				AudioBookmark currentPosition = AudioSyncHelper.getCurrentPositionAsAudioBookmark(documentId);
				Integer part = null;
				Integer chapter = null;
				// With no saved position, part and chapter stay null, which fails the match below
				// and keeps the icon hidden.
				if(currentPosition != null)
				{
					// The presence of a saved position:
					part = currentPosition.getPart();
					chapter = currentPosition.getChapter();
				}
				
				/*
				 * If the current position is on the current track, then we show the save icon.
				 */
				if(part != null && part.equals(item.getPart()) && chapter != null && chapter.equals(item.getChapter()))
				{
					// currentPosition is non-null here, since part is only set when it is.
					AndroidLog.v(TAG, "Last saved position for " + documentId + ": (" + part + ", " + chapter + ", " + currentPosition.getPosition() + ")");
					playingIV.setImageResource(android.R.drawable.ic_menu_save);
					playingIV.setVisibility(View.VISIBLE);
				}
			}
		}
		// And if the test blew up for some reason, then we log that so we know about it:
		catch (AudioEngineException ae)
		{
			// Only the message is logged, and the icon stays hidden for this row.
			AndroidLog.v(TAG, ae.getMessage());
		}
		
		// The end...  After this, the view will show the item...
		return convertView;
	}
}
