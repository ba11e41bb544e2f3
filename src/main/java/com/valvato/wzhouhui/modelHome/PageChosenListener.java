/*
 * Callback contract for being told which page position was chosen.
 */
package com.valvato.wzhouhui.modelHome;

/**
 * 页面选中监听
 */
public interface PageChosenListener {
    public void onPageChosen(int position);
}
