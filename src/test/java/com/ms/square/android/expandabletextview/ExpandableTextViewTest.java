/*
 * Builds an ExpandableTextView by hand, with a text child and a toggle button under the ids the
 * view looks up, and calls onFinishInflate as inflation would. A 40-line text collapses with the
 * toggle shown. A toggle click is stored in the shared state array under its row position, and a
 * short text in another row hides the toggle.
 */
package com.ms.square.android.expandabletextview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageButton;

import com.global.team.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A long text shows collapsed with a toggle; each list row keeps its own state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpandableTextViewTest {

    @Test
    public void longTextCollapsesAndTheRowStateIsKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExpandableTextView view = new ExpandableTextView(activity, null);
        SpacingTextView textView = new SpacingTextView(activity);
        textView.setId(R.id.expandable_text);
        ImageButton toggle = new ImageButton(activity);
        toggle.setId(R.id.expand_collapse);
        view.addView(textView);
        view.addView(toggle);
        view.onFinishInflate();

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            text.append("line ").append(i).append('\n');
        }
        SparseBooleanArray states = new SparseBooleanArray();
        // The states array and position 3 tie this text to the state stored for row 3.
        view.setText(text, states, 3);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.VISIBLE, toggle.getVisibility());
        // Collapsed, the text is capped at 8 lines.
        assertEquals(8, textView.getMaxLines());

        toggle.performClick();
        // The default of true means this passes only if the click stored false for row 3.
        assertFalse(states.get(3, true));

        view.setText("short", states, 4);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // The short text fits, so no toggle is needed.
        assertEquals(View.GONE, toggle.getVisibility());
    }
}
