// Stand-in for the New Relic agent's method trace annotation.
package com.newrelic.agent.android.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface Trace {
    MetricCategory category();
}
