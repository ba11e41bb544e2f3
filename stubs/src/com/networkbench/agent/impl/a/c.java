/* Stand-in for the APM trace engine (com.networkbench), which no registry serves: one ANR record that the ANR observer fills (names as it calls them): a the time, c() the log buffer, a(String) the long message, f the short message, d the component, e the reason, a(int)/b(int) the CPU use before and after, b(String) the traces. */
package com.networkbench.agent.impl.a;

public class c {
    private static final int LOG_CAPACITY = 32 * 1024;

    public long a;
    private final StringBuffer log = new StringBuffer(LOG_CAPACITY);
    private String longMessage;
    private String shortMessage;
    private String component;
    private String reason;
    private int cpuBefore;
    private int cpuAfter;
    private String traces;

    /** A new, empty record. */
    public static c a() {
        return new c();
    }

    public void a(long time) {
        a = time;
    }

    public StringBuffer c() {
        return log;
    }

    public void a(String longMessage) {
        this.longMessage = longMessage;
    }

    public void f(String shortMessage) {
        this.shortMessage = shortMessage;
    }

    public void d(String component) {
        this.component = component;
    }

    public void e(String reason) {
        this.reason = reason;
    }

    public void a(int cpuBefore) {
        this.cpuBefore = cpuBefore;
    }

    public void b(int cpuAfter) {
        this.cpuAfter = cpuAfter;
    }

    public void b(String traces) {
        this.traces = traces;
    }
}
