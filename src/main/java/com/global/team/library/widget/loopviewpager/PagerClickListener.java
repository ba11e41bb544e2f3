/*
 * The position is a data index, so the looped copy of a page reports the same one.
 */
package com.global.team.library.widget.loopviewpager;

/**
 * Told which page of CustomLoopViewPager was clicked: its index in the data and its item.
 */
public interface PagerClickListener {
    void onPagerClick(int position, LoopPagerItem item);
}
