/*
 * Shows the time left until an end timestamp in day, hour, minute and second cells inflated from
 * view_countdown, each followed by a unit label. Every start method computes the remaining
 * milliseconds and splits a formatted string on ':'. It then rewrites only the cells whose text
 * differs from lastParts, and asks the handler to call the same method again after 1000 ms, or 100
 * ms for the tenths variants. A handler exists only after a start call with create_handler true,
 * so the first call must pass true; the repeated calls pass false and reuse it. The loop ends when
 * the time left drops below 1 ms, the listener is null, the Activity is finishing, or
 * stopCountdown clears the pending callbacks.
 */
package com.valvato.wzhouhui.support.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.team.library.utils.common.BitmapRecycler;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.BitmapUtils;

public class CountDownView extends LinearLayout {
    private Context context;
    private ImageView iconView;// 图标
    private TextView dayText;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;

    private TextView dayDivider;
    private TextView hourDivider;
    private TextView minuteDivider;
    private TextView secondDivider;
    private int textSize;// 时间数字尺寸
    private int textColor;// 时间数字颜色
    private int dividerColor;// 分割线颜色(既时间的单位)
    private int backgroundColor;// 背景色
    private int iconSize;// 图标尺寸
    private int iconPadding; // 图标内边距
    private int textPadding; // 时间数字Padding
    private int dividerPadding; // 分割线Padding
    private int dividerType;// 分割线显示方式
    private Drawable icon;// 图标

    /**
     * Text last shown per cell. It is shared by all modes, so its length tells whether the current
     * mode matches the previous one.
     */
    private String[] lastParts;
    /**
     * Posts the refresh ticks; it is replaced only when a start method gets create_handler true.
     */
    private Handler handler;
    /**
     * Target timestamp in ms, reused by each scheduled tick; ticks act only while it is positive.
     */
    private long endTime = 0;
    private CountDownListener listener;
    /**
     * Tenth-of-a-second digit, counted down from 9 to 0 once per tenths tick and then wrapped back
     * to 9. It follows the call count, not the remaining milliseconds.
     */
    private int tenths = 9;


    /**
     * Mode codes passed to the schedule methods, so that a tick knows which start method to call
     * again.
     */
    private final int levelDay = 1;
    private final int levelHour = 2;
    private final int levelMinute = 3;

    /**
     * No attributes are read here, so init applies zero colours, size and paddings and no icon.
     */
    public CountDownView(Context context) {
        super(context);
        init(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes are read by index into R.styleable.countdown. The paddings become pixels
        // through dpToPx here, iconSize is converted later in initIcon, and iconPadding is used as
        // given.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.countdown);
        textColor = a.getColor(4, Color.RED);
        dividerColor = a.getColor(5, Color.RED);
        backgroundColor = a.getColor(6, 0);
        // textSize is later applied with TextView.setTextSize, which treats the number as sp.
        textSize = a.getInt(0, 12);
        dividerType = a.getInt(1, 0);
        textPadding = AppUtils.dpToPx(context, a.getInt(10, 0));
        dividerPadding = AppUtils.dpToPx(context, a.getInt(3, 0));
        iconSize = a.getInt(8, 12);
        iconPadding = a.getInt(9, 0);
        icon = a.getDrawable(7);
        a.recycle();
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflates into this layout itself; every findViewById below depends on ids in
        // view_countdown.
        LayoutInflater.from(context).inflate(R.layout.view_countdown,this);

        dayText = (TextView) findViewById(R.id.view_countdown_day);
        hourText = (TextView) findViewById(R.id.view_countdown_hour);
        minuteText = (TextView) findViewById(R.id.view_countdown_minute);
        secondText = (TextView) findViewById(R.id.view_countdown_second);

        dayDivider = (TextView) findViewById(R.id.view_countdown_divder_day);
        hourDivider = (TextView) findViewById(R.id.view_countdown_divder_hour);
        minuteDivider = (TextView) findViewById(R.id.view_countdown_divder_minute);
        secondDivider = (TextView) findViewById(R.id.view_countdown_divder_second);

        // Digits and unit labels share the same text size.
        dayText.setTextSize(textSize);
        hourText.setTextSize(textSize);
        minuteText.setTextSize(textSize);
        secondText.setTextSize(textSize);
        dayDivider.setTextSize(textSize);
        hourDivider.setTextSize(textSize);
        minuteDivider.setTextSize(textSize);
        secondDivider.setTextSize(textSize);

        dayText.setTextColor(textColor);
        hourText.setTextColor(textColor);
        minuteText.setTextColor(textColor);
        secondText.setTextColor(textColor);
        dayText.setBackgroundColor(backgroundColor);
        hourText.setBackgroundColor(backgroundColor);
        minuteText.setBackgroundColor(backgroundColor);
        secondText.setBackgroundColor(backgroundColor);

        dayText.setPadding(textPadding, 0, textPadding, 0);
        hourText.setPadding(textPadding, 0, textPadding, 0);
        minuteText.setPadding(textPadding, 0, textPadding, 0);
        secondText.setPadding(textPadding, 0, textPadding, 0);

        // Unit labels get one colour and horizontal padding, separate from those of the digit
        // cells.
        dayDivider.setTextColor(dividerColor);
        hourDivider.setTextColor(dividerColor);
        minuteDivider.setTextColor(dividerColor);
        secondDivider.setTextColor(dividerColor);
        dayDivider.setPadding(dividerPadding, 0, dividerPadding, 0);
        hourDivider.setPadding(dividerPadding, 0, dividerPadding, 0);
        minuteDivider.setPadding(dividerPadding, 0, dividerPadding, 0);
        secondDivider.setPadding(dividerPadding, 0, dividerPadding, 0);
        // The seconds cell never gets a unit label.
        secondDivider.setVisibility(GONE);
        // 有意贯穿：类型值越大，设置的单位越多
        switch (dividerType){
            // Example: type 2 sets the hour and day labels and leaves the minute label as the
            // layout gives it. A type of 0, or any value above 4, sets none.
            case 3:
            case 4:
                minuteDivider.setText("分");
            case 2:
                hourDivider.setText("时");
            case 1:
                dayDivider.setText("天");
                break;
            default:
                break;
        }
        initIcon();
    }

    private void initIcon() {
        // Only a BitmapDrawable icon is read. With no icon, or a null or recycled bitmap, the icon
        // view is hidden.
        Bitmap icon_bitmap = this.icon == null ? null : ((BitmapDrawable) this.icon).getBitmap();
        if (!BitmapRecycler.isNullOrRecycled(icon_bitmap)) {
            iconView = (ImageView) findViewById(R.id.view_countdown_icon);
            iconView.setVisibility(View.VISIBLE);
            int size = AppUtils.dpToPx(context, iconSize);
            // The bitmap is scaled to a square of iconSize dp converted to pixels. iconPadding
            // spaces it from the digits on the right side only.
            Drawable icon_drawable = new BitmapDrawable(this.context.getResources(), BitmapUtils.scaleBitmap(icon_bitmap, size, size, false));
            iconView.setImageDrawable(icon_drawable);
            iconView.setPadding(0, 0, iconPadding, 0);
        } else {
            findViewById(R.id.view_countdown_icon).setVisibility(View.GONE);
        }
    }

    /**
     * 分:秒
     */
    public void startMinuteCountdown(boolean create_handler, long end_time, CountDownListener listener) {
        this.listener = listener;
        // The context is cast to Activity. Any failed check also cancels pending ticks, so calling
        // with a null listener stops a running countdown.
        if (context == null || ((Activity)context).isFinishing() || listener == null) {
            if (handler != null) handler.removeCallbacksAndMessages(null);
            return;
        }
        // Minute mode hides the day and hour cells; the minute divider is left as it is.
        dayText.setVisibility(GONE);
        dayDivider.setVisibility(GONE);
        hourText.setVisibility(GONE);
        hourDivider.setVisibility(GONE);
        minuteText.setVisibility(VISIBLE);
        secondText.setVisibility(VISIBLE);
        endTime = end_time;
        // The time left is recomputed from the clock on every tick, so late ticks do not build up
        // drift.
        long time = end_time - System.currentTimeMillis();
        // Zero or negative time, as when end_time is already past, reports onFinish and cancels
        // ticks. Nothing new is scheduled, so each such call reports once.
        if(time<1) {
            listener.onFinish();
            if (handler != null) handler.removeCallbacksAndMessages(null);
        }else{
            // Callbacks already posted on the previous handler are cleared before a new one is made.
            // stopCountdown only clears the current handler.
            if(create_handler) {
                if (handler != null) handler.removeCallbacksAndMessages(null);
                handler = new Handler();
            }
            // Hours are dropped: 3,725,000 ms (1 h 2 min 5 s) shows as 02:05.
            String[] parts = formatMinutesSeconds(time).split(":");
            // A null or differently sized lastParts means a first run or a switch from another
            // mode, so all cells are written and the new array is kept.
            if(lastParts == null || lastParts.length != parts.length){
                lastParts = parts;
                minuteText.setText(lastParts[0]);
                secondText.setText(lastParts[1]);
            }else {
                if (!lastParts[0].equals(parts[0])) {
                    lastParts[0] = parts[0];
                    minuteText.setText(lastParts[0]);
                }
                if (!lastParts[1].equals(parts[1])) {
                    lastParts[1] = parts[1];
                    secondText.setText(lastParts[1]);
                }
            }
            // Queues the next tick through the handler; without a handler nothing more runs.
            scheduleRefresh(levelMinute);
        }
    }

    /**
     * 时:分:秒
     */
    public void startHourCountdown(boolean create_handler, long end_time, CountDownListener listener) {
        this.listener = listener;
        if (context == null || ((Activity)context).isFinishing() || listener == null) {
            if (handler != null) handler.removeCallbacksAndMessages(null);
            return;
        }
        dayText.setVisibility(GONE);
        dayDivider.setVisibility(GONE);
        hourText.setVisibility(VISIBLE);
        hourDivider.setVisibility(VISIBLE);
        minuteText.setVisibility(VISIBLE);
        secondText.setVisibility(VISIBLE);
        endTime = end_time;
        long time = end_time - System.currentTimeMillis();
        if(time<1) {
            listener.onFinish();
            if (handler != null) handler.removeCallbacksAndMessages(null);
        }else{
            if(create_handler) {
                if (handler != null) handler.removeCallbacksAndMessages(null);
                handler = new Handler();
            }
            // Hours are not wrapped at 24: 30 hours shows as 30, and 3,725,000 ms gives 01:02:05.
            String[] parts = formatHoursMinutesSeconds(time).split(":");
            hourText.setText(parts[0]);
            minuteText.setText(parts[1]);
            secondText.setText(parts[2]);
            if(lastParts == null || lastParts.length != parts.length){
                lastParts = parts;
                hourText.setText(lastParts[0]);
                minuteText.setText(lastParts[1]);
                secondText.setText(lastParts[2]);
            }else{
                if(!lastParts[0].equals(parts[0])) {
                    lastParts[0] = parts[0];
                    hourText.setText(lastParts[0]);
                }
                if(!lastParts[1].equals(parts[1])) {
                    lastParts[1] = parts[1];
                    minuteText.setText(lastParts[1]);
                }
                if(!lastParts[2].equals(parts[2])) {
                    lastParts[2] = parts[2];
                    secondText.setText(lastParts[2]);
                }
            }
            scheduleRefresh(levelHour);
        }
    }


    /**
     * 时:分:秒.十分之一秒
     */
    public void startHourCountdownWithTenths(boolean create_handler, long end_time, CountDownListener listener) {
        this.listener = listener;
        if (context == null || ((Activity)context).isFinishing() || listener == null) {
            if (handler != null) handler.removeCallbacksAndMessages(null);
            return;
        }
        // Like the per-second hour mode, except that the seconds cell gets a tenth digit appended
        // while the hour and minute cells are still compared with lastParts.
        dayText.setVisibility(GONE);
        dayDivider.setVisibility(GONE);
        hourText.setVisibility(VISIBLE);
        hourDivider.setVisibility(VISIBLE);
        minuteText.setVisibility(VISIBLE);
        secondText.setVisibility(VISIBLE);
        endTime = end_time;
        long time = end_time - System.currentTimeMillis();
        if(time<1) {
            listener.onFinish();
            if (handler != null) handler.removeCallbacksAndMessages(null);
        }else{
            if(create_handler) {
                if (handler != null) handler.removeCallbacksAndMessages(null);
                handler = new Handler();
            }
            String[] parts = formatHoursMinutesSeconds(time).split(":");
            hourText.setText(parts[0]);
            minuteText.setText(parts[1]);
            // Wraps after the 0 digit has been shown, giving the sequence 9, 8, ..., 0, 9 across
            // ticks.
            if(tenths<0){
                tenths = 9;
            }
            // Example: parts[2] of 05 with tenths at 9 gives 05.9 and leaves tenths at 8.
            String secondFormat = parts[2]+"."+ (tenths--);
            if(lastParts == null || lastParts.length != parts.length){
                lastParts = parts;
                hourText.setText(lastParts[0]);
                minuteText.setText(lastParts[1]);
                secondText.setText(lastParts[2]);
            }else{
                if(!lastParts[0].equals(parts[0])) {
                    lastParts[0] = parts[0];
                    hourText.setText(lastParts[0]);
                }
                if(!lastParts[1].equals(parts[1])) {
                    lastParts[1] = parts[1];
                    minuteText.setText(lastParts[1]);
                }
                // The seconds cell is rewritten on every tick because its tenth digit changes each
                // time; lastParts stores the text with the tenth suffix.
                lastParts[2] = secondFormat;
                secondText.setText(lastParts[2]);
            }
            // Tenths mode repeats every 100 ms.
            scheduleRefreshTenths(levelHour);
        }
    }

    /**
     * 天：时:分:秒.十分之一秒
     */
    public void startDayCountdownWithTenths(boolean create_handler, long end_time, CountDownListener listener) {
        this.listener = listener;
        if (context == null || ((Activity)context).isFinishing() || listener == null) {
            if (handler != null) handler.removeCallbacksAndMessages(null);
            return;
        }
        // Day cell visibility is decided below from the day count rather than here.
        hourText.setVisibility(VISIBLE);
        hourDivider.setVisibility(VISIBLE);
        minuteText.setVisibility(VISIBLE);
        secondText.setVisibility(VISIBLE);
        endTime = end_time;
        long time = end_time - System.currentTimeMillis();
        if(time<1) {
            listener.onFinish();
            if (handler != null) handler.removeCallbacksAndMessages(null);
        }else{
            if(create_handler) {
                if (handler != null) handler.removeCallbacksAndMessages(null);
                handler = new Handler();
            }
            // The day is not padded: 90,061,000 ms gives 1:01:01:01, so parts[3] holds the
            // seconds.
            String[] parts = formatDaysHoursMinutesSeconds(time).split(":");
            if(tenths<0){
                tenths = 9;
            }
            String secondFormat = parts[3]+"."+ (tenths--);
            if(lastParts == null || lastParts.length != parts.length){
                lastParts = parts;
                dayText.setText(lastParts[0]);
                // A zero day count hides the day cell and its unit label; any other count shows
                // them.
                if("0".equals(lastParts[0])){
                    dayText.setVisibility(View.GONE);
                    dayDivider.setVisibility(View.GONE);
                }else{
                    dayText.setVisibility(View.VISIBLE);
                    dayDivider.setVisibility(View.VISIBLE);
                }
                hourText.setText(lastParts[1]);
                minuteText.setText(lastParts[2]);
                secondText.setText(lastParts[3]);
            }else{
                // Visibility changes only when the day count text changes, e.g. when it ticks from
                // 1 to 0.
                if(!lastParts[0].equals(parts[0])) {
                    lastParts[0] = parts[0];
                    dayText.setText(lastParts[0]);
                    if("0".equals(lastParts[0])){
                        dayText.setVisibility(View.GONE);
                        dayDivider.setVisibility(View.GONE);
                    }else{
                        dayText.setVisibility(View.VISIBLE);
                        dayDivider.setVisibility(View.VISIBLE);
                    }
                }
                if(!lastParts[1].equals(parts[1])) {
                    lastParts[1] = parts[1];
                    hourText.setText(lastParts[1]);
                }
                if(!lastParts[2].equals(parts[2])) {
                    lastParts[2] = parts[2];
                    minuteText.setText(lastParts[2]);
                }
                lastParts[3] = secondFormat;
                secondText.setText(lastParts[3]);
            }
            scheduleRefreshTenths(levelDay);
        }
    }


    /**
     * 天：时:分:秒
     */
    public void startDayCountdown(boolean create_handler, long end_time, CountDownListener listener) {
        this.listener = listener;
        if (context == null || ((Activity)context).isFinishing() || listener == null) {
            if (handler != null) handler.removeCallbacksAndMessages(null);
            return;
        }
        hourText.setVisibility(VISIBLE);
        hourDivider.setVisibility(VISIBLE);
        minuteText.setVisibility(VISIBLE);
        secondText.setVisibility(VISIBLE);
        endTime = end_time;
        long time = end_time - System.currentTimeMillis();
        if(time<1) {
            listener.onFinish();
            if (handler != null) handler.removeCallbacksAndMessages(null);
        }else{
            if(create_handler) {
                if (handler != null) handler.removeCallbacksAndMessages(null);
                handler = new Handler();
            }
            // Same day-first layout as the tenths variant, refreshed once a second; every cell is
            // compared, seconds included.
            String[] parts = formatDaysHoursMinutesSeconds(time).split(":");
            if(lastParts == null || lastParts.length != parts.length){
                lastParts = parts;
                dayText.setText(lastParts[0]);
                if("0".equals(lastParts[0])){
                    dayText.setVisibility(View.GONE);
                    dayDivider.setVisibility(View.GONE);
                }else{
                    dayText.setVisibility(View.VISIBLE);
                    dayDivider.setVisibility(View.VISIBLE);
                }
                hourText.setText(lastParts[1]);
                minuteText.setText(lastParts[2]);
                secondText.setText(lastParts[3]);
            }else{
                if(!lastParts[0].equals(parts[0])) {
                    lastParts[0] = parts[0];
                    dayText.setText(lastParts[0]);
                    if("0".equals(lastParts[0])){
                        dayText.setVisibility(View.GONE);
                        dayDivider.setVisibility(View.GONE);
                    }else{
                        dayText.setVisibility(View.VISIBLE);
                        dayDivider.setVisibility(View.VISIBLE);
                    }
                }
                if(!lastParts[1].equals(parts[1])) {
                    lastParts[1] = parts[1];
                    hourText.setText(lastParts[1]);
                }
                if(!lastParts[2].equals(parts[2])) {
                    lastParts[2] = parts[2];
                    minuteText.setText(lastParts[2]);
                }
                if(!lastParts[3].equals(parts[3])) {
                    lastParts[3] = parts[3];
                    secondText.setText(lastParts[3]);
                }
            }
            scheduleRefresh(levelDay);
        }
    }

    /**
     * Each post fires once. The start method it calls posts the next one, so the chain lasts until
     * a start call stops scheduling.
     */
    private void scheduleRefresh(final int type){
        if(handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Ticks pass create_handler false, so the same handler, and with it
                    // stopCountdown, keeps control of the chain.
                    if (endTime > 0 && listener != null) {
                        if (type == levelHour) {
                            startHourCountdown(false, endTime, listener);
                        } else if (type == 3) {
                            startMinuteCountdown(false, endTime, listener);
                        } else if (type == levelDay) {
                            startDayCountdown(false, endTime, listener);
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * Same chain as scheduleRefresh but at 100 ms; only the hour and day codes restart a
     * countdown.
     */
    private void scheduleRefreshTenths(final int type){
        if(handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (endTime > 0 && listener != null) {
                        if (type == levelHour) {
                            startHourCountdownWithTenths(false, endTime, listener);
                        } else if (type == levelDay) {
                            startDayCountdownWithTenths(false, endTime, listener);
                        }
                    }
                }
            }, 100);
        }
    }

    /**
     * Removes pending ticks without dropping the handler or lastParts; a later start with
     * create_handler true makes a new handler.
     */
    public void stopCountdown(){
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    /**
     * Minutes are taken modulo one hour and both fields are padded to two digits; 125,000 ms gives
     * 02:05.
     */
    public String formatMinutesSeconds(long time){
        long minute = (time % (1000 * 60 * 60) / (1000 * 60));
        long second = (time % (1000 * 60 * 60) % (1000 * 60) / 1000);
        String minuteStr = String.valueOf(minute);
        if (minuteStr.length() < 2) {
            minuteStr = "0" + minuteStr;
        }
        String secondStr = String.valueOf(second);
        if (secondStr.length() < 2) {
            secondStr = "0" + secondStr;
        }
        return minuteStr + ":" + secondStr;
    }

    public String formatHoursMinutesSeconds(long time){
        // The hour is the whole number of hours, padded only up to two digits, so 100 hours stays
        // 100.
        long hour = (time / (1000 * 60 * 60));
        long minute = (time % (1000 * 60 * 60) / (1000 * 60));
        long second = (time % (1000 * 60 * 60) % (1000 * 60) / 1000);
        String hourStr = String.valueOf(hour);
        if(hourStr.length()<2){
            hourStr = "0"+hourStr;
        }
        String minuteStr = String.valueOf(minute);
        if(minuteStr.length()<2){
            minuteStr = "0"+minuteStr;
        }
        String secondStr = String.valueOf(second);
        if(secondStr.length()<2){
            secondStr = "0"+secondStr;
        }
        return hourStr+":"+minuteStr+":"+secondStr;
    }

    public String formatDaysHoursMinutesSeconds(long time){
        // Hours are taken modulo a day and minutes modulo an hour. Seconds taken modulo a day and
        // then a minute equal seconds modulo a minute, because a day is a whole number of minutes.
        long day = (time / (1000 * 60 * 60 * 24));
        long hour = (time % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
        long minute = (time % (1000 * 60 * 60) / (1000 * 60));
        long second = (time % (1000 * 60 * 60 * 24) % (1000 * 60) / 1000);
        String dayStr = String.valueOf(day);
        String hourStr = String.valueOf(hour);
        if(hourStr.length()<2){
            hourStr = "0"+hourStr;
        }
        String minuteStr = String.valueOf(minute);
        if(minuteStr.length()<2){
            minuteStr = "0"+minuteStr;
        }
        String secondStr = String.valueOf(second);
        if(secondStr.length()<2){
            secondStr = "0"+secondStr;
        }
        return dayStr+":"+hourStr+":"+minuteStr+":"+secondStr;
    }

    /**
     * Receives onFinish from any start method that finds less than 1 ms left.
     */
    public interface CountDownListener {
        public abstract void onFinish();
    }
}
