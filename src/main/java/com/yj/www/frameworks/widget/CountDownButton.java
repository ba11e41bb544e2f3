/*
 * A Button that, after startCountDown, disables itself for 60 seconds and shows its text followed
 * by the seconds left, then restores the text and enables itself again. One timer is created per
 * view and reused.
 */
package com.yj.www.frameworks.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

public class CountDownButton extends Button {

    private String originalText;
    /**
     * True from startCountDown until onFinish.
     */
    private boolean counting = false;

    private CountDownTimer timer;

    public CountDownButton(Context context) {
        super(context);
        this.createTimer();
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.createTimer();
    }

    public void startCountDown() {
        // Cancelling first makes a repeated call start the full 60 seconds again.
        this.timer.cancel();
        this.originalText = this.getText().toString();
        this.setEnabled(false);
        this.counting = true;
        this.timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // CountDownTimer.cancel does not call onFinish, so a detached button keeps its countdown
        // text and stays disabled.
        this.timer.cancel();
        super.onDetachedFromWindow();
    }

    private void createTimer() {
        // Ticks every 1000 ms; the shown seconds are truncated, so 59500 ms left displays as 59.
        this.timer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                CountDownButton.this.setText(String.format("%s(%d秒)", CountDownButton.this.originalText,
                        millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                CountDownButton.this.setText(CountDownButton.this.originalText);
                CountDownButton.this.counting = false;
                CountDownButton.this.setEnabled(true);
            }

        };
    }

}
