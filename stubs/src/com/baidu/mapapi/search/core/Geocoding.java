/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves: the searches' shared way to the platform's Geocoder, made for the running application (the searches are made without a context). */
package com.baidu.mapapi.search.core;

import android.content.Context;
import android.location.Geocoder;

import java.util.Locale;

public final class Geocoding {
    private Geocoding() {
    }

    /** The platform's Geocoder, or null when the platform has none. */
    public static Geocoder geocoder() {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return application == null ? null : new Geocoder(application, Locale.getDefault());
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
