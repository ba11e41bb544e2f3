/*
 * Builds the home screen's tabbed area: it inflates its own view in onCreate, requests a tab list
 * from the server, and turns the reply into a ViewPager of tab pages with a sliding tab strip.
 * Control runs from onCreate to initViews to loadTabs, which sends request cmd 1; onSuccess passes
 * the body to parseTabs, while onFailure2 shows the no-data view with a retry action. tabAdapter
 * stays null until a reply yields at least one tab, so every public method that relays back
 * presses, activity results or refreshes to the tab pages checks it first. currentTabTitle keeps
 * analytics pageStart and pageEnd calls paired across tab switches and hide/show changes.
 */
package com.valvato.wzhouhui.modelHome.tab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.global.team.library.widget.CustomPagerSlidingTabStrip;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.config.ApiConfig;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.ActivityNavigator;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.widget.PageStatusHelper;
import com.zbar.lib.QrActivity;
import com.valvato.wzhouhui.modelHome.BannerPageChangeListener;
import com.valvato.wzhouhui.modelHome.HomeTabController;
import com.valvato.wzhouhui.modelHome.HomeWebPage;
import com.valvato.wzhouhui.modelHome.adapter.HomeTabPagerAdapter;
import com.valvato.wzhouhui.modelHome.bean.BeanHomeTab;
import com.valvato.wzhouhui.modelOthers.filter.WebViewJsBridge;
import com.valvato.wzhouhui.modelOthers.web.BaseFragment;
import com.valvato.wzhouhui.modelOthers.SearchActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.model.mine.activity.MessageCenterHomeActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor takes the activity, so the framework cannot recreate this fragment through a
 * no-argument constructor; the annotation silences the lint check that reports this.
 */
@SuppressLint("ValidFragment")
public class HomeTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, RequestHelper.ResponseListener{
    private View rootView;
    private MainActivity activity;
    private HomeTabPagerAdapter tabAdapter;
    private CustomPagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private BannerPageChangeListener pageListener;
    private final int mode = 1;

    private View logoLayout;

    private ImageView qrIcon;
    private View searchIcon;
    public View noticeIcon;
    private EditText searchEdit;

    private ImageView smsIcon;

    private Animation showAnim;
    private Animation hideAnim;

    /**
     * Title of the tab whose analytics page is open; it stays null until parseTabs succeeds, and
     * the pageEnd calls are skipped while it is empty.
     */
    private String currentTabTitle;

    private LayoutInflater inflater;

    /**
     * The inflater is built from the passed activity so the root view can be inflated in onCreate,
     * before onCreateView runs.
     */
    public HomeTabFragment(MainActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Inflates the layout once and caches it, so repeated calls return the same view; with a null
     * parent, the layout's root layout params are not applied.
     */
    public View inflateRootView() {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frg_home_model, null);
        }
        return rootView;
    }

    private void initViews() {
        // Runs from onCreate, so all views exist before onCreateView hands rootView to the
        // framework.
        rootView = inflateRootView();
        showAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha_show);//加载显示渐现动画
        hideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha_hide);//加载隐藏渐现动画
        // Both fades use 200 ms regardless of the duration set in the animation resources.
        showAnim.setDuration(200);
        hideAnim.setDuration(200);
        qrIcon = (ImageView) rootView.findViewById(R.id.icon_qrcode);
        searchIcon = rootView.findViewById(R.id.icon_search);
        logoLayout = rootView.findViewById(R.id.layout_logo);
        noticeIcon = rootView.findViewById(R.id.notice_icon);
        smsIcon = (ImageView) rootView.findViewById(R.id.img_sms);

        searchEdit = (EditText) rootView.findViewById(R.id.search_edit);
        tabStrip = (CustomPagerSlidingTabStrip) rootView.findViewById(R.id.pagerSlidingTabStrip);
        tabStrip.setColorUnselected(getResources().getColor(R.color.txt_grey_more));
        tabStrip.setColorSelected(getResources().getColor(R.color.txt_black));
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // The retry click on the no-data view sends the tab request again.
        PageStatusHelper.getInstance(HomeTabFragment.this).bindView(rootView.findViewById(R.id.include_nodatafound), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadTabs();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        qrIcon.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        smsIcon.setOnClickListener(this);
        // Called last so every view and listener is set up before a reply can arrive.
        loadTabs();
    }

    /**
     * true shows the logo and search icon and hides the search field; false does the reverse. The
     * isShown checks keep animations from replaying when the bar is already in the requested
     * state; isShown is also false when an ancestor is hidden.
     */
    public void setSearchBarVisible(boolean visible) {
        if (visible) {
            if (!logoLayout.isShown()) {
                logoLayout.startAnimation(showAnim);
                searchIcon.startAnimation(showAnim);
                searchEdit.startAnimation(hideAnim);
                logoLayout.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                searchEdit.setVisibility(View.GONE);
                return;
            }
            return;
        }
        if (!searchEdit.isShown()) {
            logoLayout.startAnimation(hideAnim);
            searchIcon.startAnimation(hideAnim);
            searchEdit.startAnimation(showAnim);
            logoLayout.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
            searchEdit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    /**
     * Returns false before tabs are loaded; otherwise it asks the adapter whether the page at the
     * current pager position is loaded.
     */
    public boolean canHandleBack() {
        return tabAdapter != null ? tabAdapter.isTabLoaded(viewPager.getCurrentItem()) : false;
    }

    public void handleBackInTab() {
        if (tabAdapter != null) {
            tabAdapter.pauseTab(viewPager.getCurrentItem());
        }
    }

    private void loadTabs() {
        PageStatusHelper.getInstance(this).showLoading();
        // The request always uses tab_id "1"; the cmd value 1 is what onSuccess and onFailure2
        // switch on.
        String id = "1";
        HashMap<String, Object> params = new HashMap<>();
        params.put("tab_id", id);
        RequestHelper.requestWithCmd(1, ApiConfig.HOME_TAB_API, null, params, this);
    }


    /**
     * Each entry with a non-empty tab_title becomes a BeanHomeTab, and entries with an empty title
     * are dropped; for example, three entries where the second has an empty title give two tabs.
     * Only id, title, type, url, is_show and is_delete reach the bean.
     */
    private void parseTabs(String response) {
        ArrayList<BeanHomeTab> tabs = new ArrayList<>();
        try {
            JSONObject o = NBSJSONObjectInstrumentation.init(response);
            JSONObject data = o.optJSONObject("data");
            JSONArray tab_list = data.optJSONArray("tab_list");
            // A missing "data" object or "tab_list" array throws a NullPointerException here,
            // which the catch absorbs; tabs gathered before the exception are still used.
            for (int i = 0; i < tab_list.length(); i++) {
                JSONObject e = tab_list.optJSONObject(i);
                String id = e.optString("id");
                String ver_id = e.optString("ver_id");
                int tab_type = e.optInt("tab_type");
                String activity_url = e.optString("activity_url");
                String tab_title = e.optString("tab_title");
                String sort = e.optString("sort");
                int is_show = e.optInt("is_show");
                int is_delete = e.optInt("is_delete");
                String is_current = e.optString("is_current");
                if (!TextUtils.isEmpty(tab_title)) {
                    tabs.add(new BeanHomeTab(id, tab_title, tab_type, activity_url, is_show, is_delete));
                }

            }
        } catch (Exception e) {
                e.printStackTrace();
        }
        // With no usable tabs the no-data view is shown, whose retry click reloads.
        if (tabs.size() > 0) {
            tabAdapter = new HomeTabPagerAdapter(this, activity, tabs);
            // The banner listener goes to the tab strip, while this fragment is added to the pager
            // separately for analytics in onPageSelected.
            pageListener = new BannerPageChangeListener(viewPager, tabAdapter);
            tabStrip.setOnPageChangeListener(pageListener);
            viewPager.setAdapter(tabAdapter);
            tabStrip.setViewPager(viewPager);

            // The pager starts on item 0, so the first tab is recorded as the open analytics page.
            currentTabTitle = tabs.get(0).getTabName();
            AnalyticsHelper.pageStart(getActivity(), currentTabTitle);
            viewPager.addOnPageChangeListener(this);
            PageStatusHelper.getInstance(this).hideAll();
            return;
        }
        PageStatusHelper.getInstance(this).showNoData();
    }

    /**
     * Looks up the pages stored under keys 0 to size-1, skips null entries, and calls loginWithUid
     * on each page's web tab.
     */
    public void resumeTabs() {
        if (tabAdapter != null) {
            HashMap<Integer, HomeTabController> pages = tabAdapter.getTabPages();
            int count = pages.size();
            for (int i = 0; i < count; i++) {
                HomeTabController controller = pages.get(i);
                if (controller != null) {
                    HomeWebPage webPage = controller.getWebTab();
                    if (webPage != null) {
                        webPage.loginWithUid();
                    }
                }
            }
        }
    }

    /**
     * Same traversal as resumeTabs, but calls loadPendingUrl on each web tab.
     */
    public void pauseTabs() {
        if (tabAdapter != null) {
            HashMap<Integer, HomeTabController> pages = tabAdapter.getTabPages();
            int count = pages.size();
            for (int i = 0; i < count; i++) {
                HomeTabController controller = pages.get(i);
                if (controller != null) {
                    HomeWebPage webPage = controller.getWebTab();
                    if (webPage != null) {
                        webPage.loadPendingUrl();
                    }
                }
            }
        }
    }

    /**
     * 当前tab处理页面返回结果，其它tab刷新
     */
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Loops over every adapter position. The current tab's JS bridge gets the result; every
        // other loaded tab refreshes with the stored uid. Returns true only if the current tab's
        // bridge handled it. Example: with three tabs and the pager on position 1, tab 1 receives
        // the result and tabs 0 and 2 refresh.
        boolean isSubHandled = false;
        if (tabAdapter != null) {
            HashMap<Integer, HomeTabController> tabPages = tabAdapter.getTabPages();
            for (int i = 0; i < tabAdapter.getCount(); i++) {
                HomeTabController tabController = tabPages.get(i);
                if (tabController != null) {
                    if (i == viewPager.getCurrentItem()) {
                        WebViewJsBridge jsInfo = tabController.getTabInfo();
                        if (jsInfo != null && jsInfo.handleActivityResult(requestCode, resultCode, data)) {
                            isSubHandled = true;
                        }
                    } else {
                        // 其它tab页 请求刷新
                        HomeWebPage webPage = tabController.getWebTab();
                        if (webPage != null) {
                            webPage.refresh(AppPreferences.getUid());
                        }
                    }
                }

            }
        }
        return isSubHandled;
    }

    /**
     * 所有tab页 刷新
     */
    public void dispatchMessage(String url_param) {
        // Visits the pages stored under keys 0 to size-1 and refreshes each web tab with
        // url_param; it does nothing before tabs are loaded.
        if (tabAdapter != null) {
            HashMap<Integer, HomeTabController> tabPages = tabAdapter.getTabPages();
            int count = tabPages.size();
            int i = 0;
            while (i < count) {
                HomeTabController tabController = tabPages.get(i);
                if (tabController != null) {
                    HomeWebPage webTab = tabController.getWebTab();
                    if (webTab != null) {
                        webTab.refresh(url_param);
                    }
                }
                i++;
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.icon_qrcode:
                AnalyticsHelper.trackEvent(activity, "首页","二维码");
                // On x86 devices the scanner is not opened and a toast is shown instead.
                if ("x86".equals(Build.CPU_ABI) || "x86".equals(Build.CPU_ABI2)) {
                    Toast.makeText(getActivity(), R.string.cpunotsupport, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getActivity(), QrActivity.class);
                    // Started through the hosting activity, so the result with request code 106
                    // goes to the activity's onActivityResult rather than the fragment's.
                    getActivity().startActivityForResult(intent, 106);
                }
                break;
            case R.id.icon_search:
            case R.id.search_edit:
                AnalyticsHelper.trackEvent(activity, "首页","搜索");
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.img_sms:
                // The message center opens only when the device is online and a user is logged in.
                if (checkLoginAndNetwork()) {
                    ActivityNavigator.openActivity(getActivity(), MessageCenterHomeActivity.class, false);
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Network is checked first, so an offline user sees a toast and is not sent to login. A
     * logged-out user gets the login screen and false, so the caller does not open its target.
     */
    private boolean checkLoginAndNetwork() {
        if (!DisplayUtils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!LoginManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            startActivity(intent);
            return false;
        }else {
            return true;
        }
    }

    public String getCurrentPageTitle() {
        // Returns null until tabs are loaded.
        return tabAdapter != null ? tabAdapter.getPageTitle(viewPager.getCurrentItem()).toString() : null;
    }

    @Override
    public void onSuccess(int cmd, Object arg, String response) {
        // Replies that arrive after the activity is gone or finishing are ignored, so detached
        // views are never touched.
        if (getActivity() != null && !getActivity().isFinishing()) {
            switch (cmd) {
                case 1:
                    parseTabs(response);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFailure2(int cmd, Object arg, String errMsg) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            switch (cmd) {
                case 1:
                    // A failed tab request shows the no-data view, whose retry click reloads.
                    PageStatusHelper.getInstance(this).showNoData();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onComplete(int i, Object o) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Closes or reopens the analytics page for the current tab as the fragment is hidden or
        // shown; nothing is logged before a tab title exists.
        if (!TextUtils.isEmpty(currentTabTitle)) {
            if (hidden) {
                AnalyticsHelper.pageEnd(getActivity(), currentTabTitle);
            } else {
                AnalyticsHelper.pageStart(getActivity(), currentTabTitle);
            }

        }

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        // Ends the previous tab's page before starting the new one. Example: moving from tab "A"
        // to tab "B" logs pageEnd A, then pageStart B, and stores B.
        if (!TextUtils.isEmpty(currentTabTitle)) {
            AnalyticsHelper.pageEnd(getActivity(), currentTabTitle);
        }
        String tabTitle = tabAdapter.getPageTitle(position).toString();
        AnalyticsHelper.pageStart(getActivity(), tabTitle);
        currentTabTitle = tabTitle;
        // Lets the adapter react to the newly selected position after the analytics bookkeeping.
        tabAdapter.selectTab(position);
        NBSEventTraceEngine.onPageSelectedExit(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("HomeModelFragment", "HomeFragment");
        // Clears the adapter's tab pages, then detaches the adapter from the pager and drops the
        // activity reference held since construction.
        if (tabAdapter != null) {
            tabAdapter.clearTabs();
        }
        viewPager.setAdapter(null);
        activity = null;
    }
}
