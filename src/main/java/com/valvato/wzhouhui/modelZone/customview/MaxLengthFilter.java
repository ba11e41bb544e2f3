/*
 * Caps the length of an editable field and shows a centered toast whenever an edit is cut short.
 * filter works out how many incoming characters still fit, then drops, keeps or trims the
 * insertion.
 */
package com.valvato.wzhouhui.modelZone.customview;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

public class MaxLengthFilter implements InputFilter {

    private int maxLength;
    private Toast toast;

    public MaxLengthFilter(int max, Context context) {
        // The stored cap is one below the constructor value, so 100 allows 99 characters.
        maxLength = max - 1;
        toast = Toast.makeText(context, "评论内容不能超过100个字符", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 235);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int destLen = dest.length();

        // This is the room left once the replaced range is removed. Example: with a cap of 99 and
        // 98 characters present, pasting 5 with nothing selected gives keep 1, so the toast shows
        // and only one character is kept.
        int keep = maxLength - (destLen - (dend - dstart));

        if (keep < end - start) {
            toast.show();
        }

        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            // Returning null tells the framework to accept the source unchanged.
            return null;
        } else {
            return source.subSequence(start, start + keep);
        }
    }
}
