/* Stand-in for the APM agent (com.albetor.sdk), which no registry serves: what a diagnosis found so far: the device (step 1), the network interfaces (step 4, counted) and the active network (step 2, counted). */
package com.albetor.sdk.core.diagnose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiagnoseResult {
    public volatile int stage4Done;
    public volatile int stage4Total;
    public volatile int stage2Done;
    public volatile int stage2Total;

    final List<String> device = Collections.synchronizedList(new ArrayList<String>());
    final List<String> interfaces = Collections.synchronizedList(new ArrayList<String>());
    final List<String> network = Collections.synchronizedList(new ArrayList<String>());
}
