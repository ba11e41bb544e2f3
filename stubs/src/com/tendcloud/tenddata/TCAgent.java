/* Stand-in for the TalkingData analytics SDK (TCAgent), which no registry serves: keeps page times and events in memory, sends nothing. */
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCAgent {
    private static final Map<String, Long> pageStarts = new HashMap<>();
    private static final List<String> events = new ArrayList<>();

    public static synchronized void onPageStart(Context context, String pageName) {
        pageStarts.put(pageName, System.currentTimeMillis());
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        Long start = pageStarts.remove(pageName);
        if (start != null) {
            events.add("page " + pageName + " " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    public static synchronized void onEvent(Context context, String eventId, String label) {
        events.add(eventId + " " + label);
    }

    public static synchronized void onEvent(Context context, String eventId, String label, Map parameters) {
        events.add(eventId + " " + label + " " + parameters);
    }
}
