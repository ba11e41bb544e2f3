/*
 * Shows the user's orders in ViewPager tabs driven by OrdersPagerAdapter, with a tab strip, a
 * search entry and a notice banner. launch passes a tab index as the string extra gid. initData
 * stores it, and the first onResume selects that tab after refreshing every page through the
 * adapter. loadNotice requests the notice once in initView. parseNotice stores its content and
 * title and shows the banner only when both are non-empty, and tapping the banner opens them in a
 * dialog. Page changes go to the adapter and are tracked, and onDestroy calls destroyAll on the
 * adapter.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.CustomPagerSlidingTabStrip;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.AlertDialogBuilder;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.adapter.OrdersPagerAdapter;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的订单
 */
@NBSInstrumented
public class OrdersActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        ResponseCallback, TraceFieldInterface {

    /**
     * onSuccess matches the literal 101, so the two values must stay the same.
     */
    private final static int requestCode = 101;
    private CustomTitleBar titleBar;
    private CustomPagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private View searchLayout;
    private OrdersPagerAdapter pagerAdapter;
    /**
     * Tab index as a string from the launch intent. It is set to null after its first use, so
     * later resumes keep the tab the user chose.
     */
    private String initialTab;

    private TextView noticeText;
    private RelativeLayout noticeLayout;

    /**
     * 启动我的订单界面
     *
     * @param context
     * @param gid     选中的标签位置
     */
    public static void launch(Context context, String gid) {
        Intent intent = new Intent(context, OrdersActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("gid", gid);
        context.startActivity(intent);
    }

    /**
     * Same as launch.
     */
    public static void start(Context context, String gid) {
        launch(context, gid);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_list;
    }

    @Override
    protected void initData() {
        initialTab = getIntent().getStringExtra("gid");
    }

    @Override
    protected void initView() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.myorder);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                OrdersActivity.this.finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // 异常消息提示
        noticeLayout = (RelativeLayout) findViewById(R.id.ll_exception);
        noticeText = (TextView) findViewById(R.id.order_details_expection);
        searchLayout = findViewById(R.id.layout_search);

        tabStrip = (CustomPagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
        tabStrip.setColorUnselected(getResources().getColor(R.color.txt_grey_more));
        tabStrip.setColorSelected(getResources().getColor(R.color.colorAccent));
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new OrdersPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabStrip.setViewPager(viewPager);

        searchLayout.setOnClickListener(this);

        // 订单公告
        noticeLayout.setOnClickListener(this);
        noticeText.setOnClickListener(this);

        // The notice is requested only here, once per activity instance, unlike the pages, which
        // refresh on every resume.
        loadNotice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart(this, "我的订单列表页");
        // Every resume, including a return from search, refreshes all pages before the initial tab
        // is applied.
        refreshPages();
        if (initialTab != null) {
            // A gid of "2" selects the third tab. A value outside the adapter's range is ignored
            // by selectTab, and a non-numeric value throws NumberFormatException.
            selectTab(Integer.valueOf(initialTab));
            initialTab = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd(this, "我的订单列表页");
    }

    /**
     * 请求订单公告
     */
    private void loadNotice() {
        HashMap<String, Object> params = new HashMap<>();
        ApiClient.requestWithHost(requestCode, AppConfig.API_HOST, "order.orderNotice", params, this);
    }

    public void selectTab(int pos) {
        // Indexes at or past the page count are ignored; with 5 pages, pos 5 does nothing.
        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > pos) {
            viewPager.setCurrentItem(pos, true);
        }
    }

    /**
     * 刷新订单状态
     */
    public void refreshPages() {
        // Null before initView creates the adapter.
        if (pagerAdapter != null) {
            pagerAdapter.resumeAll();
        }
    }

    /**
     * 当前选择的TAB
     */
    public int getCurrentTab() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.layout_search:
                // 搜索订单
                startActivity(new Intent(OrdersActivity.this, OrderSearchActivity.class));
                break;

            // 订单公告内容
            case R.id.order_details_expection:
            case R.id.ll_exception:
                // Falls back to the fhnotice string when the notice has no title.
                String title = TextUtils.isEmpty(noticeTitle) ? getString(R.string.fhnotice) : noticeTitle;
                new AlertDialogBuilder(this).setTitle(title).setMessage(noticeContent)
                        .setPositiveButton(R.string.dialog_ok, null).show();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null) {
            pagerAdapter.destroyAll();
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        NBSEventTraceEngine.onPageSelectedEnter(position, this);

        // The adapter is told about every page change before the tracking event is sent.
        pagerAdapter.selectPage(position);

        // Positions 0 to 4 each send their own tracking label; any other position is not tracked.
        switch (position) {
            case 0:
                PageTracker.trackEvent(OrdersActivity.this, "我的订单列表页", "全部");
                break;
            case 1:
                PageTracker.trackEvent(OrdersActivity.this, "我的订单列表页", "待付款");
                break;
            case 2:
                PageTracker.trackEvent(OrdersActivity.this, "我的订单列表页", "待发货");
                break;
            case 3:
                PageTracker.trackEvent(OrdersActivity.this, "我的订单列表页", "待收货");
                break;
            case 4:
                PageTracker.trackEvent(OrdersActivity.this, "我的订单列表页", "待评价");
                break;
        }
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // A returned RESULT_OK with the boolean extra qrsh set to true selects tab 4, which
            // onPageSelected tracks as 待评价.
            if (data.getBooleanExtra("qrsh", false)) {
                // 确认收货后
                selectTab(4);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(int requestCode, Object params, String json) {
        // Only the notice request is handled here; any other request code is ignored.
        if (isFinishing()) return;
        switch (requestCode) {
            case 101:// 订单公告
                parseNotice(json);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, Object params) {
        if (isFinishing()) return;
        // Any failed request hides the banner, whatever its request code.
        noticeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFinish(int requestCode, Object params) {

    }

    /**
     * Set only by parseNotice when a reply has non-empty content, and read by onClick for the
     * dialog. They stay null until then.
     */
    private String noticeContent = null;
    private String noticeTitle = null;

    private void parseNotice(String jsonStr) {
        try {
            JSONObject jsonObj = NBSJSONObjectInstrumentation.init(jsonStr);
            // optString turns a numeric 0 into "0", so both numeric and string codes pass this
            // check.
            String code = jsonObj.optString("code");
            if ("0".equals(code)) {
                JSONObject jo = jsonObj.optJSONObject("data");
                // A missing data object makes the next call throw. The catch logs it, and the
                // check below then hides the banner because the content is still null.
                JSONObject noticeObj = jo.optJSONObject("notice");
                if (noticeObj != null && !TextUtils.isEmpty(noticeObj.optString("content"))) {
                    noticeContent = noticeObj.optString("content");
                    noticeTitle = noticeObj.optString("title");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both fields are required: a notice with content but an empty title stays hidden, even
        // though onClick has a fallback title.
        if (!TextUtils.isEmpty(noticeContent) && !TextUtils.isEmpty(noticeTitle)) {
            noticeText.setText(noticeContent);
            noticeText.setSelected(true);
            noticeLayout.setVisibility(View.VISIBLE);
        } else {
            noticeLayout.setVisibility(View.GONE);
        }
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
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
