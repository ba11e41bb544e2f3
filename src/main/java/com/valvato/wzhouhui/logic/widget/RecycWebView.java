/*
 * Hands touches back to the scrolling parent once the page's own content reaches its top or
 * bottom.
 */
package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the goods detail pages (description, questions). It sits inside a scrolling page, so it
 * asks its parents not to take the touch while it can still scroll its own content.
 */
public class RecycWebView extends WebView {

    public RecycWebView(Context context) {
        super(context);
    }

    public RecycWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (getParent() != null) {
            // clampedY is true when vertical scrolling hit an edge, and then the parent may
            // intercept again. Otherwise the parents, which pass the request upward, stay off
            // while the web view scrolls.
            getParent().requestDisallowInterceptTouchEvent(!clampedY);
        }
    }
}
