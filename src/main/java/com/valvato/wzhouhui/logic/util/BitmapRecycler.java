/*
 * Recycles a bitmap only if it is present and not yet recycled, so a second call does nothing.
 */
package com.valvato.wzhouhui.logic.util;

import android.graphics.Bitmap;

/**
 * Frees a bitmap's pixels once it is no longer drawn.
 */
public class BitmapRecycler {

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
