package com.quaranix.android.cloudlibrary.ui.audio;

/**
 * Implemented by the fragments of ListenToBookActivity that show the last listening position; the
 * activity calls it when a sync brought a newer position from the server.
 */
public interface LastListeningPositionChangedListener
{
	void lastListeningPositionChanged();
}
