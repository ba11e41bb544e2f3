package com.global.team.library.utils.common;

import java.util.regex.Pattern;

/**
 * Tells Chinese characters (the CJK unified ideographs) from others.
 */
public class ChineseUtils {
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]+");

    public static boolean isChinese(String text) {
        return text != null && CHINESE.matcher(text).matches();
    }
}
