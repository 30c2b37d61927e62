/*
 * A base fragment that holds a display name set by its owner. It reports its start and stop to the
 * imported ApplicationStateMonitor as an activity start and stop.
 */
package com.quaranix.android.cloudlibrary.ui.categories.fragment;

import android.support.v4.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class DisplayNameF extends Fragment implements TraceFieldInterface {

	private String displayName;
	
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Each onStart reports one start and each onStop one stop, so the monitor sees matched
		// pairs.
		ApplicationStateMonitor.getInstance().activityStarted();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}
}
