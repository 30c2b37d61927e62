// Stand-in for the New Relic agent's trace record; it carries nothing.
package com.newrelic.agent.android.tracing;

public class Trace {
}
