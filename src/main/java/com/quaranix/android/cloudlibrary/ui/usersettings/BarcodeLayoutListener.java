package com.quaranix.android.cloudlibrary.ui.usersettings;

import android.view.View;

import com.quaranix.android.cloudlibrary.util.Prefs;

/**
 * Starts a barcode build on every layout change that meets the conditions below, not just the
 * first one.
 */
class BarcodeLayoutListener implements View.OnLayoutChangeListener
{
	final UserSettingsVirtualLibraryCardFragment fragment;
		
	BarcodeLayoutListener(UserSettingsVirtualLibraryCardFragment frag)
	{
		fragment = frag;
	}

	/**
	 * @see android.view.View.OnLayoutChangeListener#onLayoutChange(android.view.View, int, int, int, int, int, int, int, int)
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, 
			int oldRight, int oldBottom)
	{
		int barcodeWidth = fragment.barcodeImageView.getWidth();
		int barcodeHeight = fragment.barcodeImageView.getHeight();
		
		// only build the barcode once the image view has a size
		String userLibraryCard = Prefs.getUserLibraryCard();
		// getUserLibraryCard must not return null here. An empty card number skips the build.
		if(!(userLibraryCard.isEmpty()) && (barcodeWidth > 0) && (barcodeHeight > 0))
		{
			new BarcodeBitmapTask(this, userLibraryCard, barcodeWidth, barcodeHeight).start();
		}
	}	
}
