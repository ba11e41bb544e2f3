/*
 * A two-tab group-buy screen: a ViewPager holding a featured page and a "mine" page, with tab
 * labels above it and a cursor bar under them that follows the swipe. Tab taps, page swipes and
 * onPageChosen all go through selectTab, which recolours the labels, moves the pager and, for tab
 * 1, reloads the mine list. onPageSelected records currentPage, which onPageScrolled uses to place
 * the cursor. The mine list is also reloaded through refreshCurrentList and when a started
 * activity returns result code 888. The title bar's right text opens a tips dialog, and its left
 * view closes the screen.
 */
package com.valvato.wzhouhui.model.home.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.widget.CustomTitleBar;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelHome.adapter.SanRenBuyPagerAdapter;
import com.valvato.wzhouhui.modelHome.adapter.page.MyGroupBuyController;
import com.valvato.wzhouhui.modelHome.PageChosenListener;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class SanRenBuyActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PageChosenListener, TraceFieldInterface {

    private CustomTitleBar titleBar;

    private View jingxuanLayout;
    private View mineLayout;
    private TextView jingxuanTab;
    private TextView mineTab;
    private ViewPager viewPager;

    private SanRenBuyPagerAdapter pagerAdapter;
    private LinearLayout cursor;
    /**
     * Index of the last selected page, 0 at start; it is updated in onPageSelected right after
     * selectTab runs.
     */
    private int currentPage;
    /**
     * Non-null only while the tips dialog exists; the dismiss listener resets it, so a later tap
     * builds a new dialog.
     */
    private AlertDialog tipsDialog;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_sanrenbuy_list;

    }

    @Override
    protected void readIntentExtras() {

    }

    @Override
    protected void initView() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.baotuan);
        titleBar.setTextRight(R.string.programetips);
        titleBar.setTextRightColor(getResources().getColor(R.color.colorAccent));
        titleBar.setOnClickRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                showTipsDialog();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        jingxuanLayout = findViewById(R.id.layout_jingxuan);
        mineLayout = findViewById(R.id.layout_mine);
        jingxuanTab = (TextView) findViewById(R.id.tv_jingxuan);
        mineTab = (TextView) findViewById(R.id.tv_mine);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        cursor = (LinearLayout) findViewById(R.id.cursor);
        pagerAdapter = new SanRenBuyPagerAdapter(this,this);
        viewPager.setAdapter(pagerAdapter);
        // Tab 0 starts highlighted. The pager opens on page 0 without a page-selected callback, so
        // the colour is set here directly.
        jingxuanTab.setTextColor(getResources().getColor(R.color.colorAccent));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
        // The cursor is half the screen wide, one slot per tab, so a leftMargin of 0 or of one
        // cursor width puts it under tab 0 or tab 1.
        layoutParams.width = AppUtils.getScreenWidth((Context) this) / 2;
        cursor.setLayoutParams(layoutParams);


        viewPager.addOnPageChangeListener(this);
        jingxuanLayout.setOnClickListener(this);
        mineLayout.setOnClickListener(this);

    }

    /**
     * Only positions 0 and 1 are handled; any other value changes nothing. Tab 1 reloads the mine
     * list every time it is selected through this method, whether by tap, swipe or onPageChosen.
     */
    private void selectTab(int pos) {
        switch (pos) {
            case 0:
                //精选
                jingxuanTab.setTextColor(getResources().getColor(R.color.colorAccent));
                mineTab.setTextColor(getResources().getColor(R.color.txt_grey_more));
                viewPager.setCurrentItem(0, true);
                break;
            case 1:
                jingxuanTab.setTextColor(getResources().getColor(R.color.txt_grey_more));
                mineTab.setTextColor(getResources().getColor(R.color.colorAccent));
                viewPager.setCurrentItem(1, true);
                //更新我的活动
                pagerAdapter.getMinePage().loadMyList();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.layout_jingxuan:
                selectTab(0);
                break;
            case R.id.layout_mine:
                selectTab(1);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void showTipsDialog() {
        // While a dialog is already open, further taps on the title text do nothing.
        if (tipsDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Inflated with a null parent because the AlertDialog takes the view through setView.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips_layout, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image_button);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    tipsDialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            builder.setView(view);
            tipsDialog = builder.create();
            tipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    tipsDialog = null;
                }
            });
            tipsDialog.show();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
        // Worked example with a 540 px cursor: swiping right from page 0, position 0 with offset
        // 0.5 gives leftMargin 0 + 270 = 270. Swiping back from page 1, position 0 with offset 0.7
        // gives 540 - 0.3 × 540 = 378.
        if (currentPage == position) {
            layoutParams.leftMargin = (int) (currentPage * cursor.getWidth() + cursor.getWidth() * positionOffset);
        } else if (currentPage > position) {
            layoutParams.leftMargin = (int) (currentPage * cursor.getWidth() - (1 - positionOffset) * cursor.getWidth());
        }
        // When position is greater than currentPage, neither branch runs and the previous margin
        // is simply reapplied.
        cursor.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageSelected(int position) {
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        // Keeps the tab colours in step with swipes, so swiping onto page 1 reloads the mine list
        // just as tapping its tab does.
        selectTab(position);
        currentPage = position;
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Public way to reload the mine list; the reload is skipped when the adapter returns no mine
     * page.
     */
    public void refreshCurrentList() {
        MyGroupBuyController productListView = pagerAdapter.getMinePage();
        if (productListView != null) {
            productListView.loadMyList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 888 triggers the reload. requestCode is not checked, so any activity
        // started from here can request it.
        if (resultCode == 888) {
            //需要刷新我的活动列表
            MyGroupBuyController productListView = pagerAdapter.getMinePage();
            if (productListView != null) {
                productListView.loadMyList();
            }
        }
    }

    @Override
    public void onPageChosen(int index) {
        selectTab(index);
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Tracing starts after super.onCreate, while the other lifecycle overrides report to the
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
