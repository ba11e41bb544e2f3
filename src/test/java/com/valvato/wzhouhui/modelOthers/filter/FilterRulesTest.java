/*
 * Builds a bare activity whose content is one LinearLayout holding both the filter-result strip
 * and the filter-chooser layouts. A FilterResultView and a FilterChooserController are wired over
 * it, and the controller gets one group "分类" with options "1" and "3". Options are tapped on the
 * chooser's ListView by position, and the confirm and reset buttons are clicked by id. Every list
 * the strip reports through onItemsChanged is appended to told, so the last entry always reflects
 * the latest confirm or removal.
 */
package com.valvato.wzhouhui.modelOthers.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelOthers.bean.FilterChooserBean;
import com.valvato.wzhouhui.modelOthers.bean.FilterChooserBeanChild;
import com.valvato.wzhouhui.modelOthers.bean.FilterChooserBeanParent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The goods filter panel and its strip of chosen options (brand zone): choosing, "all", single choice, confirm, removal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterRulesTest {
    /**
     * Reports are kept in order; the assertions read only the last one.
     */
    private final ArrayList<ArrayList<FilterChooserBeanChild>> told = new ArrayList<>();
    /**
     * anchor is replaced by each panel call, so tapOption and every findViewById act on the most
     * recently built panel.
     */
    private LinearLayout anchor;

    private FilterChooserController panel(boolean singleChoice) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        anchor = new LinearLayout(activity);
        // Both layouts inflate into the same parent, so one findViewById on anchor reaches the
        // strip's views and the chooser's views alike.
        LayoutInflater.from(activity).inflate(R.layout.include_filter_result, anchor);
        LayoutInflater.from(activity).inflate(R.layout.include_filter_chooser, anchor);
        activity.setContentView(anchor);
        FilterResultView strip = new FilterResultView(activity, anchor, new FilterResultView.ResultListener() {
            @Override
            public void onItemsChanged(ArrayList<FilterChooserBeanChild> items) {
                told.add(items);
            }
        });
        // The controller gets the strip to push confirmed choices into; its second argument is
        // null in these tests.
        FilterChooserController controller = new FilterChooserController(strip, null);
        FilterChooserBeanParent group = new FilterChooserBeanParent();
        group.setName("分类");
        // Each child's parentCode repeats the group's code "cat_id", tying the options to this
        // group.
        group.setCode("cat_id");
        group.setSingleChooser(singleChoice);
        ArrayList<FilterChooserBeanChild> children = new ArrayList<>();
        // Options "1" and "3" end up at adapter positions 1 and 2, because position 0 is taken by
        // the "all" entry.
        for (String code : new String[]{"1", "3"}) {
            FilterChooserBeanChild child = new FilterChooserBeanChild();
            child.setParentCode("cat_id");
            child.setCode(code);
            child.setName("cat" + code);
            children.add(child);
        }
        group.setChildren(children);
        ArrayList<FilterChooserBeanParent> groups = new ArrayList<>();
        groups.add(group);
        FilterChooserBean bean = new FilterChooserBean();
        bean.setChoosers(groups);
        controller.setData(bean);
        return controller;
    }

    private void tapOption(int position) {
        ListView options = (ListView) anchor.findViewById(R.id.listview);
        // performItemClick with a null view still calls the list's item click listener with the
        // position and id. That is all the chooser receives from a tap here.
        options.performItemClick(null, position, position);
    }


    @Test
    public void choicesConfirmIntoTheStripWithoutAllAndSingleChoiceKeepsOne() {
        FilterChooserController controller = panel(true);
        // show2 must report true before the options list is read, since the assertions below
        // depend on the panel's adapter being filled.
        assertTrue(controller.show2());
        ListView options = (ListView) anchor.findViewById(R.id.listview);
        // "all" comes first and is checked while nothing else is
        FilterChooserBeanChild all = (FilterChooserBeanChild) options.getAdapter().getItem(0);
        assertEquals("ALL_KIND_$", all.getCode());
        assertTrue(all.isChecked());
        // In single choice, tapping "1" and then "3" leaves only "3" checked and also clears
        // "all".
        tapOption(1);
        tapOption(2);
        assertFalse(((FilterChooserBeanChild) options.getAdapter().getItem(1)).isChecked());
        assertFalse(all.isChecked());
        // Confirming closes the panel and reports the checked options without "all": a one-element
        // list holding code "3".
        anchor.findViewById(R.id.tv_sure).performClick();
        assertFalse(controller.isShowing());
        ArrayList<FilterChooserBeanChild> chosen = told.get(told.size() - 1);
        assertEquals(1, chosen.size());
        assertEquals("3", chosen.get(0).getCode());
        // The strip turns visible once it holds at least one option.
        assertEquals(View.VISIBLE, anchor.findViewById(R.id.layout_filter_result).getVisibility());

        // tapping the option's tag in the strip removes it and tells the listener
        LinearLayout tags = (LinearLayout) anchor.findViewById(R.id.layout_container);
        // Each chosen option is a child view of layout_container. Clicking it removes the option,
        // reports an empty list and hides the strip again.
        tags.getChildAt(0).performClick();
        assertEquals(0, told.get(told.size() - 1).size());
        assertEquals(View.GONE, anchor.findViewById(R.id.layout_filter_result).getVisibility());
    }

    @Test
    public void multipleChoiceKeepsAllAndResetBringsBackAll() {
        FilterChooserController controller = panel(false);
        controller.show2();
        // In multiple choice both taps stay checked together, unlike the single-choice case above.
        tapOption(1);
        tapOption(2);
        ListView options = (ListView) anchor.findViewById(R.id.listview);
        assertTrue(((FilterChooserBeanChild) options.getAdapter().getItem(1)).isChecked());
        assertTrue(((FilterChooserBeanChild) options.getAdapter().getItem(2)).isChecked());
        // Reset unchecks every option and checks "all" again. Confirming afterwards reports an
        // empty list, because "all" is never reported as a choice.
        anchor.findViewById(R.id.tv_reset).performClick();
        assertTrue(((FilterChooserBeanChild) options.getAdapter().getItem(0)).isChecked());
        assertFalse(((FilterChooserBeanChild) options.getAdapter().getItem(1)).isChecked());
        anchor.findViewById(R.id.tv_sure).performClick();
        assertEquals(0, told.get(told.size() - 1).size());
    }
}
