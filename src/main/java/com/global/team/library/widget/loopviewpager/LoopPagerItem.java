/*
 * Gives one image source per page; the adapter passes getImageUrl straight to
 * CustomDraweeView.setImage.
 */
package com.global.team.library.widget.loopviewpager;

/**
 * One page of CustomLoopViewPager: the image it shows.
 */
public interface LoopPagerItem {
    String getImageUrl();
}
