/* Stand-in for the APM agent (com.albetor.sdk), which no registry serves: hears each step of a diagnosis. */
package com.albetor.sdk.core.diagnose;

public interface DiagnoseListener {
    void onStep1(DiagnoseResult diag);

    void onStep2(DiagnoseResult diag);

    void onStep4(DiagnoseResult diag);

    void onAllDone(DiagnoseResult diag);
}
