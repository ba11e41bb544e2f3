/* Stand-in for the APM agent (com.albetor.sdk), which no registry serves: a running diagnosis, which can be cancelled between its checks. */
package com.albetor.sdk.core.diagnose;

public class DiagnoseTask {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }
}
