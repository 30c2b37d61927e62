// Stand-in for the New Relic Android agent's TraceFieldInterface (the agent is not served): it
// only lets the app's instrumented classes compile; no trace is kept.
package com.newrelic.agent.android.api.v2;

import com.newrelic.agent.android.tracing.Trace;

public interface TraceFieldInterface {
    default void _nr_setTrace(Trace trace) {
    }
}
