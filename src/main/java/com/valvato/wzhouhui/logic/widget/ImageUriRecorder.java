/*
 * Collects image addresses from across the app in first-seen order, without duplicates and
 * ignoring null.
 */
package com.valvato.wzhouhui.logic.widget;

import android.net.Uri;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The image addresses the drawee views have shown in this run, so their cached images can be evicted.
 */
public class ImageUriRecorder {

    private static final Set<Uri> uris = new LinkedHashSet<Uri>();

    public static synchronized void record(Uri uri) {
        if (uri != null) {
            uris.add(uri);
        }
    }

    public static synchronized Set<Uri> getRecorded() {
        // Returns a copy, so callers can walk through it while other threads keep recording.
        return new LinkedHashSet<Uri>(uris);
    }
}
