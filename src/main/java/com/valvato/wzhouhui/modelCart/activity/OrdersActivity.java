/*
 * Screen that shows orders as pages in a ViewPager, with a tab strip above it. Page selections are
 * passed to the adapter's selectPage, and the back button closes the screen. The adapter's release
 * is called when the activity is destroyed.
 */
package com.valvato.wzhouhui.modelCart.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.adapter.OrdersPagerAdapter;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class OrdersActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private View backButton;
    private TextView titleText;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private OrdersPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        initViews();
    }

    /**
     * The adapter must be set on the pager before the tab strip is bound, since the strip reads
     * the pager's adapter to build its tabs.
     */
    private void initViews() {
        this.backButton = findViewById(R.id.layout_back);
        this.titleText = (TextView) findViewById(R.id.tv_head);
        this.tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
        this.tabStrip.setColorUnselected(getResources().getColor(R.color.tcolor_light_black));
        this.tabStrip.setColorSelected(getResources().getColor(R.color.tcolor_dark_black));
        this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.titleText.setText(R.string.myorder);
        this.pagerAdapter = new OrdersPagerAdapter(this);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(this);
        this.tabStrip.setViewPager(this.viewPager);
        this.backButton.setOnClickListener(this);
    }

    public void onClick(View v) {
        // Tracing enter and exit calls bracket the handler; only the back button has an action.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check skips release when no adapter was created.
        if (this.pagerAdapter != null) {
            this.pagerAdapter.release();
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        // Every page change, by swipe or by tab tap, reaches the adapter through this listener,
        // which initViews registers.
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        this.pagerAdapter.selectPage(position);
        NBSEventTraceEngine.onPageSelectedExit(position);
    }

    public void onPageScrollStateChanged(int state) {
    }
}
