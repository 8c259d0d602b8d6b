/*
 * Stand-in for the networkbench monitoring agent (not served by any registry): a plain monitoring
 * agent that records nothing. Its wrappers hand on to the framework call they wrap.
 */
package com.networkbench.agent.impl.api.v2;

public interface TraceFieldInterface {
}
