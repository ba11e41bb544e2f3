/*
 * Shows the tutorial pages in a ViewPager and leaves for MainActivity when the user skips.
 * initView wires the adapter and both skip controls. The page listener shows the skip text only on
 * page 0 and the skip button only on page 2, and hides both on any other page. Either control
 * starts MainActivity and finishes this activity, so pressing back does not return to the guide.
 */
package com.valvato.wzhouhui.model.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelOthers.adapter.GuidePagerAdapter;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * 显示使用教程的引导页
 */
@NBSInstrumented
public class GuideViewpageActivity extends BaseActivity implements View.OnClickListener, TraceFieldInterface {
    private ViewPager pager;
    private TextView skipView;
    private Button skipButton;
    private GuidePagerAdapter adapter;

    @Override
    public boolean isImmersiveMode() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_other_guide;
    }

    @Override
    protected void readIntentExtras() {

    }

    @Override
    protected void initView() {

        pager = (ViewPager) findViewById(R.id.viewpager);
        skipView = (TextView) findViewById(R.id.tv_skip);
        skipButton = (Button) findViewById(R.id.btn_skip);

        adapter = new GuidePagerAdapter(this);
        // Keeps up to four pages on each side of the current one attached, so swiping between
        // guide pages does not rebuild their views.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(adapter);

        skipView.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        // The page listener is added only after setCurrentItem(0), so it never runs for the
        // starting page. The button is therefore hidden here by hand, and the skip text keeps the
        // visibility from the layout.
        skipButton.setVisibility(View.GONE);
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSEventTraceEngine.onPageSelectedEnter(position, this);
                // Index 2 is the only page that shows the button; if pages in GuidePagerAdapter
                // are added or reordered, this index must change with them.
                if (position == 0) {
                    skipView.setVisibility(View.VISIBLE);
                    skipButton.setVisibility(View.GONE);
                } else if (position == 2) {
                    skipView.setVisibility(View.GONE);
                    skipButton.setVisibility(View.VISIBLE);
                } else {
                    skipView.setVisibility(View.GONE);
                    skipButton.setVisibility(View.GONE);
                }
                NBSEventTraceEngine.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            // Both controls share one action, so the text on page 0 and the button on page 2
            // behave identically.
            case R.id.tv_skip:
            case R.id.btn_skip:
                startActivity(new Intent(GuideViewpageActivity.this, MainActivity.class));
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Tracing starts after super.onCreate, while the remaining lifecycle overrides notify the
        // NBS trace engine or state monitor before calling super.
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
