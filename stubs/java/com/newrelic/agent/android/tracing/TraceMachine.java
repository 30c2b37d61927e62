// Stand-in for the New Relic agent's method tracer: entering and leaving a method records nothing.
package com.newrelic.agent.android.tracing;

import java.util.ArrayList;

public class TraceMachine {
    public static void enterMethod(Trace trace, String name, ArrayList<String> attributes) {
    }

    public static void exitMethod() {
    }
}
