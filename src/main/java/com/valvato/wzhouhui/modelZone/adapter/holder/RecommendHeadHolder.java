/*
 * Renders the header of a recommendation list: a looping banner pager with page dots, up to three
 * ranking entry slots, and a horizontal strip of types. The holder is built once with its views
 * and the types adapter, then bind fills it from a RecommendHead and creates a new banner adapter
 * each time. When there are more than three banners, the first and last pages are loop copies. The
 * page listener keeps the dots in step and jumps off a copy once scrolling stops. A Handler
 * advances the pager every 5 seconds and is re-armed on each page change.
 */
package com.valvato.wzhouhui.modelZone.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.model.zone.activity.RecommendBangActivity;
import com.valvato.wzhouhui.model.zone.activity.RecommendListActivity;
import com.valvato.wzhouhui.modelZone.adapter.RecommendBannerAdapter;
import com.valvato.wzhouhui.modelZone.adapter.RecommendHeadAdapter;
import com.valvato.wzhouhui.modelZone.bean.RecommendHead;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Acts as its own click listener for the three ranking slots, so onClick relies on the
 * RecommendHead stored by the latest bind.
 */
public class RecommendHeadHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context context;
    public LinearLayout rootLayout;
    private ViewPager bannerPager;
    private LinearLayout dotsLayout;
    private View bannersLayout;
    private View bangsLayout;
    private View typesLayout;

    private View bangLayout1;
    private View bangLayout2;
    private View bangLayout3;

    private DraweeView bangImage1;
    private DraweeView bangImage2;
    private DraweeView bangImage3;

    private TextView bangTitle1;
    private TextView bangTitle2;
    private TextView bangTitle3;

    private RecyclerView headRecycler;

    private RecommendHead recommendHead;
    private RecommendBannerAdapter bannerAdapter;
    private RecommendHeadAdapter typesAdapter;

    private ViewPager.OnPageChangeListener pageChangeListener;

    public RecommendHeadHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        // The item view must be a LinearLayout, or this cast throws.
        rootLayout = (LinearLayout) itemView;
        bannerPager = (ViewPager) itemView.findViewById(R.id.viewpager);
        dotsLayout = (LinearLayout) itemView.findViewById(R.id.layout_dots);
        bannersLayout = itemView.findViewById(R.id.layout_banners);
        bangsLayout = itemView.findViewById(R.id.layout_bangs);
        typesLayout = itemView.findViewById(R.id.layout_types);

        bangLayout1 = itemView.findViewById(R.id.layout_bang_1);
        bangLayout2 = itemView.findViewById(R.id.layout_bang_2);
        bangLayout3 = itemView.findViewById(R.id.layout_bang_3);

        bangImage1 = (DraweeView) itemView.findViewById(R.id.iv_bang_1);
        bangImage2 = (DraweeView) itemView.findViewById(R.id.iv_bang_2);
        bangImage3 = (DraweeView) itemView.findViewById(R.id.iv_bang_3);

        bangTitle1 = (TextView) itemView.findViewById(R.id.tv_bang_1);
        bangTitle2 = (TextView) itemView.findViewById(R.id.tv_bang_2);
        bangTitle3 = (TextView) itemView.findViewById(R.id.tv_bang_3);

        headRecycler = (RecyclerView) itemView.findViewById(R.id.head_recyclerview);

        // Horizontal list of types
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        headRecycler.setLayoutManager(linearLayoutManager);
        typesAdapter = new RecommendHeadAdapter(context);
        headRecycler.setAdapter(typesAdapter);

        // Click listeners are set once here rather than in bind, so rebinding does not stack them.
        bangLayout1.setOnClickListener(this);
        bangLayout2.setOnClickListener(this);
        bangLayout3.setOnClickListener(this);
    }

    public void bind(RecommendHead recommendHead) {
        // Kept so that onClick can read the title of the clicked kind later.
        this.recommendHead = recommendHead;
        View[] bangLayouts = new View[]{bangLayout1, bangLayout2, bangLayout3};
        DraweeView[] bangImages = new DraweeView[]{bangImage1, bangImage2, bangImage3};
        TextView[] bangTitles = new TextView[]{bangTitle1, bangTitle2, bangTitle3};

        // Hiding every slot first clears what an earlier bind showed; INVISIBLE still keeps the
        // slot's space, so shown slots stay in place.
        for (int index = 0; index < bangLayouts.length; index++) {
            bangLayouts[index].setVisibility(View.INVISIBLE);
        }

        if (recommendHead.getKinds() != null && recommendHead.getKinds().size() > 0) {
            bangsLayout.setVisibility(View.VISIBLE);
            // Shows min(3, kinds size) slots in order, for example 2 kinds show slots 1 and 2 and
            // leave slot 3 hidden; extra kinds beyond three are ignored.
            for (int index = 0; index < bangLayouts.length
                    && index < recommendHead.getKinds().size(); index++) {
                bangLayouts[index].setVisibility(View.VISIBLE);
                bangImages[index].setImage(recommendHead.getKinds().get(index).getIconUrl());
                bangTitles[index].setText(recommendHead.getKinds().get(index).getActionTitle());
            }
        } else {
            // Null or empty kinds remove the whole ranking section from layout.
            bangsLayout.setVisibility(View.GONE);
        }

        if (recommendHead.getTypes() != null && recommendHead.getTypes().size() > 0) {
            typesLayout.setVisibility(View.VISIBLE);
            typesAdapter.setTypes(recommendHead.getTypes());
        } else {
            typesLayout.setVisibility(View.GONE);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // A new adapter per bind, so banner counts below always reflect the current RecommendHead.
        bannerAdapter = new RecommendBannerAdapter(context, recommendHead,bannerPager);
        bannerPager.setAdapter(bannerAdapter);
        // Dots from an earlier bind are dropped before new ones are added.
        dotsLayout.removeAllViews();
        int bannerCount = bannerAdapter.getBannerCount();
        // Three or fewer banners get no dots at all, so the page listener's dot loop then runs
        // zero times.
        if (bannerCount > 3) {
            // The first and last pages are loop copies and get no dot
            bannerCount -= 2;
            for (int index = 0; index < bannerCount; index++) {
                ImageView imageView = (ImageView) inflater.inflate(R.layout.item_other_viewpager_tag_dot,
                        bannerPager, false);
                if (index == 0) {
                    imageView.setImageResource(R.drawable.black_ground_role);
                } else {
                    imageView.setImageResource(R.drawable.white_ground_role);
                }
                dotsLayout.addView(imageView);
            }
        }
        if (bannerAdapter.getCount() == 0) {
            bannersLayout.setVisibility(View.GONE);
        } else {
            bannersLayout.setVisibility(View.VISIBLE);
        }

        // Dot mapping and the jump from loop copies both assume the copy layout described at the
        // dot setup above.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                NBSEventTraceEngine.onPageSelectedEnter(i, this);
                int position = i;
                //切换时 自动循环重置
                updateAutoScroll();

                int count = dotsLayout.getChildCount();
                int tagCount = bannerAdapter.getBannerCount();
                // With 6 pages and 4 dots: page 0 (copy of the last real page) maps to dot 3, page
                // 5 (copy of the first) to dot 0, and page 3 to dot 2.
                if(tagCount > 3) {
                    if (i == 0) {
                        i = count - 1;
                    } else if (i == tagCount - 1) {
                        i = 0;
                    } else {
                        i = i - 1;
                    }
                }

                for ( int index = 0; index < count; ++index) {
                    ImageView tag = (ImageView) dotsLayout.getChildAt(index);
                    if (index == i) {
                        tag.setImageResource(R.drawable.black_ground_role);
                    } else {
                        tag.setImageResource(R.drawable.white_ground_role);
                    }
                }
                // i may have been remapped to a dot index above, so the original page index saved
                // in position is passed here.
                NBSEventTraceEngine.onPageSelectedExit(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                int currentItem = bannerPager.getCurrentItem();
                // State 0 is idle, so the jump happens only after the scroll settles, and without
                // animation, which hides the switch.
                if (state == 0) {
                    int tagCount = bannerAdapter.getBannerCount();
                    if( tagCount > 3 )
                    {
                        // Jump from a loop copy to the real page it mirrors
                        if (currentItem == 0) {
                            // With 6 pages, resting on copy page 0 moves to page 4, the real last
                            // page, and resting on page 5 moves to page 1.
                            bannerPager.setCurrentItem(tagCount - 2, false);
                        } else if (currentItem == tagCount - 1) {
                            bannerPager.setCurrentItem(1, false);
                        }
                    }
                }
            }
        };
        bannerPager.addOnPageChangeListener(pageChangeListener);
        // Starts on page 1, which is the first real page when loop copies exist.
        if (bannerAdapter.getBannerCount() > 1) {
            bannerPager.setCurrentItem(1);
        }

        //初始刷新轮播图
        updateAutoScroll();
    }

    //自动循环
    private Handler autoScrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (bannerPager != null && bannerPager.getAdapter() != null
                            && bannerPager.getAdapter().getCount() > 0) {
                        // Moves one page forward and wraps to 0 past the end; with loop copies,
                        // reaching the last copy lets the idle jump above bring the pager back to
                        // page 1.
                        int next = bannerPager.getCurrentItem() + 1;
                        if (next > bannerPager.getAdapter().getCount() - 1)
                            next = 0;

                        // Any failure while changing pages is printed and swallowed, so the timer
                        // callback never crashes.
                        try {
                            bannerPager.setCurrentItem(next, true);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 重置轮播图
     */
    private void updateAutoScroll() {
        // The main activity is looked up on each call, and its state decides between re-arming the
        // timer and tearing down.
        MainActivity activity = ActivityStack.getMainActivity();
        if (activity != null && !activity.isFinishing()) {
            // With fewer than 2 pages no message is queued, so there is no auto scroll.
            if (bannerPager.getAdapter().getCount() >= 2) {
                // 不需要轮播的页面 不会走到这个条件里
                autoScrollHandler.removeMessages(0);
                autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
            }
        } else {
            // When the main activity is gone or finishing, pending messages, the page listener,
            // the pager adapter and all header views are released so nothing keeps running.
            autoScrollHandler.removeCallbacksAndMessages(null);
            bannerPager.removeOnPageChangeListener(pageChangeListener);
            bannerPager.setAdapter(null);
            rootLayout.removeAllViews();
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            // Slot 1 opens the list screen without a login check, using the title of kind 0.
            case R.id.layout_bang_1:
                // 统计
                AnalyticsHelper.trackEvent(context, "五洲圈（社区）", "推荐-本周热门");
                Intent intent = new Intent(context, RecommendListActivity.class);
                // A slot is shown only when kinds had an entry at its index during bind, which is
                // what these fixed indices rely on.
                intent.putExtra("title", recommendHead.getKinds().get(0).getActionTitle());
                context.startActivity(intent);
                break;
            case R.id.layout_bang_2:
                // Slots 2 and 3 do nothing unless the login check passes, and both open the same
                // screen told apart by type 0 or 1.
                if (DisplayUtils.checkLoggedIn(context)) {
                    // 统计
                    AnalyticsHelper.trackEvent(context, "五洲圈（社区）", "推荐人气榜");
                    Intent intent1 = new Intent(context, RecommendBangActivity.class);
                    intent1.putExtra("title", recommendHead.getKinds().get(1).getActionTitle());
                    intent1.putExtra("type", 0);
                    context.startActivity(intent1);
                }
                break;
            case R.id.layout_bang_3:
                if (DisplayUtils.checkLoggedIn(context)) {
                    // 统计
                    AnalyticsHelper.trackEvent(context, "五洲圈（社区）", "推荐-活跃榜");
                    Intent intent1 = new Intent(context, RecommendBangActivity.class);
                    intent1.putExtra("title", recommendHead.getKinds().get(2).getActionTitle());
                    intent1.putExtra("type", 1);
                    context.startActivity(intent1);
                }
                break;
        }
        // Runs after every id, matched or not, which pairs it with the enter call at the top.
        NBSEventTraceEngine.onClickEventExit();
    }
}
