/*
 * Stand-in for the networkbench monitoring agent (not served by any registry): a plain monitoring
 * agent that records nothing. Its wrappers hand on to the framework call they wrap.
 */
package com.networkbench.agent.impl.background;

public class NBSApplicationStateMonitor {
    private static final NBSApplicationStateMonitor INSTANCE = new NBSApplicationStateMonitor();

    public static NBSApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public void activityStarted(String name) {
    }

    public void activityStopped(String name) {
    }
}
