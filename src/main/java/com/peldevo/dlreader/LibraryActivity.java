/*
 * Fragment activity instrumented for the New Relic agent: its start and stop are reported to
 * ApplicationStateMonitor so the agent can follow the app's state.
 */
package com.peldevo.dlreader;

import android.support.v4.app.FragmentActivity;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class LibraryActivity extends FragmentActivity implements TraceFieldInterface
{

    // Required by TraceFieldInterface; the trace is not kept.
    public void _nr_setTrace(Trace trace) {
    }

    @Override
    protected void
    onStart() {
        super.onStart();
        // Reported only after the framework's own onStart has run, and matched by activityStopped
        // in onStop.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void
    onStop() {
        super.onStop();
        // Same order as onStart: the framework's onStop runs first, then the monitor is told.
        ApplicationStateMonitor.getInstance().activityStopped();
    }

}
