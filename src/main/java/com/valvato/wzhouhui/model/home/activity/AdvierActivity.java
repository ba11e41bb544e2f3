/*
 * Shows a launch advertisement image with a countdown skip label, then moves on to MainActivity.
 * readIntentExtras stores the image, link and title from the launching Intent. initView shows the
 * image and posts the first countdown message to the handler, which redraws the label each second
 * and finally posts msgGoMain. Tapping the label leaves at once, and tapping the image opens the
 * link only when one was passed. onDestroy clears the handler's queue so that no delayed message
 * navigates after the screen is gone.
 */
package com.valvato.wzhouhui.model.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.common.Logger;
import com.global.team.library.utils.image.CustomDraweeView;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * 启动广告页
 */
@NBSInstrumented
public class AdvierActivity extends BaseActivity implements View.OnClickListener, TraceFieldInterface {
    private TextView skipView;

    private CustomDraweeView photoView;

    /**
     * Filled from the "img", "advUrl" and "advTitle" extras in readIntentExtras; each is null when
     * its extra is missing.
     */
    private String advImage;
    private String advUrl;
    private String advTitle;
    /**
     * Message codes for handler: msgGoMain opens MainActivity, and msgCountdown redraws the skip
     * label and schedules the next tick.
     */
    private final int msgGoMain = 201;
    private final int msgCountdown = 202;

    @Override
    public boolean isImmersiveMode() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_other_adviertise;
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        advImage = intent.getStringExtra("img");
        advUrl = intent.getStringExtra("advUrl");
        advTitle = intent.getStringExtra("advTitle");
    }

    @Override
    protected void initView() {
        photoView = (CustomDraweeView) findViewById(R.id.advier_photo);
        skipView = (TextView) findViewById(R.id.tv_skip);
        skipView.setOnClickListener(this);
        photoView.setOnClickListener(this);
        // Sent without delay so the label shows 3 as soon as the view is set up; every later tick
        // is scheduled by the handler itself.
        Message msg = handler.obtainMessage();
        msg.what = msgCountdown;
        handler.sendMessage(msg);

        Logger.log("advIcon:" + advImage);
        photoView.setImage(advImage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks and messages drops any pending tick or msgGoMain, so the delayed
        // navigation cannot start MainActivity after this activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_skip:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;

            case R.id.advier_photo:
                try {
                    // With an empty or missing link the tap does nothing and the countdown keeps
                    // running. Otherwise MainActivity is started first so it stays beneath
                    // WebViewActivity when the user backs out of the page.
                    if (!TextUtils.isEmpty(advUrl)) {
                        startActivity(new Intent(AdvierActivity.this, MainActivity.class));
                        Intent intent = new Intent(AdvierActivity.this, WebViewActivity.class);
                        intent.putExtra("url", advUrl);
                        if (!TextUtils.isEmpty(advTitle)) {
                            intent.putExtra("title", advTitle);
                        }
                        startActivity(intent);
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    /**
     * Number currently shown on the skip label; only handleMessage reads and decrements it.
     */
    private int countdownSeconds = 3;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case msgGoMain:
                    try {
                        // If the user already left through the label or the image, the activity is
                        // finishing, so the queue is cleared instead of opening MainActivity a
                        // second time.
                        if (!isFinishing()) {
                            Intent intent = new Intent(AdvierActivity.this, MainActivity.class);
                            AdvierActivity.this.startActivity(intent);
                            AdvierActivity.this.finish();
                        } else {
                            removeCallbacksAndMessages(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;

                case msgCountdown:
                    try {
                        String text = "跳过<font color='#fff66e'>" + countdownSeconds + "</font>s";
                        skipView.setText(Html.fromHtml(text));
                        countdownSeconds--;
                        Message message = handler.obtainMessage();
                        // Trace from 3: labels 3, 2, 1 and 0 each show for one second, then the
                        // count drops to -1 and msgGoMain arrives a second later, about four
                        // seconds after the first tick.
                        message.what = countdownSeconds < 0 ? msgGoMain : msgCountdown;
                        handler.sendMessageDelayed(message, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Tracing starts after super.onCreate, while the other lifecycle overrides report to the
        // NBS engine or monitor before calling super.
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
