package com.quaranix.android.cloudlibrary.ui.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaranix.android.cloudlibrary.util.ImageHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalneto.android.kindle.R;

/**
 * This fragment displays the cover of the album for which we are playing an audio book.  This is the first fragment to come up as
 * the audio view card loads.
 */
public class CoverArtFragment extends BaseAudioFragment {

	/*
	 * This is our constructor for the fragment, which starts by using its superclass:
	 */
	public CoverArtFragment(String documentId) {
		// A null ID is taken from the parent activity in onCreateView(), which builds the cover
		// URL before onResume() would fill it.
		super(documentId);
	}

	/*
	 * The major processing in this fragment happens when it is conjured into view, at which point we need to set
	 * up the image view to load the cover art in a big way:
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/*
		 * We start by asking the passed in inflater to expose the view for the fragment contents to us.  We have
		 * stored the contents of that view in audio_player_art.xml.
		 */
		View v = inflater.inflate(R.layout.audio_player_art, container, false);

		/*
		 * At this point the universal image loader library is our only consideration.  We set up the options to
		 * cache the image both on disk and in memory, and we tell it to go ahead and show a loading icon
		 * while it is in the process of working with the image.
		 */
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).showImageOnLoading(R.drawable.loading).build();

		/*
		 * The image view is the last thing on the agenda, which is identified as a large cover art image:
		 */
		ImageView img = (ImageView) v.findViewById(R.id.audioPlayerCoverArtIV);
		if (documentId == null) {
			documentId = getParentActivity().getDocumentId();
		}

		/*
		 * We have the image loader go off to the cloud and grab the larger image that we need for this
		 * view.  While loading, the loading image will be displayed:
		 */
		ImageLoader.getInstance().displayImage(ImageHelper.getDocumentLargerImageURL(documentId), img, displayOptions);

		// The view is now complete, so we return it:
		return v;
	}

	/**
	 * The cover depends only on the document ID, not on the fetched fulfillment or document, so
	 * there is nothing to refresh. The base class still stores both values and sets the activity
	 * title before calling this.
	 */
	@Override
	public void doAfterFetch() {
		// This fragment does no additional processing when a new fetch is done
	}
}
