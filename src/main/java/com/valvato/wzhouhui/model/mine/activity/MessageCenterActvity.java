/*
 * Displays one announcement passed in the "content" intent extra, and reports page start and end
 * to PageTracker around resume and pause. On destroy, if ActivityTracker reports no logged-in
 * user, every activity in ActivityStack is finished and WelcomeActivity is started in a fresh
 * task.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.global.team.library.utils.common.ActivityStack;
import com.global.team.library.widget.CustomTitleBar;
import com.valvato.wzhouhui.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.WelcomeActivity;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 消息公告展示
 */
@NBSInstrumented
public class MessageCenterActvity extends BaseActivity {

    private CustomTitleBar titleBar;
    private TextView contentView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_message_center;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.message_notice);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String message = getIntent().getStringExtra("content");
        contentView = (TextView) findViewById(R.id.content_message);
        // Only a null extra gets the fallback text; an empty string is shown as it is.
        if (message != null) {
            contentView.setText(message);
        } else
            contentView.setText("未获取到公告");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start and end use the same page label, so each visible period is reported as a matching
        // pair.
        PageTracker.trackPageStart(this,"公告页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.trackPageEnd(this,"公告页面");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing this page while logged out restarts the app at WelcomeActivity; NEW_TASK with
        // CLEAR_TASK starts it in a new task with nothing left below it.
        if (!ActivityTracker.isLoggedIn()) {
            ActivityStack.finishAll();
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
