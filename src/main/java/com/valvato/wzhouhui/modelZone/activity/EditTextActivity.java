/*
 * Lets the user edit one string on a screen built in code rather than from a layout, and returns
 * it to the caller. startForResult packs the text and an optional length cap into the Intent,
 * onCreate reads both back, and the done button returns the trimmed text and closes.
 */
package com.valvato.wzhouhui.modelZone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Edits one short text (a label's words) and hands it back under "text" with RESULT_OK.
 */
public class EditTextActivity extends Activity {
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_MAX_LENGTH = "maxLength";

    /**
     * Pass a maxLength of 0 or less for no cap; the answer reaches the caller's onActivityResult
     * under the same requestCode.
     */
    public static void startForResult(Activity activity, String text, int maxLength, int requestCode) {
        Intent intent = new Intent(activity, EditTextActivity.class);
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_MAX_LENGTH, maxLength);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText edit = new EditText(this);
        edit.setText(getIntent().getStringExtra(EXTRA_TEXT));
        // The default of 0 means an Intent without this extra gets no length filter at all.
        int maxLength = getIntent().getIntExtra(EXTRA_MAX_LENGTH, 0);
        if (maxLength > 0) {
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // trim() drops leading and trailing spaces, so "  hi " comes back as "hi", and
                // text made only of spaces comes back empty.
                data.putExtra(EXTRA_TEXT, edit.getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(edit);
        layout.addView(done);
        setContentView(layout);
    }
}
