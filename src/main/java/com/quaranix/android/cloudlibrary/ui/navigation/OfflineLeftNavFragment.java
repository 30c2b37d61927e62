package com.quaranix.android.cloudlibrary.ui.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaranix.android.cloudlibrary.recievers.NetworkChangeReceiver;
import com.zalneto.android.kindle.R;

/**
 * Left navigation shown in offline mode: it says the app is offline and offers to go online again.
 */
public class OfflineLeftNavFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.offlineleftnav, container, false);
		v.findViewById(R.id.offlineleftnav_onlineButton).setOnClickListener(new OfflineRestoreClickListener(this));
		// Offline, the receiver listens for the network to come back.
		NetworkChangeReceiver.toggleEnabled();
		return v;
	}
}
