/*
 * Exposes AppConfig.imageConfig under two more names, both read once when this class loads.
 */
package com.valvato.wzhouhui.logic.config;

import android.graphics.Bitmap;

/**
 * The pixel format pictures are decoded in (see {@link AppConfig#imageConfig}).
 */
public class ImageConfig {

    public static final Bitmap.Config bitmapConfig = AppConfig.imageConfig;
    public static final Bitmap.Config BITMAP_CONFIG = AppConfig.imageConfig;
}
