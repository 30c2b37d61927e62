/*
 * Turns the user's library card string into a barcode bitmap of the given width and height, then
 * puts the bitmap into the owning fragment's image view or, when no bitmap comes back, shows an
 * error dialog. The superclass receives the card text and target size, and the result reaches
 * onPostExecute.
 */
package com.quaranix.android.cloudlibrary.ui.usersettings;

import android.graphics.Bitmap;
import android.view.View;

import com.quaranix.android.cloudlibrary.network.CreateBarcodeBitmapAsyncTask;
import com.quaranix.android.cloudlibrary.ui.views.MMMAlertDialog;
import com.zalneto.android.kindle.R;

class BarcodeBitmapTask extends CreateBarcodeBitmapAsyncTask
{
	/**
	 * Gives access to the fragment whose image view, progress bar and activity the result handler
	 * touches.
	 */
	final BarcodeLayoutListener listener;
	
	BarcodeBitmapTask(BarcodeLayoutListener layoutListener, String libraryCard, int width, int height)
	{
		super(libraryCard, width, height);
		listener = layoutListener;
	}
	
	/**
	 * Shows the generated barcode, or an error dialog if it could not be created
	 */
	@Override
	protected void onPostExecute(Bitmap result)
	{
		if(result != null)
		{
			listener.fragment.barcodeImageView.setImageBitmap(result);
		}
		else
		{
			String titleString = listener.fragment.getActivity().getResources().getString(R.string.usersettings_virtual_library_card_barcode_error_title);
			String messageString = listener.fragment.getActivity().getResources().getString(R.string.usersettings_virtual_library_card_barcode_error_message);
			
			MMMAlertDialog.displayErrorMessage(listener.fragment.getActivity(), titleString, messageString);
		}
		
		// Runs after both branches, so the progress bar is hidden whether or not a bitmap came
		// back.
		listener.fragment.progressBar.setVisibility(View.INVISIBLE);
	}
}
