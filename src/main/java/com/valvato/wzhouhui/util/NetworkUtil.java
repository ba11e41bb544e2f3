package com.valvato.wzhouhui.util;

import android.graphics.Bitmap;

import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.BitmapUtils;

/**
 * The older screens' name for the network check of {@link AppUtils}, and their picture loading.
 */
public class NetworkUtil extends AppUtils {

    /** The picture at the path, at most 800 pixels a side. */
    public static Bitmap loadBitmap(String path) {
        return BitmapUtils.decodeBitmap(path, 800);
    }
}
