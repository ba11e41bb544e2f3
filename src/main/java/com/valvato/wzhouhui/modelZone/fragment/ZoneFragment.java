/*
 * Shows a three-page pager of post lists with a tab row and a sliding cursor under it, plus an
 * optional publish button and a left entry that hand control to the main activity. onCreateView
 * builds the view once, sizes the cursor, wires the clicks and then calls initPager, which builds
 * the presenter, the view creator and the adapter and fires the first page selection. Each page
 * selection recolours the tabs, records analytics and posts a delayed message. The handler creates
 * that page's list view on first use and then either starts a load or sets a state from the
 * presenter's saved load state. The fields currentPage and leftMenuVisible are shared by the
 * scroll listener and the cursor sizing code.
 */
package com.valvato.wzhouhui.modelZone.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.modelHome.bean.BeanServInfo;
import com.valvato.wzhouhui.modelOthers.web.BaseFragment;
import com.valvato.wzhouhui.modelZone.adapter.ZonePagerAdapter;
import com.valvato.wzhouhui.modelZone.view.PostListViewCreator;
import com.valvato.wzhouhui.modelZone.view.ZoneFeedPresenter;
import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.socialize.UMShareAPI;

/**
 * The annotation only silences the lint check on fragments whose only constructor takes arguments;
 * the Context is kept for inflation and for nothing else here.
 */
@SuppressLint("ValidFragment")
public class ZoneFragment extends BaseFragment implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private TextView tab1Text, tab2Text, tab3Text;
    private ViewPager viewPager;
    private LinearLayout cursorLayout, tabsLayout;
    private PageChangeListener pageChangeListener;
    private ZonePagerAdapter pagerAdapter;
    public ZoneFeedPresenter dataLoader;
    private View layoutLeft;
    private View publishButton;
    public PostListViewCreator tabCache;
    /**
     * Index of the selected page, written only in onPageSelected and used to place the cursor as a
     * multiple of its width.
     */
    private int currentPage;
    /**
     * Tag that the handler matches, so it handles only messages posted by sendPageMessage.
     */
    private int zoneMessageWhat = 101;
    /**
     * Written only by setLeftMenuVisible; it picks which width formula updateCursorWidth uses.
     */
    private boolean leftMenuVisible;

    /**
     * The inflater is built from the passed context, so inflateView works before this fragment is
     * attached.
     */
    public ZoneFragment(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Inflates and looks up views only on the first call; later calls return the cached root, so
     * publish visibility is decided once and not updated if the server info changes later.
     */
    public View inflateView() {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frg_zone_main, null);
            cursorLayout = (LinearLayout) rootView.findViewById(R.id.cursor);
            tabsLayout = (LinearLayout) rootView.findViewById(R.id.tabs);
            viewPager = (ViewPager) rootView.findViewById(R.id.zone_pager);
            layoutLeft = rootView.findViewById(R.id.layout_left);
            publishButton = rootView.findViewById(R.id.iv_publish);
            tab1Text = (TextView) rootView.findViewById(R.id.tv_guid1);
            tab2Text = (TextView) rootView.findViewById(R.id.tv_guid2);
            tab3Text = (TextView) rootView.findViewById(R.id.tv_guid3);

            if (isPublishVisible()) {
                publishButton.setVisibility(View.VISIBLE);
            } else {
                publishButton.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    /**
     * Returns true only when server info, its tab icon info and a non-empty redirect URL all
     * exist; a null at any step hides the publish button.
     */
    private boolean isPublishVisible() {
        BeanServInfo bean = AppContext.getInstance().getBeanServInfo();
        return bean != null && bean.getTabIconInfo() != null && !TextUtils.isEmpty(bean.getTabIconInfo().getRedirectUrl());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The framework inflater and container are ignored in favour of the cached view; initPager
        // runs last because its first onPageSelected call needs the tab views found above.
        rootView = inflateView();
        updateCursorWidth();
        tab1Text.setOnClickListener(this);
        tab2Text.setOnClickListener(this);
        tab3Text.setOnClickListener(this);
        layoutLeft.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        initPager();

        // Starts the analytics page for the whole screen; the same escaped name is ended when the
        // fragment is hidden or its view destroyed.
        AnalyticsHelper.pageStart(getActivity(), "\u4e94\u6d32\u5708\uff08\u793e\u533a\uff09");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        String uid = AppPreferences.getUid();
        // Reload every created list when the logged-in user has changed
        if (dataLoader != null && !uid.equals(dataLoader.userId)) {
            // Paging is reset before the reloads, and each list reloads from page 1 only if its
            // view was already created; tabs never opened are skipped here.
            dataLoader.resetPaging();
            if (dataLoader.recommendView != null) {
                dataLoader.loadRecommendPosts(1, true, dataLoader.recommendView);
            }
            if (dataLoader.followedView != null) {
                dataLoader.loadFollowedPosts(1, true, dataLoader.followedView);
            }
            if (dataLoader.mineView != null) {
                dataLoader.loadMinePosts(1, true, dataLoader.mineView);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Keeps the screen-level analytics page in step with show and hide, pairing with the start
        // call in onCreateView.
        if (hidden) {
            AnalyticsHelper.pageEnd(getActivity(), "\u4e94\u6d32\u5708\uff08\u793e\u533a\uff09");
        } else {
            AnalyticsHelper.pageStart(getActivity(), "\u4e94\u6d32\u5708\uff08\u793e\u533a\uff09");
        }
    }

    public void selectPage(int index) {
        // Ignores the request until initPager has set an adapter with pages, so early callers do
        // nothing instead of failing.
        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
            viewPager.setCurrentItem(index);
        }
    }

    private void initPager() {
        // If the activity is missing or finishing, dataLoader stays null, which is why onResume
        // and onDestroyView check it.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        dataLoader = new ZoneFeedPresenter(this);
        tabCache = new PostListViewCreator(this);
        pagerAdapter = new ZonePagerAdapter(this, tabCache, dataLoader);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps all three pages alive, so switching tabs does not rebuild their list
        // views.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        if (tabCache.recommendView != null) {
            tabCache.recommendView.setState(3);
        }
        // The cube transformer is applied only on API 19 and above; older devices get the plain
        // slide.
        if (Build.VERSION.SDK_INT >= 19) {
            viewPager.setPageTransformer(true, new CubeOutTransformer());
        }
        updateTabColors(0);
        pageChangeListener = new PageChangeListener();
        viewPager.setOnPageChangeListener(pageChangeListener);
        // The listener is attached after setCurrentItem(0), so it is called by hand to post the
        // first tab's load message and its analytics.
        pageChangeListener.onPageSelected(0);
    }

    /**
     * Divides the screen width into three cursor slots, minus 44 dip when the left menu shows;
     * with widthPixels 1080 and no menu the width is 360, and with the menu and 44 dip as 132 px
     * it is (1080 - 132) / 3 = 316, truncated.
     */
    public int updateCursorWidth() {
        Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int cursorWidth = 0;
        if (leftMenuVisible) {
            cursorWidth = (outMetrics.widthPixels - DisplayUtils.dipToPx(getActivity(), 44f)) / 3;
        } else {
            cursorWidth = outMetrics.widthPixels / 3;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursorLayout.getLayoutParams();
        params.width = cursorWidth;
        cursorLayout.setLayoutParams(params);
        return cursorWidth;
    }

    /**
     * isShown is true only when this view and every ancestor are visible and attached, not just
     * when its own visibility is set.
     */
    public boolean isLeftMenuShown() {
        return layoutLeft != null && layoutLeft.isShown();
    }

    /**
     * After the width changes, the left margin is rebuilt as width times currentPage, for example
     * 316 x 2 = 632 on the third tab, so the cursor stays under the selected tab.
     */
    public void setLeftMenuVisible(boolean visible) {
        leftMenuVisible = visible;
        layoutLeft.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
            int w = updateCursorWidth();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursorLayout.getLayoutParams();
            params.leftMargin = w * currentPage;
            cursorLayout.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        // The trace enter and exit calls bracket every branch, so each case uses break rather than
        // return.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_guid1:
                viewPager.setCurrentItem(0);
                updateTabColors(0);
                break;
            case R.id.tv_guid2:
                viewPager.setCurrentItem(1);
                updateTabColors(1);
                break;
            case R.id.tv_guid3:
                viewPager.setCurrentItem(2);
                updateTabColors(2);
                break;
            // Hands control to the main activity's tab 1 and does nothing if that activity is
            // missing or finishing.
            case R.id.layout_left: {
                MainActivity activity = ActivityStack.getMainActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.selectTab(1, true);
                }
                break;
            }
            case R.id.iv_publish: {
                MainActivity activity = ActivityStack.getMainActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.openPublish();
                }
                break;
            }
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Moves the cursor while the pager is dragged and starts the per-page work once a page
     * settles.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float offset, int arg2) {
            // Moves the cursor by the drag fraction; with width 360, currentPage 1, position 1 and
            // offset 0.25 the margin is 360 + 90 = 450, while position 0 with offset 0.75 gives
            // 360 - 90 = 270.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursorLayout.getLayoutParams();
            int width = cursorLayout.getWidth();
            if (currentPage == position) {
                params.leftMargin = (int) ((float) currentPage * width + offset * width);
            } else if (currentPage > position) {
                params.leftMargin = (int) ((float) currentPage * width - (1 - offset) * width);
            }
            cursorLayout.setLayoutParams(params);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int page) {
            NBSEventTraceEngine.onPageSelectedEnter(page, this);
            currentPage = page;
            updateTabColors(page);
            switch (currentPage) {
                case 0:
                    sendPageMessage(1, 0, 400);
                    AnalyticsHelper.pageStart(getActivity(), "\u4e94\u6d32\u5708-\u63a8\u8350");
                    AnalyticsHelper.pageEnd(getActivity(), "\u4e94\u6d32\u5708-\u5173\u6ce8");
                    AnalyticsHelper.pageEnd(getActivity(), "\u4e94\u6d32\u5708-\u6211\u7684");

                    break;
                case 1:
                    sendPageMessage(2, 1, 400);
                    AnalyticsHelper.pageStart(getActivity(), "\u4e94\u6d32\u5708-\u5173\u6ce8");
                    AnalyticsHelper.pageEnd(getActivity(), "\u4e94\u6d32\u5708-\u63a8\u8350");
                    AnalyticsHelper.pageEnd(getActivity(), "\u4e94\u6d32\u5708-\u6211\u7684");
                    break;
                case 2:
                    sendPageMessage(3, 2, 400);
                    AnalyticsHelper.pageStart(getActivity(), "\u4e94\u6d32\u5708-\u6211\u7684");
                    AnalyticsHelper.pageEnd(getActivity(), "\u4e94\u6d32\u5708-\u63a8\u8350");
                    AnalyticsHelper.pageEnd(getActivity(), "\u4e94\u6d32\u5708-\u5173\u6ce8");
                    break;
            }
            NBSEventTraceEngine.onPageSelectedExit(page);
        }
    }

    /**
     * The selected tab gets the dark colour and the other two the grey one; any index outside 0 to
     * 2 styles like page 0.
     */
    private void updateTabColors(int page) {
        switch (page) {
            case 0:
                tab1Text.setTextColor(Color.parseColor("#2c2c2c"));
                tab2Text.setTextColor(Color.parseColor("#909090"));
                tab3Text.setTextColor(Color.parseColor("#909090"));
                break;
            case 1:
                tab2Text.setTextColor(Color.parseColor("#2c2c2c"));
                tab3Text.setTextColor(Color.parseColor("#909090"));
                tab1Text.setTextColor(Color.parseColor("#909090"));
                break;
            case 2:
                tab3Text.setTextColor(Color.parseColor("#2c2c2c"));
                tab1Text.setTextColor(Color.parseColor("#909090"));
                tab2Text.setTextColor(Color.parseColor("#909090"));
                break;
            default:
                tab1Text.setTextColor(Color.parseColor("#2c2c2c"));
                tab2Text.setTextColor(Color.parseColor("#909090"));
                tab3Text.setTextColor(Color.parseColor("#909090"));
                break;
        }
    }

    // Posts a delayed message that prepares the selected tab's content
    public void sendPageMessage(int type, int position, int delayMilies) {
        messageHandler.removeMessages(0);
        Message message = messageHandler.obtainMessage();
        message.what = zoneMessageWhat;
        message.getData().putInt("zoneViewType", type);
        message.getData().putInt("postion", position);
        messageHandler.sendMessageDelayed(message, delayMilies);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment, so
     * handleMessage runs on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == zoneMessageWhat) {
                int zoneViewType = msg.getData().getInt("zoneViewType");
                int position = msg.getData().getInt("postion");
                ZoneFeedPresenter.PostListView postListView = null;
                int loadDataState = 0;
                // Create the tab's list view on first use and read its load state
                switch (position) {
                    case 0:
                        if (tabCache.recommendView == null) {
                            // createView is given the matching list from dataLoader, and the field
                            // is read right after, so the list view comes from the tab cache.
                            tabCache.createView(1, dataLoader.getPostList(1));
                        }
                        postListView = tabCache.recommendView;
                        loadDataState = dataLoader.recommendState;
                        break;
                    case 1:
                        if (tabCache.followedView == null) {
                            tabCache.createView(2, dataLoader.getPostList(2));
                        }
                        postListView = tabCache.followedView;
                        loadDataState = dataLoader.followedState;
                        break;
                    case 2:
                        if (tabCache.mineView == null) {
                            tabCache.createView(3, dataLoader.getPostList(3));
                        }
                        postListView = tabCache.mineView;
                        loadDataState = dataLoader.mineState;
                        break;
                }
                // State 0 starts a first-page load for the tab's type, while 1 and 2 only set a
                // view state; any other value leaves the view as it is, and an index outside 0 to
                // 2 leaves the view null and the state 0.
                switch (loadDataState) {
                    case 0:
                        dataLoader.loadPostsByType(zoneViewType, 1, postListView);
                        break;
                    case 1:
                        postListView.setState(2);
                        break;
                    case 2:
                        postListView.setState(4);
                        break;
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every pending message stops a delayed tab message from reaching views that are
        // already gone.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (dataLoader != null) {
            dataLoader.registerHelpers();
        }
        AnalyticsHelper.pageEnd(getActivity(), "\u4e94\u6d32\u5708\uff08\u793e\u533a\uff09");
        // Clears Glide's in-memory image cache when this view is torn down.
        Glide.get(getActivity()).clearMemory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }
}
