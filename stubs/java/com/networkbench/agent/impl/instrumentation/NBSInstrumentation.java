/*
 * Stand-in for the networkbench monitoring agent (not served by any registry): a plain monitoring
 * agent that records nothing. Its wrappers hand on to the framework call they wrap.
 */
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public class NBSInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
