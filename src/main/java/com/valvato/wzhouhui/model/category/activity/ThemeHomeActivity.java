/*
 * Shows a theme screen for the category id passed in the intent: a banner, a grid of brands, and a
 * tab strip with one pager page per brand. The request made in loadThemeData comes back through
 * onResponse into parseThemeData, which stores themeData and calls setupAdapters to build the tab
 * titles, the grid adapter and the pager adapter. While the user scrolls, onScrollChanged moves
 * the tab strip container between a top holder and a bottom holder once the grid has scrolled
 * past. clampScrollPosition caps the scroll at the end of the current page's content. The touch
 * listener, scroll listener and page change listener share the userScrolling flag and
 * savedScrollY.
 */
package com.valvato.wzhouhui.model.category.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.CustomFitGridView;
import com.global.team.library.widget.CustomPagerSlidingTabStrip;
import com.global.team.library.widget.CustomScrollView;
import com.global.team.library.widget.CustomTitleBar;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCategory.adapter.ThemeAdapter;
import com.valvato.wzhouhui.modelCategory.bean.ZhutiItem;
import com.valvato.wzhouhui.modelCategory.bean.ZhutiData;
import com.valvato.wzhouhui.model.category.fragment.BrandProductFragment;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class ThemeHomeActivity extends BaseActivity implements ResponseCallback, CustomScrollView.OnScrollChangedListener, TraceFieldInterface {
    private LinearLayout topNavLayout;
    private LinearLayout bottomNavLayout;
    private RelativeLayout categoryLayout;
    private CustomScrollView scrollView;
    private ViewPager viewPager;
    private CustomTitleBar titleBar;
    private CustomDraweeView titleImage;
    private CustomFitGridView classifyGrid;
    private CustomPagerSlidingTabStrip tabStrip;
    private ZhutiData themeData;
    /**
     * Bottom edge of the brand grid, refreshed only on user scrolls; clampScrollPosition reads the
     * last stored value, which is 0 before the first user scroll.
     */
    private int gridBottom;
    /**
     * Set true by any touch on the scroll view and set false whenever the pager's scroll state
     * changes, so scroll changes caused by a page switch are undone until the next touch.
     */
    private boolean userScrolling; // 非用户触发的滚动则强制停在原位置
    /**
     * Written whenever the pager leaves the idle state.
     */
    private int savedScrollY; // 存放滚动位置
    private View bannerView;

    /**
     * Request code passed to ApiClient and matched in onResponse and onRequestError; being a
     * constant-initialized final int lets it serve as a case label.
     */
    private final int loadType = 1;
    private List<String> pageTitles;
    private ThemeAdapter categoryAdapter;
    private ThemePagerAdapter pagerAdapter;
    /**
     * Measured content height per page position; a stored 0 is treated as unmeasured and measured
     * again.
     */
    private HashMap<Integer, Integer> heightCache = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category_themehome;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // The two holders that categoryLayout moves between; only one holds it at a time.
        topNavLayout = (LinearLayout) findViewById(R.id.navigation01);
        bottomNavLayout = (LinearLayout) findViewById(R.id.navigation02);

        categoryLayout = (RelativeLayout) findViewById(R.id.category_layout);

        tabStrip = (CustomPagerSlidingTabStrip) findViewById(R.id.category_strip);
        tabStrip.setColorUnselected(getResources().getColor(R.color.txt_black));
        tabStrip.setColorSelected(getResources().getColor(R.color.colorAccent));

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.themehome);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }

        });
        bannerView = findViewById(R.id.layout_themehome_banner);
        titleImage = (CustomDraweeView) findViewById(R.id.themehome_title_img);
        classifyGrid = (CustomFitGridView) findViewById(R.id.classify_gv);

        scrollView = (CustomScrollView) findViewById(R.id.myscrollview);
        scrollView.setOnScrollChangedListener(this);
        // 触摸滚动
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userScrolling = true; // 触摸则置用户能够滚动标志
                return false; // 注意一定要return false才会继续滚动
            }
        });

        // 点击错误页重新加载
        ActivityBinder.from(this).setOnRetryClickListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadThemeData();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Runs last because showLoading hides scrollView, which must already be looked up.
        loadThemeData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart(this, "主题馆页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd(this, "主题馆页面");
    }

    /**
     * Sends the "zhutiguanID" extra as catId; if the extra is absent, a null value is put in the
     * params.
     */
    private void loadThemeData() {
        showLoading();
        String zhutiguanId = getIntent().getStringExtra("zhutiguanID");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("catId", zhutiguanId);
        ApiClient.request(loadType, "category.zhutiguan", params, this);
    }

    /**
     * Parses into a fresh ZhutiData, so a failed parse never changes the stored field. A missing
     * "data" or "list" object throws a NullPointerException, which the catch swallows, and the
     * screen then shows the empty state.
     */
    private void parseThemeData(String json) {
        ZhutiData themeData = new ZhutiData();
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
            // A missing code defaults to -1, so the response is then treated as a failure.
            if (jsonObject.optInt("code", -1) == 0) {
                ArrayList<ZhutiItem> themeBrandList = new ArrayList<>();
                JSONObject jsonData = jsonObject.optJSONObject("data");
                String banner = jsonData.optString("banner");
                JSONArray brandListJson = jsonData.optJSONArray("list");
                for (int i = 0; i < brandListJson.length(); i++) {
                    JSONObject brandData = brandListJson.optJSONObject(i);
                    String brandName = brandData.optString("brandName");
                    String brandCode = brandData.optString("brandCode");
                    String image = brandData.optString("image");
                    ZhutiItem themeBrand = new ZhutiItem();
                    themeBrand.setBrand(brandName);
                    themeBrand.setImage(image);
                    themeBrand.setBrandCode(brandCode);
                    themeBrandList.add(themeBrand);
                }
                // The banner is kept only when at least one brand was parsed.
                if (themeBrandList.size() > 0) {
                    themeData.setList(themeBrandList);
                    themeData.setBanner(banner);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a non-empty list replaces this.themeData, so a reload that fails keeps the previous
        // data.
        if (themeData.getList() != null && themeData.getList().size() > 0) {
            this.themeData = themeData;

            // 显示Banner
            String bannerUrl = themeData.getBanner();
            if (TextUtils.isEmpty(bannerUrl)) {
                bannerView.setVisibility(View.GONE);
            } else {
                bannerView.setVisibility(View.VISIBLE);
                // Requests the banner at the full screen width.
                titleImage.loadImage(bannerUrl, AppUtils.getScreenWidth(this));
            }

            // Content is shown before the adapters are built, so the pager is laid out in a
            // visible scroll view.
            showContent();
            setupAdapters();   // 初始化适配器
        } else {
            showEmpty();
        }
    }

    @Override
    public void onResponse(int what, Object jsonTag, String response) {
        // Drops responses that arrive after finish() so no views are touched on a closing screen.
        if (isFinishing()) {
            return;
        }
        switch (what) {
            case loadType:
                parseThemeData(response);
                break;
        }
    }

    @Override
    public void onRequestError(int what, Object jsonTag) {
        switch (what) {
            case loadType:
                showError();
                break;
        }

    }

    @Override
    public void onComplete(int what, Object jsonTag) {

    }

    /**
     * Each of the four state helpers pairs the binder's state with the scroll view's visibility;
     * only showContent makes the scroll view visible.
     */
    private void showLoading() {
        ActivityBinder.from(this).showLoading();
        scrollView.setVisibility(View.GONE);
    }

    private void showContent() {
        ActivityBinder.from(this).showContent();
        scrollView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        ActivityBinder.from(this).showEmpty();
        scrollView.setVisibility(View.GONE);
    }

    private void showError() {
        ActivityBinder.from(this).showError();
        scrollView.setVisibility(View.GONE);
    }

    /**
     * 初始化适配器之后，开始设置数据
     */
    private void setupAdapters() {
        // Builds exactly one title per list item, so getCount equals the list size and pager
        // position i maps to list item i in getFragment.
        pageTitles = new ArrayList<>();

        // 先初始化分类的标题
        ArrayList<ZhutiItem> themeBrandList = this.themeData.getList();
        // A null item still adds a title, keeping the indexes of titles and items aligned.
        for (int i = 0; i < themeBrandList.size(); i++) {
            ZhutiItem themeBrand = themeBrandList.get(i);
            // Brands with a null or empty name get an empty tab title, and getCount follows the title list.
            if (themeBrand != null && !TextUtils.isEmpty(themeBrand.getBrand()))
                pageTitles.add(themeBrandList.get(i).getBrand());
            else
                pageTitles.add("");
        }

        // 初始化适配器
        categoryAdapter = new ThemeAdapter(themeBrandList, this);
        classifyGrid.setAdapter(categoryAdapter);

        // 设置滑动Tab数据
        pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager());
        // A new adapter is built on every successful load, with a new fragment cache.
        viewPager.setAdapter(pagerAdapter);

        // 设置ViewPager的监听事件
        PageChangeListener listener = new PageChangeListener();
        // The change listener is given to the tab strip rather than the pager, after the pager has
        // its adapter.
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(listener);

    }


    @Override
    public void onScrollChanged(int scrollY) {
        // Example: the user scrolls to 900 and then swipes the pager; savedScrollY becomes 900 and
        // userScrolling false, so any jump caused by the page change is scrolled back to 900.
        if (!userScrolling) {
            // 非用户触发的滚动则强制停在原位置
            scrollView.scrollTo(0, savedScrollY);
        } else {
            // 移动categoryLayout
            gridBottom = classifyGrid.getBottom();
            // With gridBottom 600, scrollY 601 moves the tabs into the bottom holder and shows it,
            // while 600 or less moves them back to the top. The parent checks skip repeat moves,
            // and removing before adding keeps the view to a single parent.
            if (scrollY > gridBottom) {
                if (categoryLayout.getParent() != bottomNavLayout) {
                    topNavLayout.removeView(categoryLayout);
                    bottomNavLayout.addView(categoryLayout);
                    bottomNavLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (categoryLayout.getParent() != topNavLayout) {
                    bottomNavLayout.removeView(categoryLayout);
                    topNavLayout.addView(categoryLayout);
                    bottomNavLayout.setVisibility(View.GONE);
                }
            }
        }

        // Runs after every scroll change, both user and forced.
        clampScrollPosition();
    }

    /**
     * 获取当前显示的Pager的高度
     */
    private int getCurrentPageHeight() {
        // Reads the height from heightCache, or measures the current fragment's content view; a
        // null view yields 0 without caching, so it is measured again later.
        int currentPager = viewPager.getCurrentItem();
        Integer cacheHeight = heightCache.get(currentPager);
        if (cacheHeight == null || cacheHeight == 0) {
            // getFragment creates and caches the fragment if the pager has not asked for it yet.
            View view = pagerAdapter.getFragment(currentPager).getContentView();
            if (view != null) {
                cacheHeight = view.getMeasuredHeight();
                heightCache.put(currentPager, cacheHeight);
            } else {
                cacheHeight = 0;
            }
        }

        return cacheHeight;
    }

    /**
     * 限制最大滚动位置，不超过当前页内容的底部
     */
    private void clampScrollPosition() {
        // Example: grid bottom 600, tabs 100 high, page 1500, viewport 800 gives 1400. A short 200
        // page would give 100, which is raised to 600 so the tabs can still reach the top.
        int maxScrollY = gridBottom + categoryLayout.getHeight() + getCurrentPageHeight() - scrollView.getMeasuredHeight();
        if (maxScrollY < gridBottom) maxScrollY = gridBottom;
        if (scrollView.getScrollY() > maxScrollY) {
            // The listener is detached during the corrective scrollTo so it does not reenter
            // onScrollChanged, which could snap to savedScrollY or clamp again.
            scrollView.setOnScrollChangedListener(null);
            scrollView.scrollTo(0, maxScrollY);
            scrollView.setOnScrollChangedListener(this);
        }
    }

    /**
     * 子页切换监听器
     */
    @NBSInstrumented
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Any drag or settle of the pager counts as a non-user scroll source.
            userScrolling = false;

            // When idle, the current page is refreshed and the others are paused; during dragging
            // or settling, the position to restore is stored.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // 切换结束之后，刷新页面
                pagerAdapter.showPage(viewPager.getCurrentItem());
            } else {
                // 存放当前滚动位置
                savedScrollY = scrollView.getScrollY();
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Tracing hooks wrap the handler.
            NBSEventTraceEngine.onPageSelectedEnter(position, this);
            // 页面切换之后，限制滚动位置
            clampScrollPosition();
            NBSEventTraceEngine.onPageSelectedExit();
        }
    }

    /**
     * 商品页面管理适配器
     */
    public class ThemePagerAdapter extends FragmentPagerAdapter {
        /**
         * One fragment per position, created lazily and kept until clearCache.
         */
        private HashMap<Integer, BrandProductFragment> fragmentCache = new HashMap<>();

        @Override
        public Fragment getItem(int position) {
            return (getFragment(position));
        }

        public ThemePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void clearCache() {
            // -1 matches no cached key, since positions start at 0, so every fragment is paused.
            pauseOtherFragments(-1);
            fragmentCache.clear();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The index is the pager position and matches the list order built in setupAdapters.
            return pageTitles.get(position);
        }

        @Override
        public int getCount() {
            return pageTitles == null ? 0 : pageTitles.size();
        }

        public BrandProductFragment getFragment(int position) {
            BrandProductFragment fragment = fragmentCache.get(position);
            if (fragment == null) {
                // Takes the list item at the same position as its tab title.
                fragment = new BrandProductFragment(themeData.getList().get(position), position);
                fragmentCache.put(position, fragment);
            }

            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged treat every page as removed and rebuild it.
            return POSITION_NONE;
        }

        public void showPage(int position) {
            pauseOtherFragments(position);
            // Expects the fragment for this position to be cached already, which happens once the
            // pager has asked getItem for it; refresh is passed 400L.
            fragmentCache.get(position).refresh(400L);
        }

        private void pauseOtherFragments(int pagePosition) {
            for (Integer position : fragmentCache.keySet()) {
                // The Integer key is unboxed against the int, so values are compared, not
                // references.
                if (position != pagePosition) {
                    BrandProductFragment fragment = fragmentCache.get(position);
                    if (fragment != null) {
                        fragment.pause();
                    }
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // pagerAdapter stays null when no load has succeeded.
        if (pagerAdapter != null) pagerAdapter.clearCache();
        viewPager.setAdapter(null);
        classifyGrid.setAdapter(null);


        AppUtils.release();
        super.onDestroy();
    }

    /**
     * These lifecycle overrides only add tracing calls around the super calls.
     */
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
