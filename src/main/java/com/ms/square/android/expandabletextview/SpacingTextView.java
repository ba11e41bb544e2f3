package com.ms.square.android.expandabletextview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SpacingTextView extends TextView {

    private float letterSpacing = 0;
    private CharSequence text;

    public SpacingTextView(Context context) {
        super(context);
    }

    public SpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpacingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // getText returns this value, so callers never see the inserted spaces or the lowercase
        // form.
        this.text = text;
        applyCharSpacing(text);
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    private void applyCharSpacing(CharSequence str) {
        ArrayList<Integer> intList = new ArrayList<>();
        if (this != null && str != null) {

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < str.length(); i++) {
                String s = str.charAt(i) + "";
                builder.append(s.toLowerCase());

                if (Pattern.compile("[\u4e00-\u9fa5]").matcher(s).find()) {
                    if (i + 1 < str.length()) {
                        // The index of each inserted space is kept for the span pass. Two such
                        // characters followed by "A" become char, space at 1, char, space at 3,
                        // "a", so spans cover indexes 1 and 3.
                        builder.append(" ");
                        intList.add(builder.length() - 1);
                        continue;
                    }
                }
            }
            SpannableString spannableString = new SpannableString(builder.toString());
            for (int position : intList) {
                // The scale is (1 + letterSpacing) / 10, so 0 draws the space at 0.1 of its width
                // and 2 at 0.3.
                spannableString.setSpan(new ScaleXSpan((1 + letterSpacing) / 10), position, position + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            super.setText(spannableString, BufferType.SPANNABLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
