/*
 * Builds the filter panel by inflating the result bar and the price chooser into one LinearLayout.
 * It wraps that layout in FilterChooserView with a listener that records every reported choice,
 * closes it through an OnCloseListener that counts calls, and drives FilterChooser through a full
 * selection. Two groups of two items are fed in, "brand" with single choice and "origin" with
 * multiple choice, so one run covers both choice rules, the price fields, the confirm button and
 * the clearing calls.
 */
package com.valvato.wzhouhui.model.category.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.category.bean.FilterGroup;
import com.valvato.wzhouhui.model.category.bean.FilterItem;
import com.valvato.wzhouhui.model.category.bean.FilterResultBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The filter panel with a price range (coupon goods list): single and multiple choice, price, clearing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterChooserTest {

    @Test
    public void confirmHandsOverTheChoiceAndThePriceAndClearingKeepsTheListenerQuiet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both layouts go into the same anchor, so every id looked up below is found under it and
        // FilterChooserView works on that one tree.
        LinearLayout anchor = new LinearLayout(activity);
        LayoutInflater.from(activity).inflate(R.layout.include_filter_result, anchor);
        LayoutInflater.from(activity).inflate(R.layout.include_filter_chooser_price, anchor);
        activity.setContentView(anchor);
        final ArrayList<ArrayList<FilterItem>> told = new ArrayList<>();
        final int[] closed = {0};
        FilterChooser chooser = new FilterChooser(new FilterChooserView(activity, anchor, new FilterChooserView.OnFilterChangedListener() {
            @Override
            public void onFilterChanged(ArrayList<FilterItem> items) {
                told.add(items);
            }
        }), new FilterChooser.OnCloseListener() {
            @Override
            public void onClose() {
                closed[0]++;
            }
        });
        // nothing to choose yet
        assertFalse(chooser.show());

        // Item names join the group code and item code, so "brand" plus "b" gives "brandb", the
        // name checked after confirming.
        ArrayList<FilterGroup> groups = new ArrayList<>();
        for (String code : new String[]{"brand", "origin"}) {
            FilterGroup group = new FilterGroup();
            group.setCode(code);
            group.setName(code);
            // Only "origin" allows several items; "brand" keeps at most one.
            group.setMultiSelect("origin".equals(code));
            ArrayList<FilterItem> items = new ArrayList<>();
            for (String item : new String[]{"a", "b"}) {
                FilterItem one = new FilterItem();
                one.setGroupCode(code);
                one.setCode(item);
                one.setName(code + item);
                items.add(one);
            }
            group.setItems(items);
            groups.add(group);
        }
        FilterResultBean data = new FilterResultBean();
        data.setGroups(groups);
        chooser.setData(data);

        assertTrue(chooser.show());
        ListView groupList = (ListView) anchor.findViewById(R.id.typeview);
        ListView options = (ListView) anchor.findViewById(R.id.listview);
        // performItemClick with a null view still runs the list's item-click listener, which is
        // all the chooser reacts to.
        options.performItemClick(null, 0, 0);
        options.performItemClick(null, 1, 1);      // single choice: b replaces a
        // Choosing the second group switches the options list to origin's items, so the next two
        // clicks select origin a and b.
        groupList.performItemClick(null, 1, 1);
        options.performItemClick(null, 0, 0);
        options.performItemClick(null, 1, 1);      // multiple choice: both stay
        ((EditText) anchor.findViewById(R.id.et_min_price)).setText("50");
        ((EditText) anchor.findViewById(R.id.et_max_price)).setText("200");
        // Confirming must close the panel once, report the chosen items and read the two price
        // fields.
        anchor.findViewById(R.id.tv_sure).performClick();

        assertFalse(chooser.isShowing());
        assertEquals(1, closed[0]);
        ArrayList<FilterItem> chosen = told.get(told.size() - 1);
        // Three items are reported: brand b, which replaced a, plus origin a and b, with the brand
        // choice first.
        assertEquals(3, chosen.size());
        assertEquals("brandb", chosen.get(0).getName());
        assertEquals(50, chooser.getMinPrice());
        assertEquals(200, chooser.getMaxPrice());
        // The result bar shows one view per chosen item, three here.
        assertEquals(3, ((LinearLayout) anchor.findViewById(R.id.layout_container)).getChildCount());

        // Clearing does not call the listener, so told still holds one report; the maximum price
        // is back to 0 and the result bar is empty.
        chooser.clearSelection();
        chooser.clearPrice();
        assertEquals(1, told.size());
        assertEquals(0, chooser.getMaxPrice());
        assertEquals(0, ((LinearLayout) anchor.findViewById(R.id.layout_container)).getChildCount());
    }
}
