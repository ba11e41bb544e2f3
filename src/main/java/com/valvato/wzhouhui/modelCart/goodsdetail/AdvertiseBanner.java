/*
 * Builds an auto-scrolling image banner from a JSON array of adverts. createView inflates one page
 * and one indicator dot per advert and gives the pages, adverts and image URLs to
 * BannerPagerAdapter. It then starts a Timer that, every period milliseconds, posts a page index
 * to a main-thread Handler, which moves the pager and the highlighted dot. The counter currentPage
 * is shared between the timer thread, the handler path and onPageSelected. The timer is cancelled
 * in the handler once the activity is null or finishing.
 */
package com.valvato.wzhouhui.modelCart.goodsdetail;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.BannerPagerAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * 广告栏目，首次添加，直接就显示的第1个。
 */
public class AdvertiseBanner implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private Activity activity;
    private LinearLayout container;

    /**
     * One inflated page per advert; its size also fixes how many dots initDots reads back.
     */
    List<View> pageViews;

    private ImageView[] dots;
    /**
     * Index of the dot currently set disabled, which is how the selected page is marked.
     */
    private int currentDot;
    String[] imageUrls;
    BannerPagerAdapter adapter;

    //广告轮播定时timer
    Timer timer;
    TimerTask scrollTask;
    /**
     * Grows by one on each timer tick and is reduced modulo the advert count when read;
     * onPageSelected overwrites it with the selected position.
     */
    int currentPage = 0;//当前广告位
    private boolean fitXY;
    private int period;


    public AdvertiseBanner(Activity activity, LinearLayout pager, boolean fitXY, int period
                           , String[] imageUrls) {
        this.activity = activity;
        this.container = pager;
        this.fitXY = fitXY;
        this.period = period;
        this.imageUrls = imageUrls;
    }

    /**
     * Must run before the timer or page callbacks do anything, since it creates viewPager,
     * pageViews, dots and the handler's target. adverts must not be null.
     */
    public View createView(final JSONArray adverts) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View advertiseView = inflater.inflate(R.layout.view_goodsdetail_banners, null);

        viewPager = (ViewPager) advertiseView.findViewById(R.id.vpAdvertise);
        viewPager.setOnPageChangeListener(this);

        //创建viewpage数组中的页面
        pageViews = new ArrayList<View>();
        LinearLayout ll = (LinearLayout) advertiseView.findViewById(R.id.ll);

        //创建页面
        int length = adverts.length();
        for (int i = 0; i < length; i++) {

            if (fitXY) {
                pageViews.add(LayoutInflater.from(activity).inflate(R.layout.item_cart_advertisement_fitxy, null));
            } else {
                pageViews.add(LayoutInflater.from(activity).inflate(R.layout.item_cart_advertisement_fitcenter, null));
            }

            //创建小圆点
            View dot = LayoutInflater.from(activity).inflate(R.layout.item_other_viewpager_tag_dot, null);
            // Dots are appended in page order, and initDots fetches them by child index, so child
            // i is treated as the dot for page i.
            ll.addView(dot);

        }

        initDots(advertiseView,ll);
        adapter = new BannerPagerAdapter(activity, container, pageViews, adverts,imageUrls);

        // Keeps up to three pages on each side of the current one alive instead of rebuilding them
        // when the user swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);

        //实现自动轮播
        timer = new Timer();
        scrollTask = new TimerTask() {
            public void run() {
                // Skips the tick for an empty list, which would otherwise be a modulo by zero.
                if(adverts.length() == 0)
                    return;
                // With 3 adverts and currentPage at 4, this gives page 1.
                int page = currentPage % adverts.length();
                currentPage++;

                // TimerTask runs on the timer's own thread, so the page index is sent to the
                // handler, which changes views on the main thread.
                Message message = Message.obtain();
                message.what = 1;
                message.obj = page;
                handler.sendMessage(message);
            }
        };
        // A delay of 0 makes the first tick fire at once. Timer.schedule rejects a period that is
        // not positive, so period must be greater than 0.
        timer.schedule(scrollTask, 0, period);

        return advertiseView;
    }

    /**
     * With no pages it returns and dots stays null; selectDot's range check then rejects every
     * position, so dots is never indexed.
     */
    private void initDots(View advertiseView,LinearLayout ll) {
        //添加小圆点的集合
        if (pageViews.size() == 0)
            return;

        dots = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
        }
        currentDot = 0;
        // The first dot starts disabled to mark page 0 as the shown page.
        dots[currentDot].setEnabled(false);
    }


    /**
     * Ignores indices outside the page range and repeats of the current dot. Otherwise it disables
     * the new dot and re-enables the old one, so only one dot is ever disabled.
     */
    private void selectDot(int position) {
        if (position < 0 || position > pageViews.size() - 1) {
            return;
        }
        if (currentDot == position)
            return;

        dots[position].setEnabled(false);
        dots[currentDot].setEnabled(true);
        currentDot = position;

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        // Stores the selected position in the counter the timer task reads from.
        currentPage = position;
        selectDot(position);
        NBSEventTraceEngine.onPageSelectedExit(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Stops further ticks once the activity is gone, so no page change is applied
                    // to a finishing screen.
                    if(activity == null || activity.isFinishing()){
                        if(timer != null)
                            timer.cancel();
                        return;
                    }

                    // obj holds the boxed page index set by the timer task.
                    int currItem = (Integer) msg.obj;
                    selectDot(currItem);
                    viewPager.setCurrentItem(currItem, true);
                    break;
            }
        }
    };

}
