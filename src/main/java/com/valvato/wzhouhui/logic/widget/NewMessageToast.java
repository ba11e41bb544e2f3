/*
 * Shows a tappable banner near the top of the screen through an inner Toast, driving that toast's
 * internal window object by reflection instead of the normal show/duration path. init must be
 * called before show. It inflates the banner, finds the toast's hidden handler object and its show
 * and hide methods, and rewrites the window params so the banner is non-focusable but can receive
 * touches. show sets the text and schedules hide after the given delay. Releasing a touch on the
 * banner opens the service web page and hides it.
 */
package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.model.mine.activity.ServiceWebViewActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NewMessageToast extends Toast implements View.OnTouchListener {
    private boolean dismissable = true;
    /**
     * -1 keeps the default animation. It is read only in hookToastWindow, so setAnimation must be
     * called before init to take effect.
     */
    private int animationRes = -1;
    /**
     * Makes a second show while visible a no-op, so it neither changes the text nor extends the
     * timeout.
     */
    private boolean showing = false;
    /**
     * A Handler created this way posts to the looper of the thread that constructs the toast.
     */
    private Handler handler = new Handler();
    private Toast tipToast;
    private TextView tipText;
    private Context context;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private Method showMethod;
    private Method hideMethod;
    private Object tn;
    private LayoutParams windowParams;

    public NewMessageToast(Context context) {
        super(context);
    }

    public void init(Context context) {
        this.context = context;
        tipToast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_after_new_msgs, null);
        tipText = (TextView) layout.findViewById(R.id.tv_after_new_msg);
        tipToast.setView(layout);
        hookToastWindow();
        layout.setOnTouchListener(this);
    }


    public void hookToastWindow() {
        // Depends on the private fields mTN, mParams and mNextView. If a lookup fails, the error
        // is logged and the later fields stay null, so show and hide then fail inside their own
        // catch blocks.
        try {
            Field field = tipToast.getClass().getDeclaredField("mTN");
            field.setAccessible(true);
            tn = field.get(tipToast);
            showMethod = tn.getClass().getMethod("show");
            hideMethod = tn.getClass().getMethod("hide");
            Field tnParamsField = tn.getClass().getDeclaredField("mParams");
            tnParamsField.setAccessible(true);
            windowParams = (LayoutParams) tnParamsField.get(tn);
            // Replaces the default toast flags, which drops the not-touchable flag so the banner
            // gets touches while touches outside still reach the app.
            windowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
            if (animationRes != -1) windowParams.windowAnimations = animationRes;
            Field tnNextViewField = tn.getClass().getDeclaredField("mNextView");
            tnNextViewField.setAccessible(true);
            // The next view is set by hand because show is invoked directly on the inner object,
            // bypassing Toast.show, which would normally set it.
            tnNextViewField.set(tn, tipToast.getView());
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        // Anchored at the top, stretched across the screen width, and offset 50dp down.
        tipToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, CommonUtils.dipToPx(context, 50.0F));
    }

    public void show(String text, int duration) {
        if (!showing) {
            try {
                tipText.setText(text);
                showMethod.invoke(tn);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Set even when the invoke failed, so the scheduled hide still runs.
            showing = true;
            // postDelayed takes milliseconds, so duration is in ms, not a Toast LENGTH constant.
            handler.postDelayed(hideRunnable, duration);
        }
    }

    public void hide() {
        if (showing) {
            try {
                hideMethod.invoke(tn);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            showing = false;
        }
    }

    public void setAnimation(int animationRes) {
        this.animationRes = animationRes;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is consumed, but only ACTION_UP acts, so one tap opens the page once.
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        try {
            Intent intent = new Intent(context, ServiceWebViewActivity.class);
            // NEW_TASK is needed because the stored context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            hide();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }
}
