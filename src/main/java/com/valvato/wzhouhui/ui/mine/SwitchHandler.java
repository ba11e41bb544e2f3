/*
 * Main-thread handler for a UISwitchButton that runs the Runnable frames carried in each message's
 * obj. A frame is dropped once the button has no window token, meaning it is no longer attached,
 * and messages without a Runnable are ignored.
 */
package com.valvato.wzhouhui.ui.mine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 滑动开关的动画帧：按时送来的每一帧（消息里的 Runnable）在主线程上执行
 */
class SwitchHandler extends Handler {

    private final UISwitchButton button;

    SwitchHandler(UISwitchButton button) {
        super(Looper.getMainLooper());
        this.button = button;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof Runnable && button.getWindowToken() != null) {
            ((Runnable) msg.obj).run();
        }
    }
}
