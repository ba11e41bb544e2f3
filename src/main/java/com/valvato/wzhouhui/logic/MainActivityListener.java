/*
 * Callers pass a tab index and a needAnime flag; the implementing screen decides what both mean.
 */
package com.valvato.wzhouhui.logic;

/**
 * A screen with the app's bottom tabs: it switches to the tab with the given index.
 */
public interface MainActivityListener {

    void selectTab(int index, boolean needAnime);
}
