/*
 * Recolours the tab titles whenever the page changes, the tabs are rebuilt or a colour is set;
 * each pass gives the current item's tab colorSelected and every other tab colorUnselected.
 */
package com.global.team.library.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

/**
 * Tab strip over a ViewPager whose selected tab's title has its own colour.
 */
public class CustomPagerSlidingTabStrip extends PagerSlidingTabStrip {
    /**
     * Both colours are 0 until their setters run, and the tabs take that value in the meantime.
     */
    private int colorSelected;
    private int colorUnselected;
    private ViewPager viewPager;

    public CustomPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public CustomPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColorSelected(int color) {
        colorSelected = color;
        updateTabColors();
    }

    public void setColorUnselected(int color) {
        colorUnselected = color;
        updateTabColors();
    }

    @Override public void setViewPager(ViewPager pager) {
        // viewPager is assigned only after the parent call, so any recolouring during that call
        // returns early; the call below does the first colouring.
        super.setViewPager(pager);
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                updateTabColors();
            }
        });
        updateTabColors();
    }

    @Override public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        updateTabColors();
    }

    private void updateTabColors() {
        // Before setViewPager there is nothing to colour, so the colour setters may run in any
        // order.
        if (viewPager == null || getChildCount() == 0) {
            return;
        }
        // Takes the strip's first child as the row of tabs; only TextView tabs are recoloured. The
        // tab index is compared with the pager's item, so item 2 colours the third tab.
        ViewGroup tabs = (ViewGroup) getChildAt(0);
        int selected = viewPager.getCurrentItem();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == selected ? colorSelected : colorUnselected);
            }
        }
    }
}
