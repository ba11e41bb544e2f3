/*
 * Checks WheelView.doScroll with a five-item adapter on a 300×500 layout. Scrolling by a multiple
 * of the row height moves currentItem by that many rows, stops at the last index, and reports each
 * change once to every listener in changeListeners.
 */
package com.renvotec.view.wheelview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Scrolling the wheel moves its current item by whole rows and tells the listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

    @Test
    public void scrollingByRowsChangesTheItemAndStopsAtTheEnds() {
        // An activity from Robolectric gives the wheel a themed context with resources.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity);
        // Set directly on the field; with five items the valid indexes are 0 to 4.
        wheel.adapter = new WheelAdapter() {
            @Override public int getItemsCount() {
                return 5;
            }

            @Override public String getItem(int index) {
                return "item " + index;
            }

            @Override public int getMaximumLength() {
                return 0;
            }
        };
        // Each change is logged as "old>new", so both the order and the count of callbacks can be
        // asserted.
        final List<String> changes = new ArrayList<String>();
        wheel.changeListeners.add(new OnWheelChangedListener() {
            @Override public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });
        // The wheel is measured and laid out before the row height is read from it.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 300, 500);
        int row = wheel.getItemHeight();

        // A negative offset of two rows moves forward two items, from 0 to 2.
        wheel.doScroll(-2 * row);
        assertEquals(2, wheel.currentItem);
        // Ten more rows would reach index 12, but the wheel stops at 4. The listener is therefore
        // told only 2>4.
        wheel.doScroll(-10 * row);
        assertEquals(4, wheel.currentItem);
        assertEquals("[0>2, 2>4]", changes.toString());
    }
}
