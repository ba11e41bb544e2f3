/* Stand-in for the APM trace engine (com.networkbench), which no registry serves: the ANR state (names as the app calls them): a(component, reason, time) sets the pending ANR, nulls and 0 clear it. */
package com.networkbench.agent.impl.a;

public class d {
    private static final d INSTANCE = new d();

    private String component;
    private String reason;
    private long time;

    public static d a() {
        return INSTANCE;
    }

    public synchronized void a(String component, String reason, long time) {
        this.component = component;
        this.reason = reason;
        this.time = time;
    }
}
