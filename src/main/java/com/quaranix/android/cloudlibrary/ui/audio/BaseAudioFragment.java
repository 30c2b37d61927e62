package com.quaranix.android.cloudlibrary.ui.audio;

import android.support.v4.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.brilatec.android.mmm.ui.audio.ListenToBookActivity;
import com.utility.android.base.datacontract.shared.AudioBookFulfillment;
import com.utility.android.base.datacontract.shared.Document;

/**
 * The top-level pager in ListenToBookActivity shows an audio book card that can have more than one view, depending on
 * what the user wants to know.  In this case we are talking about the three possible views available to the user:  the
 * cover art, the audio tracks, and the general information fragments.
 * 
 * This abstract based class defines some fundamental capabilities that each of the fragments possesses.  The two in
 * particular we want to note here are how to access the parent activity for the fragment and how to respond to a
 * fetch of the information needed for the fragment to work.  You can check out all of that by reading on.
 */
@Instrumented
public abstract class BaseAudioFragment extends Fragment implements AfterFetchListener,TraceFieldInterface
{
	// The ID of the audio book on display in this audio card:
	protected String documentId;
	
	// The particular document we are looking at within the audio book fulfillment:
	protected Document document;
	
	// The underlying audio book fulfillment we're on display for this audio card:
	protected AudioBookFulfillment fulfillment;
	
	/*
	 * Here is the constructor.  The ID of the document being viewed is passed into the audio card already.
	 */
	public BaseAudioFragment(String documentId)
	{
		// We hold onto the document ID value for quick access here:
		this.documentId = documentId;
	}
	
	/*
	 * Here we respond to a fragment resume by making sure that we have all of the data we need to work with the audio
	 * book view.  If the parent activity already has the data, we use it right away.
	 */
	@Override
	public void onResume()
	{
		/*
		 * We start by calling the lower inheritance audio book chain on resume:
		 */
		super.onResume();
		
		// We get a link to the parent activity for the card, which we need in a number of places:
		ListenToBookActivity parent = getParentActivity();
		
		// If we were not given a document ID, we take it from the parent activity:
		if(documentId == null)
		{
			// A fragment built with a null ID takes the parent's ID here, before doAfterFetch()
			// can run below.
			documentId = parent.getDocumentId();
		}
		
		/*
		 * If we have both the audio book fulfillment and document available, then we know what to do.  If not,
		 * then we need to wait for the doAfterFetch() method to hit with that information.
		 */
		if(getParentActivity().getDocument() != null && getParentActivity().getFulfillment() != null)
		{
			// This runs on every resume when the parent already has both values, so subclasses'
			// doAfterFetch() must handle being called repeatedly. Otherwise nothing happens here,
			// and the data has to arrive through the AfterFetchListener callback.
			doAfterFetch(getParentActivity().getFulfillment(), getParentActivity().getDocument());
		}
	}

	/**
	 * Get a handle to the parent activity of this fragment.
	 *
	 * @return the parent activity
	 */
	protected ListenToBookActivity getParentActivity()
	{
		// Throws ClassCastException if this fragment is hosted by any other activity, and returns
		// null while detached.
		return (ListenToBookActivity) getActivity();
	}

	@Override
	public void doAfterFetch(AudioBookFulfillment fulfillment, Document document)
	{
		// We keep our own references to the document and audio fulfillment for the subsequent fragments to find them quickly:
		this.document = document;
		// Both are stored before the subclass hook runs, so doAfterFetch() can read this.document
		// and this.fulfillment.
		this.fulfillment = fulfillment;
		
		// If we have the data we need to fill out a title for the action bar, then we set up that title for display:
		if (document != null && document.getAttributes() != null && document.getAttributes().getBookTitle() != null)
		{
			// The title is left unchanged when any link in the chain is null.
			getActivity().setTitle(document.getAttributes().getBookTitle());
		}

		// We also give each fragment a chance to do whatever other work it needs to from the data that has arrived:
		doAfterFetch();
	}

	/**
	 * Define a method to call when we know we have both the audio book fulfillment and the document available.
	 */
	public abstract void doAfterFetch();

	@Override
	public void onStart()
	{
		super.onStart();
		// Reports the start to the application state monitor after the fragment's own start
		// handling. onStop() reports the matching stop.
		ApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}
}
