/*
 * Checks that CustomToast.makeText shows the given text in the textViewInfo view of its own layout
 * and keeps the requested duration.
 */
package com.valvato.wzhouhui.logic.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;
import android.widget.Toast;


import com.valvato.wzhouhui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomToastTest {
    @Test
    public void showsTheTextInTheToastLayout() {
        Application app = RuntimeEnvironment.getApplication();
        Toast toast = CustomToast.makeText(app, "Saved", Toast.LENGTH_LONG);
        // The text is looked up in the toast's own view, so makeText must attach a custom view
        // that contains R.id.textViewInfo.
        TextView text = toast.getView().findViewById(R.id.textViewInfo);
        assertEquals("Saved", text.getText().toString());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
    }
}
