/*
 * Wraps another click listener and drops any click that comes too soon after the last accepted
 * one. Both the early return and the normal path close the tracing hook opened on entry.
 */
package com.valvato.wzhouhui.modelZone.customview;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 为了防止一次点击被识别为多次点击，两次点击的最小间隔由构造参数指定
 */
public class ThrottledClickListener implements View.OnClickListener {

    /**
     * This field is static, so every instance shares one window, and a click on one view can block
     * a click on another.
     */
    private static long lastClickTime = 0;

    private long minIntervalMillis = 0;

    private View.OnClickListener delegate;

    public ThrottledClickListener(View.OnClickListener delegate, long minIntervalMillis) {
        this.minIntervalMillis = minIntervalMillis;
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Example with 500 ms: a click accepted at 1000 causes a click at 1300 to be dropped,
        // while one at 1600 passes. If the clock reads earlier than lastClickTime, the first test
        // lets the click through.
        if (System.currentTimeMillis() > lastClickTime
                && System.currentTimeMillis() - lastClickTime <= minIntervalMillis) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        delegate.onClick(v);
        // Set only for accepted clicks, after the delegate returns, so dropped clicks do not
        // extend the window.
        lastClickTime = System.currentTimeMillis();
        NBSEventTraceEngine.onClickEventExit();
    }
}
