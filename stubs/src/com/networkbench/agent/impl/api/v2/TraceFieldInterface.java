/* Stand-in for the APM trace engine, which no registry serves: hands each call on to the platform, records nothing. */
package com.networkbench.agent.impl.api.v2;

public interface TraceFieldInterface {
}
