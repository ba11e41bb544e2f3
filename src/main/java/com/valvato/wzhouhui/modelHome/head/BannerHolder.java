/*
 * Drives the looping home banner. bindData inflates a ViewPager with a dot row, attaches a page
 * listener and starts a timer. The Handler's message 0 advances one page, and each page selection
 * reruns updateAutoScroll, which schedules the next advance 5 seconds later, so auto-play is a
 * chain of delayed messages. With more than three pages, the first and last pages act as
 * wrap-around pages: selecting one lights the dot at the opposite end, and once scrolling stops
 * the pager jumps without animation to the matching inner page. updateAutoScroll also tears
 * everything down once the main activity is gone.
 */
package com.valvato.wzhouhui.modelHome.head;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.modelHome.adapter.BannerPagerAdapter;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadBanner;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.Serializable;

public class BannerHolder extends RecyclerView.ViewHolder {
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the holder. It reads the pager field, which each bindData replaces.
     */
    private Handler autoScrollHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int position = pager.getCurrentItem()+1;
                    // Wraps back to page 0 after the last page: with 5 pages, item 4 goes to 0.
                    if (position > pager.getAdapter().getCount() - 1) {
                        position = 0;
                    }
                    pager.setCurrentItem(position, true);
                    break;
                default:
                    break;
            }
        }
    };

    private RelativeLayout container;
    private BannerPagerAdapter adapter;
    /**
     * The pager from the most recent bind; both the handler and the listener act on it.
     */
    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageListener;

    public BannerHolder(View itemView) {
        super(itemView);
        container = (RelativeLayout)itemView;
    }

    public void bindData(Context context, Serializable bannerBeans) {
        LayoutInflater inflater = LayoutInflater.from(context);
        container.removeAllViews();

        final BeanHeadBanner beanHeadBanner = (BeanHeadBanner)bannerBeans;
        View view = inflater.inflate(R.layout.item_home_head_banner, null);
        container.addView(view);
        pager = (ViewPager) view.findViewById(R.id.viewpager);
        final LinearLayout dots = (LinearLayout)view.findViewById(R.id.layout_dots);
        // With more than three pages there is one dot per page minus the two end pages, so 5 pages
        // give 3 dots with the first one lit. With two or three pages no dots are added and the
        // selection loop below has nothing to color.
        dots.removeAllViews();
        adapter = new BannerPagerAdapter(context, beanHeadBanner, pager);
        pager.setAdapter(adapter);

        // 添加圆点
        int bannerCount = adapter.getBannerCount();
        if (bannerCount > 3) {
            for (int i = 0; i < bannerCount - 2; i++) {
                ImageView imageView = (ImageView)inflater.inflate(R.layout.item_other_viewpager_tag_dot, pager, false);
                if (i == 0) {
                    imageView.setImageResource(R.drawable.black_ground_role);
                } else {
                    imageView.setImageResource(R.drawable.white_ground_role);
                }
                dots.addView(imageView);
            }
        }

        // 添加轮播
        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Calling updateAutoScroll on every selection restarts the 5-second countdown
                // after both automatic and manual page changes.
                NBSEventTraceEngine.onPageSelectedEnter(position, this);
                // 处理自动轮播
                updateAutoScroll();

                // 重新设置小点
                int totalDot = dots.getChildCount();
                int totalView = adapter.getBannerCount();
                int currentIndex = position;
                // Maps pager position to dot index. With 5 pages, position 0 lights dot 2 (the
                // last), position 4 lights dot 0, and position 2 lights dot 1.
                if (totalView > 3) {
                    if (position == 0) {
                        currentIndex = dots.getChildCount() - 1;
                    } else if (position == totalView - 1) {
                        currentIndex = 0;
                    } else {
                        currentIndex = position - 1;
                    }
                }
                for (int i = 0; i < totalDot; i++) {
                    ImageView dotView = (ImageView) dots.getChildAt(i);
                    if (i == currentIndex) {
                        dotView.setImageResource(R.drawable.black_ground_role);
                    } else {
                        dotView.setImageResource(R.drawable.white_ground_role);
                    }
                }
                NBSEventTraceEngine.onPageSelectedExit(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int currentItem = pager.getCurrentItem();
                // Acts only once scrolling has settled. With 5 pages, resting on 0 jumps to 3 and
                // resting on 4 jumps to 1, with animation off so the jump is not visible.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int count = adapter.getBannerCount();
                    if (count > 3) {
                        if (currentItem == 0) {
                            pager.setCurrentItem(count - 2, false);
                        } else if (currentItem == count - 1) {
                            pager.setCurrentItem(1, false);
                        }
                    }
                }
            }
        };
        pager.addOnPageChangeListener(pageListener);
        // Starts on page 1 rather than 0; with more than three pages that is the first inner
        // banner.
        if (adapter.getBannerCount() > 1) {
            pager.setCurrentItem(1);
        }
        updateAutoScroll();
    }

    // 自动轮播判断，主页面不可用时释放资源
    private void updateAutoScroll() {
        MainActivity mainActivity = ActivityStack.getMainActivity();
        // If the main activity is missing or finishing, pending advances are dropped and the
        // listener, adapter and views are released, so no further scroll messages run against this
        // pager.
        if (mainActivity == null || mainActivity.isFinishing()) {
            autoScrollHandler.removeCallbacksAndMessages(null);
            pager.removeOnPageChangeListener(pageListener);
            pager.setAdapter(null);
            container.removeAllViews();
        } else {
            // Fewer than two pages leaves nothing to rotate. Removing message 0 before sending
            // keeps at most one advance pending.
            if (pager.getAdapter().getCount() >= 2) {
                autoScrollHandler.removeMessages(0);
                autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    }
}
