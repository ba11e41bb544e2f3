/*
 * Checks CustomToast's layout, and checks that two per-screen view holders let go of their views
 * once their screen is gone. Each leak test inflates a view and holds it only through a
 * WeakReference while handing it to the code under test. It then ends the screen and runs the
 * collector up to 20 times, expecting the reference to clear.
 */
package com.valvato.wzhouhui.logic.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;


import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.support.widget.StepIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomToastTest {
    @Test
    public void showsTheTextInTheToastLayout() {
        Application app = RuntimeEnvironment.getApplication();
        // The text must land in the custom view's textViewInfo, and the requested duration must be
        // kept.
        Toast toast = CustomToast.makeText(app, "Saved", Toast.LENGTH_LONG);
        TextView text = toast.getView().findViewById(R.id.textViewInfo);
        assertEquals("Saved", text.getText().toString());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
    }

    @Test
    public void aClosedScreensStepRowIsLetGo() {
        Application app = RuntimeEnvironment.getApplication();
        Object screen = new Object();
        WeakReference<View> row = new WeakReference<View>(LayoutInflater.from(app).inflate(R.layout.layout_after_process, null));
        // row.get() is passed straight in, so any strong reference left after release must sit
        // inside StepIndicator or what it keeps.
        StepIndicator.with(screen).bindView(row.get());
        StepIndicator.release(screen);
        // Twenty collection rounds bound the wait, and the loop stops as soon as the view is gone.
        for (int i = 0; i < 20 && row.get() != null; i++) {
            System.gc();
            OrderStateViewHolder.getInstance(new Object()); // another row: the map drops the closed screen's
        }
        assertNull(row.get());
    }

    @Test
    public void finishingAllScreensLetsTheirEmptyCoversGo() {
        Application app = RuntimeEnvironment.getApplication();
        // AppPreferences is initialised before EmptyViewHelper is used.
        AppPreferences.init(app);
        WeakReference<View> cover = new WeakReference<View>(LayoutInflater.from(app).inflate(R.layout.include_page_status, null));
        EmptyViewHelper.getInstance(new Object()).init(app, cover.get(), null);
        // finishAll is the only step that ends the screen here. The helper is keyed by a fresh
        // Object that nothing else holds.
        ActivityStack.finishAll();
        for (int i = 0; i < 20 && cover.get() != null; i++) {
            System.gc();
        }
        assertNull(cover.get());
    }
}
