/*
 * An EditText that shows its content in groups of four characters separated by spaces, while value
 * holds the content without the spaces. A TextWatcher rebuilds the spaced text after each edit and
 * moves the cursor to the end.
 */
package com.yj.www.frameworks.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框，每四个字符用空格分开显示
 */
public class Blank4EditText extends EditText {
    /**
     * Holds the text with spaces removed once the text is longer than 4 characters; shorter text
     * is stored as typed.
     */
    private String value;

    public Blank4EditText(Context context) {
        super(context);
        this.initTextWatcher();
    }

    public Blank4EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initTextWatcher();
    }

    /**
     * String.equals is false for any CharSequence that is not a String, so only an equal String
     * skips setText.
     */
    public void setValue(CharSequence text) {
        if (this.value == null || this.value.equals(text) == false) {
            this.setText(text);
        }
    }

    public String getValue() {
        return this.value;
    }

    private void initTextWatcher() {
        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 4) {
                    Blank4EditText.this.value = s.toString();
                } else {
                    String text = s.toString().replace(" ", "");
                    // setText below runs this watcher again; the spaced text then strips to the
                    // same value, so the second pass changes nothing and the recursion ends.
                    if (text.equals(Blank4EditText.this.value) == false) {
                        // Example: "123456789" gives two full groups, "1234 5678", and the
                        // remainder 9 is added as " 9".
                        int len = text.length() / 4;
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < len; i++) {
                            if (i != 0) {
                                sb.append(" ");
                            }

                            sb.append(text.substring(i * 4, (i + 1) * 4));
                        }

                        if (text.length() % 4 != 0) {
                            sb.append(" ");
                            sb.append(text.substring(len * 4));
                        }

                        Blank4EditText.this.value = text;
                        Blank4EditText.this.setText(sb);
                        // The cursor always goes to the end, even when the edit was made in the
                        // middle.
                        Blank4EditText.this.setSelection(Blank4EditText.this.getText().length());
                    }
                }
            }

        });
    }

}
