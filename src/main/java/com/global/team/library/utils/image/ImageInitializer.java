/*
 * Initializes Fresco for the whole app; it has to run before the first drawee view is created.
 */
package com.global.team.library.utils.image;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Starts the image pipeline that CustomDraweeView loads through.
 */
public class ImageInitializer {
    public static void init(Application application) {
        Fresco.initialize(application);
    }
}
