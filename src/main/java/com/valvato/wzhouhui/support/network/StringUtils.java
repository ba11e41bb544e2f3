/*
 * Two null-tolerant emptiness checks: isEmpty defers to Android's TextUtils, and isBlank trims
 * first.
 */
package com.valvato.wzhouhui.support.network;

import android.text.TextUtils;

/**
 * Text checks of the screens.
 */
public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /** True for null, "" or only white space. */
    public static boolean isBlank(CharSequence text) {
        // trim removes characters up to U+0020, so " \t\n" is blank but a no-break space is not.
        return text == null || text.toString().trim().length() == 0;
    }
}
