/*
 * Lazily creates one shared instance, which turns text into pinyin through the library's
 * PinyinUtils and gives an empty string for null.
 */
package com.valvato.wzhouhui.logic.widget.sortablelist;

import com.global.team.library.utils.common.PinyinUtils;

/**
 * Gives the pinyin of a text (Chinese characters as toneless pinyin, other characters as they are),
 * for sorting and grouping lists by letter.
 */
public class PinyinHelper {
    private static PinyinHelper instance;

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    public String getPinyin(String text) {
        return text == null ? "" : PinyinUtils.toPinyin(text);
    }
}
