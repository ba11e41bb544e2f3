/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves: the searches' shared way to the platform's Geocoder, one made for the running application (the searches are made without a context). */
package com.baidu.mapapi.search.core;

import android.content.Context;
import android.location.Geocoder;

import java.util.Locale;

public final class Geocoding {
    private static Context sharedFor;
    private static Geocoder shared;

    private Geocoding() {
    }

    /** The platform's Geocoder, one for the running application, or null when the platform has none. */
    public static synchronized Geocoder geocoder() {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application != null && application != sharedFor) {
                shared = new Geocoder(application, Locale.getDefault());
                sharedFor = application;
            }
            return application == null ? null : shared;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
