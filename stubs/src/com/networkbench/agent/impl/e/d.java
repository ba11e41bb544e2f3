/* Stand-in for the APM trace engine (com.networkbench), which no registry serves: hands out its log (a()). */
package com.networkbench.agent.impl.e;

public class d {
    private static final c LOG = new c();

    public static c a() {
        return LOG;
    }
}
