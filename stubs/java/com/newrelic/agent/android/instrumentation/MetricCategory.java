// Stand-in for the New Relic agent's metric categories.
package com.newrelic.agent.android.instrumentation;

public enum MetricCategory {
    NETWORK
}
