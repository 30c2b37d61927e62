package com.quaranix.android.cloudlibrary.ui.usersettings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalneto.android.kindle.R;

/**
 * Shows the user's library card number as a barcode that the library's scanners can read. The
 * barcode is drawn once the image has its size (BarcodeLayoutListener).
 */
public class UserSettingsVirtualLibraryCardFragment extends Fragment
{
	ImageView barcodeImageView;
	ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.user_settings_virtual_library_card, container, false);
		barcodeImageView = (ImageView) v.findViewById(R.id.user_settings_barcode_image);
		progressBar = (ProgressBar) v.findViewById(R.id.user_settings_progress_bar);
		barcodeImageView.addOnLayoutChangeListener(new BarcodeLayoutListener(this));
		getActivity().setTitle(R.string.usersettings_virtual_library_card_title);
		return v;
	}
}
