/*
 * Hosts a two-page ViewPager with a tab bar, a sliding cursor under the tabs, and a tips dialog
 * opened from the title bar's right text. Tab taps, page swipes and onPageChosen callbacks from
 * the pages all end in selectTab, which recolours the two tab labels and moves the pager.
 * onPageSelected also records currentPage, which onPageScrolled reads to slide the cursor by
 * fractions of its width while a swipe is in progress. A 888 result code from a started activity,
 * and every selection of page 1, make the adapter's page 1 controller reload its list.
 */
package com.valvato.wzhouhui.modelHome;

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

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.valvato.wzhouhui.modelHome.adapter.page.MyGroupBuyController;
import com.valvato.wzhouhui.modelHome.adapter.SanRenBuyPagerAdapter;

/**
 * Two-tab screen: page 0 and page 1 of a ViewPager. Tab taps, swipes and PageChosenListener.onPageChosen all
 * go through selectTab, so the tab text colours and the shown page stay in step.
 */
public class TeamBuyActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener, PageChosenListener {

    private View backLayout;
    private View jingxuanLayout;
    private View mineLayout;
    private TextView headTitle;
    private TextView rightText;
    private TextView jingxuanText;
    private TextView mineText;
    private ViewPager viewPager;
    private SanRenBuyPagerAdapter pagerAdapter;
    private LinearLayout cursorLayout;
    /**
     * Last page reported by onPageSelected, starting at 0; onPageScrolled compares it with the
     * scroll position to choose which way the cursor moves.
     */
    private int currentPage;
    /**
     * Non-null only between building the tips dialog and its dismissal, so at most one tips dialog
     * exists at a time.
     */
    private AlertDialog tipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teambuy_list);
        initViews();
    }

    private void initViews() {
        backLayout = findViewById(R.id.layout_back);
        jingxuanLayout = findViewById(R.id.layout_jingxuan);
        mineLayout = findViewById(R.id.layout_mine);
        headTitle = (TextView) findViewById(R.id.tv_head);
        rightText = (TextView) findViewById(R.id.tv_right);
        jingxuanText = (TextView) findViewById(R.id.tv_jingxuan);
        mineText = (TextView) findViewById(R.id.tv_mine);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        cursorLayout = (LinearLayout) findViewById(R.id.cursor);

        // The activity is passed twice: once as context and once as the PageChosenListener, so the
        // pager's pages can call onPageChosen.
        pagerAdapter = new SanRenBuyPagerAdapter(this, this);
        viewPager.setAdapter(pagerAdapter);

        headTitle.setText(R.string.baotuan);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.programetips);
        // Page 0 is the starting page, so its label starts red, matching what selectTab(0) would
        // set.
        jingxuanText.setTextColor(getResources().getColor(R.color.common_red));
        RelativeLayout.LayoutParams cursorParams =
                (RelativeLayout.LayoutParams) cursorLayout.getLayoutParams();
        // Half the screen width gives the cursor one slot per tab, and onPageScrolled places it at
        // multiples of this width, e.g. 540 px on a 1080 px screen.
        cursorParams.width = AppUtils.getScreenWidth(this) / 2;
        cursorLayout.setLayoutParams(cursorParams);

        viewPager.addOnPageChangeListener(this);
        backLayout.setOnClickListener(this);
        jingxuanLayout.setOnClickListener(this);
        mineLayout.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    /**
     * Positions other than 0 and 1 fall through and change nothing.
     */
    private void selectTab(int position) {
        switch (position) {
            case 0:
                jingxuanText.setTextColor(getResources().getColor(R.color.common_red));
                mineText.setTextColor(getResources().getColor(R.color.tcolor_light_black));
                viewPager.setCurrentItem(0, true);
                break;
            case 1:
                jingxuanText.setTextColor(getResources().getColor(R.color.tcolor_light_black));
                mineText.setTextColor(getResources().getColor(R.color.common_red));
                viewPager.setCurrentItem(1, true);
                // Selecting page 1 asks its loader for data every time, whether the tab was
                // tapped, swiped to or switched to through onPageChosen.
                pagerAdapter.getMinePage().loadMyList();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_jingxuan:
                selectTab(0);
                break;
            case R.id.layout_mine:
                selectTab(1);
                break;
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_right:
                showTipsDialog();
                break;
        }
    }

    private void showTipsDialog() {
        // Taps while the dialog is already showing are ignored, because the field is cleared only
        // on dismiss.
        if (tipsDialog == null) {
            AlertDialog.Builder builder = DialogUtils.createBuilder(this);
            View contentViews = LayoutInflater.from(activityContext).inflate(R.layout.dialog_tips_layout, null);
            ((ImageView) contentViews.findViewById(R.id.image_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipsDialog.dismiss();
                }
            });
            builder.setView(contentViews);
            tipsDialog = builder.create();
            tipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field lets the next tap build and show a fresh dialog.
                    tipsDialog = null;
                }
            });
            tipsDialog.show();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) cursorLayout.getLayoutParams();
        // Example with a 540 px cursor: from page 0, position 0 at offset 0.5 gives 0*540 +
        // 540*0.5 = 270. Swiping back from page 1, position 0 at offset 0.25 gives 540 - 0.75*540
        // = 135. When position is above currentPage, the margin is left as it was.
        if (currentPage == position) {
            params.leftMargin =
                    (int) (currentPage * cursorLayout.getWidth() + cursorLayout.getWidth() * positionOffset);
        } else if (currentPage > position) {
            params.leftMargin =
                    (int) (currentPage * cursorLayout.getWidth() - (1 - positionOffset) * cursorLayout.getWidth());
        }
        cursorLayout.setLayoutParams(params);
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        // currentPage is updated after selectTab, so later onPageScrolled calls measure from the
        // newly selected page.
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 888:
                // Only result code 888 is handled here. The null check skips the reload when the
                // adapter returns no page 1 controller.
                MyGroupBuyController loader = pagerAdapter.getMinePage();
                if (loader != null) {
                    loader.loadMyList();
                }
                break;
        }
    }

    @Override
    public void onPageChosen(int position) {
        selectTab(position);
    }
}
