/*
 * Shows a text view as a strip across the top of the screen by adding it straight to the window
 * manager, and removes it after a delay. attach must be called first, because it fetches the
 * window manager and fills the layout params. Without attach, show only sets the text and
 * schedules a hide. The showing flag records whether the view is currently added. Repeated show
 * calls therefore update the text and restart the timer instead of adding the view twice, and
 * dismiss removes it at most once.
 */
package com.valvato.wzhouhui.support.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 悬浮消息条：在屏幕顶部浮出一行提示，过一段时间自动消失（客服页面在后台收到新消息时用）
 */
public class FloatingMessageView extends TextView {

    private WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    /**
     * The handler is bound to the main looper, so the hide runs on the UI thread whichever thread
     * called show.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean showing;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public FloatingMessageView(Context context) {
        super(context);
        // Converts 12dp to pixels; for example, at density 3 this gives 36px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // An alpha of 0xEE makes the dark grey background mostly opaque behind the white text.
        setBackgroundColor(0xEE333333);
        setTextColor(0xFFFFFFFF);
    }

    /** Prepares the window the message floats in: full width, at the top, not taking focus. */
    public void attach(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // From API 26 on, app overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        // With these flags the strip neither takes key focus nor blocks touches outside itself, so
        // the app underneath stays usable.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.TOP;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void setAnimationStyle(int style) {
        params.windowAnimations = style;
    }

    /** Shows the message for the given milliseconds; a message already up is replaced. */
    public void show(String message, int durationMillis) {
        setText(message);
        // Cancelling the pending hide gives the new text its full duration.
        handler.removeCallbacks(hideTask);
        // The view is added only once. Without attach, windowManager is null and nothing appears.
        if (!showing && windowManager != null) {
            windowManager.addView(this, params);
            showing = true;
        }
        handler.postDelayed(hideTask, durationMillis);
    }

    public void dismiss() {
        handler.removeCallbacks(hideTask);
        // The window manager rejects removing a view that is not attached, so removal happens only
        // while showing.
        if (showing) {
            windowManager.removeView(this);
            showing = false;
        }
    }
}
