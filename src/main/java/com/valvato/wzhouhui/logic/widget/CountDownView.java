/*
 * Shows a countdown to an absolute end time in milliseconds, measured against
 * System.currentTimeMillis(), as minutes:seconds, hours:minutes:seconds, or hours:minutes:seconds
 * with a tenths digit. Each update method cancels pending callbacks, renders the time left and
 * posts a runnable on a fresh Handler. That runnable calls the same method again after 1000 or 100
 * ms with the stored endTime and finishListener. One call therefore keeps ticking until time runs
 * out, the host Activity is finishing, or cancelUpdates is called. timeParts caches the rendered
 * parts so only changed fields are rewritten, and the context is cast to Activity.
 */
package com.valvato.wzhouhui.logic.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DisplayUtils;

public class CountDownView extends LinearLayout {

    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    private TextView secondDividerView;
    private TextView firstDividerView;
    private Context context;

    //Attrs
    private int textColor;
    private int dividerColor;
    private int backgroundColor;
    private int textSize;
    private int textPadding;
    private int dividerPadding;

    private Drawable iconDrawable;
    private ImageView iconView;
    private int iconSize;
    private int iconPadding;

    private Handler handler;
    /**
     * Last rendered parts from split(":"): two entries in minute mode and three in the hour modes,
     * where the third can hold a tenths string such as "05.7".
     */
    private String[] timeParts;
    private OnCountdownFinishListener finishListener;
    /**
     * Absolute end time in milliseconds; the scheduled runnables re-enter an update method only
     * while it is above 0.
     */
    private long endTime = 0;
    /**
     * Next tenths digit to show, counting 9 down to 0 and wrapping; it moves once per tenths
     * update, not with the clock.
     */
    private int tenthsCounter = 9;

    /**
     * Tell a scheduled runnable which update method to call again: first for hours, minutes and
     * seconds, second for minutes and seconds.
     */
    private final int viewModeFirst = 1;
    private final int viewModeSecond = 2;

    public interface OnCountdownFinishListener {
        public void onFinish2();
    }

    /**
     * No attributes are read here, so text size, colours and paddings keep their zero defaults and
     * no icon is shown.
     */
    public CountDownView(Context context) {
        super(context);
        initViews(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Values are read by index. Text and divider colours default to opaque red, the background
        // to 0 and the text size to 12. Text and divider paddings are converted from dp, icon
        // padding stays a raw pixel value, and icon size is converted later in initIcon.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.countdown);

        textColor = ta.getColor(3, 0xFFFF0000);
        dividerColor = ta.getColor(4, 0xFFFF0000);
        backgroundColor = ta.getColor(5, 0);

        textSize = ta.getInt(0, 12);
        textPadding = DisplayUtils.dipToPx(context, ta.getInt(9, 0));
        dividerPadding = DisplayUtils.dipToPx(context, ta.getInt(2, 0));

        iconSize = ta.getInt(7, 12);
        iconPadding = ta.getInt(8, 0);

        iconDrawable = ta.getDrawable(6);

        ta.recycle();
        initViews(context);
    }

    private void initViews(Context context) {

        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_countdown, this);
        hourView = (TextView) findViewById(R.id.view_countdown_hour);
        minuteView = (TextView) findViewById(R.id.view_countdown_minute);
        secondView = (TextView) findViewById(R.id.view_countdown_second);
        firstDividerView = (TextView) findViewById(R.id.view_countdown_divder0);
        secondDividerView = (TextView) findViewById(R.id.view_countdown_divder1);
        // The shared row starts with support.widget's minute divider between minute and second: this one stands there instead.
        secondDividerView.setVisibility(VISIBLE);
        findViewById(R.id.view_countdown_divder_minute).setVisibility(GONE);

        // TextView.setTextSize takes this number as scaled pixels.
        hourView.setTextSize(textSize);
        minuteView.setTextSize(textSize);
        secondView.setTextSize(textSize);

        firstDividerView.setTextSize(textSize);
        secondDividerView.setTextSize(textSize);

        hourView.setTextColor(textColor);
        minuteView.setTextColor(textColor);
        secondView.setTextColor(textColor);

        hourView.setBackgroundColor(backgroundColor);
        minuteView.setBackgroundColor(backgroundColor);
        secondView.setBackgroundColor(backgroundColor);

        hourView.setPadding(textPadding, 0, textPadding, 0);
        minuteView.setPadding(textPadding, 0, textPadding, 0);
        secondView.setPadding(textPadding, 0, textPadding, 0);

        firstDividerView.setTextColor(dividerColor);
        secondDividerView.setTextColor(dividerColor);

        firstDividerView.setPadding(dividerPadding, 0, dividerPadding, 0);
        secondDividerView.setPadding(dividerPadding, 0, dividerPadding, 0);


        // The icon is shown only when the drawable attribute was given.
        if (iconDrawable != null) {
            initIcon();
        }
    }

    private void initIcon() {
        iconView = (ImageView) findViewById(R.id.view_countdown_icon);
        iconView.setVisibility(VISIBLE);
        // Only a BitmapDrawable works here; its bitmap is scaled to a square of iconSize dp in
        // pixels, and the padding goes on the icon's right, between icon and digits.
        Bitmap bm = ((BitmapDrawable) iconDrawable).getBitmap();


        int px = DisplayUtils.dipToPx(context, iconSize);
        Bitmap reBm = Bitmap.createScaledBitmap(bm, px, px, true);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), reBm);

        iconView.setImageDrawable(drawable);
        iconView.setPadding(0, 0, iconPadding, 0);
    }


    public void updateMinuteSecond(long millis, OnCountdownFinishListener listener) {

        // Stored even when null, so a pending tick that runs after a null listener is passed does
        // not repost.
        finishListener = listener;

        // The countdown goes on only with a context, an Activity that is not finishing and a
        // listener; if any is missing, pending ticks are removed and nothing is redrawn.
        if (this.context != null && !((Activity) this.context).isFinishing() && listener != null) {

            hourView.setVisibility(GONE);
            firstDividerView.setVisibility(GONE);
            minuteView.setVisibility(VISIBLE);
            secondView.setVisibility(VISIBLE);

            endTime = millis;
            long remainTime = endTime - System.currentTimeMillis();

            // Less than one millisecond left counts as finished: the listener is called and no
            // further tick is posted, so the loop ends here.
            if (remainTime < 1) {
                listener.onFinish2();
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);

            } else {

                // Removing old callbacks first leaves at most one pending tick even when callers
                // restart the countdown. new Handler() binds to the calling thread's Looper, so
                // this must run on a thread that has one, such as the main thread.
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
                handler = new Handler();
                // With 65,000 ms left this gives "01:05"; whole hours are dropped, so 3,725,000 ms
                // shows "02:05".
                String countDownTxt = formatMinuteSecond(remainTime);
                String[] tempTimeParts = countDownTxt.split(":");

                // The first call fills the cache and both fields; later calls re-set only the
                // parts that differ from the cache.
                if (timeParts == null) {
                    timeParts = tempTimeParts;
                    minuteView.setText(timeParts[0]);
                    secondView.setText(timeParts[1]);
                } else {
                    if (!timeParts[0].equals(tempTimeParts[0])) {
                        timeParts[0] = tempTimeParts[0];
                        minuteView.setText(timeParts[0]);
                    }
                    if (!timeParts[1].equals(tempTimeParts[1])) {
                        timeParts[1] = tempTimeParts[1];
                        secondView.setText(timeParts[1]);
                    }
                }

                scheduleUpdate(viewModeSecond);
            }

        } else if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }


    /**
     * Same flow as updateMinuteSecond, but it shows the hour field and the first divider and ticks
     * in first mode.
     */
    public void updateHourMinuteSecond(long millis, OnCountdownFinishListener listener) {

        finishListener = listener;

        if (this.context != null && !((Activity) this.context).isFinishing() && listener != null) {

            hourView.setVisibility(VISIBLE);
            firstDividerView.setVisibility(VISIBLE);
            minuteView.setVisibility(VISIBLE);
            secondView.setVisibility(VISIBLE);

            endTime = millis;
            long remainTime = endTime - System.currentTimeMillis();

            if (remainTime < 1) {
                listener.onFinish2();
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);

            } else {

                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
                handler = new Handler();
                String countDownTxt = formatHourMinuteSecond(remainTime);
                String[] tempTimeParts = countDownTxt.split(":");

                hourView.setText(tempTimeParts[0]);
                minuteView.setText(tempTimeParts[1]);
                secondView.setText(tempTimeParts[2]);

                // A two-part cache left by minute mode is replaced whole, since it has no index 2.
                if (timeParts == null || timeParts.length < 3) {
                    timeParts = tempTimeParts;
                    hourView.setText(timeParts[0]);
                    minuteView.setText(timeParts[1]);
                    secondView.setText(timeParts[2]);
                } else {

                    if (!timeParts[0].equals(tempTimeParts[0])) {
                        timeParts[0] = tempTimeParts[0];
                        hourView.setText(timeParts[0]);
                    }
                    if (!timeParts[1].equals(tempTimeParts[1])) {
                        timeParts[1] = tempTimeParts[1];
                        minuteView.setText(timeParts[1]);
                    }
                    if (!timeParts[2].equals(tempTimeParts[2])) {
                        timeParts[2] = tempTimeParts[2];
                        secondView.setText(timeParts[2]);
                    }
                }

                scheduleUpdate(viewModeFirst);
            }

        } else if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * 小时，分钟，秒，0.1 秒，四组小时类型
     *
     * @param millis
     */
    public void updateWithTenths(long millis, OnCountdownFinishListener listener) {

        finishListener = listener;

        // Same preconditions and finish handling as the other update methods, but the tick is
        // posted every 100 ms.
        if (this.context != null && !((Activity) this.context).isFinishing() && listener != null) {

            hourView.setVisibility(VISIBLE);
            firstDividerView.setVisibility(VISIBLE);
            minuteView.setVisibility(VISIBLE);
            secondView.setVisibility(VISIBLE);

            endTime = millis;
            long remainTime = endTime - System.currentTimeMillis();

            if (remainTime < 1) {
                listener.onFinish2();
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);

            } else {

                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
                handler = new Handler();
                String countDownTxt = formatHourMinuteSecond(remainTime);
                String[] tempTimeParts = countDownTxt.split(":");

                hourView.setText(tempTimeParts[0]);
                minuteView.setText(tempTimeParts[1]);

                // The digit follows the call count, wrapping from -1 back to 9, so it need not
                // match the real fraction of the second; successive ticks show "00:01:05.9", then
                // "00:01:05.8".
                if (tenthsCounter < 0)
                    tenthsCounter = 9;
                String tenthsTxt = tempTimeParts[2] + "." + (tenthsCounter--);

                // On the first call the seconds field shows plain seconds with no tenths digit.
                // From the next call on, the third cache slot holds the tenths string and is
                // rewritten every time.
                if (timeParts == null || timeParts.length < 3) {
                    timeParts = tempTimeParts;
                    hourView.setText(timeParts[0]);
                    minuteView.setText(timeParts[1]);
                    secondView.setText(timeParts[2]);

                } else {

                    if (!timeParts[0].equals(tempTimeParts[0])) {
                        timeParts[0] = tempTimeParts[0];
                        hourView.setText(timeParts[0]);
                    }
                    if (!timeParts[1].equals(tempTimeParts[1])) {
                        timeParts[1] = tempTimeParts[1];
                        minuteView.setText(timeParts[1]);
                    }
                    timeParts[2] = tenthsTxt;
                    secondView.setText(timeParts[2]);
                }

                scheduleTenthsUpdate(viewModeFirst);
            }

        } else if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }


    /**
     * The runnable reads endTime and finishListener when it runs, so it uses the values from the
     * latest update call; an endTime of 0 or less, or a null listener, ends the loop.
     */
    private void scheduleUpdate(final int viewMode) {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (endTime > 0 && finishListener != null) {

                    if (viewMode == viewModeFirst) {
                        updateHourMinuteSecond(endTime, finishListener);

                    } else if (viewMode == viewModeSecond) {
                        updateMinuteSecond(endTime, finishListener);

                    }
                }
            }
        }, 1000);
    }

    /**
     * Its one caller passes first mode, which re-enters updateWithTenths after 100 ms.
     */
    private void scheduleTenthsUpdate(final int viewMode) {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (endTime > 0 && finishListener != null) {
                    if (viewMode == viewModeFirst) {
                        updateWithTenths(endTime, finishListener);
                    }
                }
            }
        }, 100);
    }

    /**
     * Removes every pending tick and message from the current handler; a later update call starts
     * the loop again.
     */
    public void cancelUpdates() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }


    /**
     * Minutes come from the remainder within the hour and seconds from the remainder within the
     * minute, each truncated and padded to two digits; 1,999 ms gives "00:01".
     */
    public String formatMinuteSecond(long millis) {
        long min = (millis % (1000 * 3600)) / (1000 * 60);
        long sec = ((millis % (1000 * 3600)) % (1000 * 60)) / 1000;

        String minStr = String.valueOf(min);
        if (minStr.length() < 2) {
            minStr = "0" + minStr;
        }

        String secStr = String.valueOf(sec);
        if (secStr.length() < 2) {
            secStr = "0" + secStr;
        }

        return minStr + ":" + secStr;
    }


    /**
     * Hours are not wrapped, so 3,725,000 ms gives "01:02:05" and 360,000,000 ms gives
     * "100:00:00"; padding only adds a zero to single digits.
     */
    public String formatHourMinuteSecond(long millis) {
        long hour = millis / (1000 * 3600);
        long min = (millis % (1000 * 3600)) / (1000 * 60);
        long sec = ((millis % (1000 * 3600)) % (1000 * 60)) / 1000;

        String hourStr = String.valueOf(hour);
        if (hourStr.length() < 2) {
            hourStr = "0" + hourStr;
        }

        String minStr = String.valueOf(min);
        if (minStr.length() < 2) {
            minStr = "0" + minStr;
        }

        String secStr = String.valueOf(sec);
        if (secStr.length() < 2) {
            secStr = "0" + secStr;
        }

        return hourStr + ":" + minStr + ":" + secStr;
    }
}
