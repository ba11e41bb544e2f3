/*
 * Shows the member's coupons on three ViewPager pages (unuse, use, lose), lets the checkGroup
 * radio group switch every page between two modes, and redeems a typed code. Page changes, mode
 * changes, restarts and retries each post a page index to handler. Depending on the needLoad
 * flags, handler either calls requestCouponList for the current mode or renders a list cached from
 * an earlier response. Responses return through the ResponseCallback methods keyed by the request
 * type constants: parseCouponList clears the matching flag on server code 0, and the page then
 * shows the list, an empty state or a failure state through ActivityBinder. initFields must run
 * before bindListeners and before the first handler message, because both use the views it looks
 * up.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.model.mine.adapter.CouponListAdapter;
import com.valvato.wzhouhui.modelPersonal.adapter.TabPagerAdapter;
import com.valvato.wzhouhui.model.mine.bean.Coupon;
import com.valvato.wzhouhui.model.mine.bean.CouponListResult;
import com.valvato.wzhouhui.model.zone.adapter.decoration.SpaceItemDecoration;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员优惠券列表
 */
public class CouponListActivity extends BaseActivity
    implements ViewPager.OnPageChangeListener, View.OnClickListener, ResponseCallback {
    // 优惠券请求类型
    private final int unuseStoreType = 1;
    /**
     * Request type ids 1 to 6 pair a page status with a mode: 1 to 3 are the store lists and 4 to
     * 6 the online lists. They go to ApiClient.request as the api id and come back in the
     * callbacks to pick the page and cache. They are separate from the 1 to 3 status value sent to
     * the server as "type".
     */
    private final int useStoreType = 2;
    private final int loseStoreType = 3;
    private final int unuseOnlineType = 4;
    private final int useOnlineType = 5;
    private final int loseOnlineType = 6;
    /**
     * Redemption request id. The callbacks branch on it to run handleExchangeResult, show a
     * network toast, or dismiss the loading dialog.
     */
    private final int exchangeType = 18;
    // Views
    private RelativeLayout leftLayout; // 返回
    private RadioGroup checkGroup; // 线上线下转换
    private TextView declareText; // 会员优惠券说明
    private EditText couponEdit; // 优惠券输入框
    private Button exchangeButton; // 兑换按钮
    private RadioGroup tabGroup;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * One RecyclerView per pager page: index 0 is unuse, 1 is use, 2 is lose. Each page serves
     * both modes, so a mode switch clears and refills the same adapter rather than using a second
     * set of views.
     */
    private RecyclerView unuseRecycler, useRecycler, loseRecycler;
    private CouponListAdapter unuseAdapter, useAdapter, loseAdapter;
    /**
     * Rebuilt on each setIndicatorPosition call, so this field only holds the latest indicator.
     */
    private View indicatorView;
    // Data Fields
    private int screenWidth;
    private boolean showStoreFirst;
    private LayoutInflater inflater;
    /**
     * Derived in initFields as one fifth and one fifteenth of the screen width, so three tabs with
     * a margin on each side fill the width exactly: 3 × (1/5 + 2/15) = 1.
     */
    private int tabWidth, tabMargin; // 指示条的宽度和间距
    /**
     * Written by onExchangeClick before the confirm dialog opens, and read later by
     * requestExchange when the user confirms.
     */
    private String couponCode = ""; // 兑换码
    private final long delayMillis = 200;
    /**
     * True means that status and mode must be fetched from the server. markLoaded clears a flag
     * only on a code 0 response. reloadCurrentPage sets all six again, and a successful redemption
     * sets the unuse flag of the current mode.
     */
    private boolean needLoadUnuseStore = true, needLoadUseStore = true, needLoadLoseStore = true;
    private boolean needLoadUnuseOnline = true, needLoadUseOnline = true, needLoadLoseOnline = true;
    /**
     * Last successful list for each status and mode. handler redraws from these when the matching
     * needLoad flag is false, so a page shown again needs no new request.
     */
    private ArrayList<Coupon> unuseStoreCoupons, useStoreCoupons, loseStoreCoupons, unuseOnlineCoupons,
        useOnlineCoupons, loseOnlineCoupons;

    /**
     * The three inflated page roots, in pager order, handed to TabPagerAdapter.
     */
    private ArrayList<View> pageViews = null;
    private TabPagerAdapter pagerAdapter;

    // 未选中 radio_online 时为 true
    private boolean onlineMode = false;

    /**
     * Stays true until the first successful response of any kind. While it is true, showLoading
     * shows the loading text; afterwards the loading state has a blank message.
     */
    private boolean firstLoad = true;
    /**
     * Lets the first checkGroup change hide all three state views once. Later changes skip that
     * step.
     */
    private boolean needClearOnCheck = true;

    @Override protected int getLayoutId() {
        return R.layout.activity_mine_coupon;
    }

    /**
     * Left empty; the views are looked up in initFields, which initData calls.
     */
    @Override protected void initViews() {
    }

    /**
     * Order matters. initFields creates the views and pager that bindListeners and handler use.
     * The handler message 0 then loads the first page, because setCurrentItem(0) on a fresh pager
     * may not fire onPageSelected.
     */
    @Override protected void initData() {
        initFields();
        bindListeners();
        viewPager.setCurrentItem(0);
        handler.sendEmptyMessage(0);
    }

    /**
     * Returning from another activity marks all six lists stale and refetches the visible page, so
     * a coupon used elsewhere shows up in the right list.
     */
    @Override protected void onRestart() {
        super.onRestart();
        reloadCurrentPage();
    }



    /**
     * Runs once. If the intent asked for the store list first, checking radio_shop goes through
     * the checkGroup listener, which sets the mode and reloads whenever the selection actually
     * changes.
     */
    @Override protected void onResume() {
        super.onResume();
        if (showStoreFirst) {
            showStoreFirst = false;
            checkGroup.check(R.id.radio_shop);
        }
    }

    /**
     * Sizes the indicator from the screen width, reads the launch extra, looks up the views and
     * allocates the six caches. The caches must be non-null before any response, because handler
     * reads them.
     */
    private void initFields() {
        screenWidth = AppUtils.getScreenWidth(this);
        tabWidth = screenWidth / 5;
        tabMargin = screenWidth / 15;
        showStoreFirst = getIntent().getBooleanExtra("showStoreCouponFirst", false);

        inflater = LayoutInflater.from(this);
        leftLayout = (RelativeLayout) findViewById(R.id.layout_left);
        checkGroup = (RadioGroup) findViewById(R.id.rg_check);
        declareText = (TextView) findViewById(R.id.txt_coupon_declare);
        couponEdit = (EditText) findViewById(R.id.edit_coupon);
        exchangeButton = (Button) findViewById(R.id.btn_duihuan);
        tabGroup = (RadioGroup) findViewById(R.id.rg_coupon);
        viewPager = (ViewPager) findViewById(R.id.vp_coupon);
        indicatorLayout = (LinearLayout) findViewById(R.id.ll_line);
        unuseStoreCoupons = new ArrayList<>();
        useStoreCoupons = new ArrayList<>();
        loseStoreCoupons = new ArrayList<>();
        unuseOnlineCoupons = new ArrayList<>();
        useOnlineCoupons = new ArrayList<>();
        loseOnlineCoupons = new ArrayList<>();

        // pageViews must exist before initPagerViews adds the three inflated pages to it.
        pageViews = new ArrayList<>();
        initPagerViews();
    }

    // 展示加载状态
    private void showLoading(Object viewHolder, boolean isFirstLoad) {
        // Hides the state views of all three pages first, so a failure message left on another
        // page does not linger, then shows loading on the target page only.
        ActivityBinder.of(unuseRecycler).hideState();
        ActivityBinder.of(useRecycler).hideState();
        ActivityBinder.of(loseRecycler).hideState();
        if (isFirstLoad) {
            // Only the first load shows the loading text. Once any response has arrived, the
            // spinner appears with an empty message.
            ActivityBinder.of(viewHolder).setMessage(getString(R.string.loading));
        } else {
            ActivityBinder.of(viewHolder).setMessage("");
        }
        ActivityBinder.of(viewHolder).showLoading();
    }

    // 空状态
    private void showEmptyState(View rv) {
        // Unlike the other state helpers, this only prepares the icon, message and retry button;
        // it never calls showState. Choosing by network availability gives an offline page a retry
        // button from the start.
        rv.setVisibility(View.GONE);
        if (AppUtils.isNetworkAvailable(this)) {
            ActivityBinder.of(rv).setIcon(R.drawable.empty_coupon_icon);
            ActivityBinder.of(rv).setMessage(getString(R.string.confirm_no_coupon)) ;
            ActivityBinder.of(rv).hideRetryButton();
        } else {
            ActivityBinder.of(rv).setIcon(R.drawable.wzhouhui_faild_icon) ;
            ActivityBinder.of(rv).setMessage(getString(R.string.outofnet)) ;
            ActivityBinder.of(rv).showRetryButton();
        }
    }

    // 请求失败
    private void showRequestFailed(View rv) {
        // Used when a response arrives but its code is not 0 or its body fails to parse. The
        // RecyclerView is hidden so the state view with its retry button takes its place.
        rv.setVisibility(View.GONE);
        ActivityBinder.of(rv).setIcon(R.drawable.wzhouhui_faild_icon) ;
        ActivityBinder.of(rv).setMessage(getString(R.string.requestfailed)) ;
        ActivityBinder.of(rv).showRetryButton();
        ActivityBinder.of(rv).showState();
    }

    // 网络错误
    private void showNetworkError(View rv) {
        // Used from onRequestFailure, when the request itself failed rather than returning an
        // error code.
        rv.setVisibility(View.GONE);
        ActivityBinder.of(rv).setIcon(R.drawable.wzhouhui_faild_icon) ;
        ActivityBinder.of(rv).setMessage(getString(R.string.tlib_network_error)) ;
        ActivityBinder.of(rv).showRetryButton();
        ActivityBinder.of(rv).showState();
    }

    // 无优惠券
    private void showEmptyNoCoupon(View rv) {
        // Shown when a list loads with zero coupons. No retry button, since the request succeeded.
        rv.setVisibility(View.GONE);
        ActivityBinder.of(rv).setIcon(R.drawable.empty_coupon_icon) ;
        ActivityBinder.of(rv).setMessage(getString(R.string.confirm_no_coupon)) ;
        ActivityBinder.of(rv).hideRetryButton() ;
        ActivityBinder.of(rv).showState();
    }

    /**
     * Builds the three pages from the same layout. Each page gets its own RecyclerView, spacing
     * decoration, adapter and ActivityBinder state view, then the pages go into TabPagerAdapter
     * with titles from the mine_youhuijuan string array.
     */
    private void initPagerViews() {
        View pager1 = inflater.inflate(R.layout.view_coupon_pager, null);
        unuseRecycler = ((RecyclerView) pager1.findViewById(R.id.recycle_coupon));
        unuseRecycler.setLayoutManager(new LinearLayoutManager(this));
        unuseRecycler.addItemDecoration(new SpaceItemDecoration(this, 10, false));
        // Links this RecyclerView to the state view inside the same page, found by STATE_VIEW_ID,
        // and sets itemClickListener as its retry handler. Every later ActivityBinder.of(recycler)
        // call relies on this link.
        ActivityBinder.of(unuseRecycler).attach(pager1.findViewById(ActivityBinder.STATE_VIEW_ID), itemClickListener);
        // Preconfigures the empty look before any data arrives. It stays hidden until a show call.
        showEmptyState(unuseRecycler);
        unuseAdapter = new CouponListAdapter(this);
        unuseRecycler.setAdapter(unuseAdapter);
        pageViews.add(pager1);

        View pager2 = inflater.inflate(R.layout.view_coupon_pager, null);
        useRecycler = ((RecyclerView) pager2.findViewById(R.id.recycle_coupon));
        useRecycler.setLayoutManager(new LinearLayoutManager(this));
        useRecycler.addItemDecoration(new SpaceItemDecoration(this, 10, false));
        ActivityBinder.of(useRecycler).attach(pager2.findViewById(ActivityBinder.STATE_VIEW_ID), itemClickListener);
        showEmptyState(useRecycler);
        useAdapter = new CouponListAdapter(this);
        useRecycler.setAdapter(useAdapter);
        pageViews.add(pager2);

        View pager3 = inflater.inflate(R.layout.view_coupon_pager, null);
        loseRecycler = ((RecyclerView) pager3.findViewById(R.id.recycle_coupon));
        loseRecycler.setLayoutManager(new LinearLayoutManager(this));
        loseRecycler.addItemDecoration(new SpaceItemDecoration(this, 10, false));
        ActivityBinder.of(loseRecycler).attach(pager3.findViewById(ActivityBinder.STATE_VIEW_ID), itemClickListener);
        showEmptyState(loseRecycler);
        loseAdapter = new CouponListAdapter(this);
        loseRecycler.setAdapter(loseAdapter);
        pageViews.add(pager3);

        pagerAdapter = new TabPagerAdapter(pageViews, getResources().getStringArray(R.array.mine_youhuijuan));
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every page attached. The fields holding the
        // RecyclerViews therefore always refer to live views, even when a page is off screen.
        viewPager.setOffscreenPageLimit(2);
        setIndicatorPosition(0);
    }

    /**
     * Draws a bar one tab wide and 2dp tall under the selected tab. The bar is positioned by a
     * left margin inside indicatorLayout.
     */
    private void setIndicatorPosition(int pos) {
        // Clears the previous bar so only one indicator exists at a time.
        indicatorLayout.removeAllViews();
        // Each tab takes one margin on its left plus earlier tabs and their two margins. On a 1080
        // px screen, tabWidth is 216 and tabMargin 72: pos 0 gives 72, pos 1 gives 72×3+216 = 432,
        // pos 2 gives 72×5+432 = 792.
        int margin = tabMargin * (2 * pos + 1) + tabWidth * pos;
        indicatorView = new View(this);
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(tabWidth, AppUtils.dip2px(this, 2.0F));
        params.setMargins(margin, 0, 0, 0);
        indicatorView.setLayoutParams(params);
        indicatorView.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
        indicatorLayout.addView(indicatorView);
    }

    /**
     * Wires the buttons, the pager and both radio groups. The tab group drives the pager, and
     * onPageSelected drives the tab group back.
     */
    private void bindListeners() {
        exchangeButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(CouponListActivity.this);
        leftLayout.setOnClickListener(this);
        declareText.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_unuse:
                        // The current-item guards stop a loop. onPageSelected checks the tab,
                        // which re-enters here, but the pager is already on that page so nothing
                        // moves twice.
                        if (viewPager.getCurrentItem() != 0) {
                            viewPager.setCurrentItem(0, true);
                        }
                        break;
                    case R.id.tab_use:
                        if (viewPager.getCurrentItem() != 1) {
                            viewPager.setCurrentItem(1, true);
                        }
                        break;
                    case R.id.tab_lose:
                        if (viewPager.getCurrentItem() != 2) {
                            viewPager.setCurrentItem(2, true);
                        }
                        break;
                }
            }
        });
        // A mode change hides the keyboard, hides the visible list, recomputes onlineMode, empties
        // all three adapters and refetches the current page. The other pages refetch when shown,
        // because reloadCurrentPage marks every list stale.
        checkGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                AppUtils.hideSoftInput(CouponListActivity.this, group);
                // Runs only on the first mode change after start. It hides any state view left by
                // the initial load before the new mode loads.
                if (needClearOnCheck) {
                    ActivityBinder.of(unuseRecycler).hideState();
                    ActivityBinder.of(useRecycler).hideState();
                    ActivityBinder.of(loseRecycler).hideState();
                    needClearOnCheck = false;
                }
                // Hides the visible page's list so the old mode's coupons are not shown while the
                // new request runs.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        unuseRecycler.setVisibility(View.GONE);
                        break;
                    case 1:
                        useRecycler.setVisibility(View.GONE);
                        break;
                    case 2:
                        loseRecycler.setVisibility(View.GONE);
                        break;
                }
                // onlineMode is false when radio_online is checked and true for any other button.
                // requestCouponList adds "online" = "3" only when it is true.
                if (checkedId == R.id.radio_online) {
                    onlineMode = false;
                } else {
                    onlineMode = true;
                }
                // The adapters are cleared, but the cached lists are kept. They are refetched
                // anyway because every flag is set again below.
                if (useAdapter != null)
                    useAdapter.clear();
                if (unuseAdapter != null)
                    unuseAdapter.clear();
                if (loseAdapter != null)
                    loseAdapter.clear();
                reloadCurrentPage();
            }
        });
    }

    /**
     * Marks all six lists stale, then loads only the visible page. The others reload from handler
     * when the user next selects them.
     */
    private void reloadCurrentPage() {
        needLoadUnuseStore = true;
        needLoadUseStore = true;
        needLoadLoseStore = true;
        needLoadUnuseOnline = true;
        needLoadUseOnline = true;
        needLoadLoseOnline = true;
        // Posts the page index to the main-thread queue instead of calling handler directly, so
        // the load runs after the current callback returns.
        handler.sendEmptyMessageDelayed(viewPager.getCurrentItem(), 0);
    }

    /**
     * 解析优惠券列表
     *
     * @param couponType 优惠券类型
     * @param resultStr Json
     * @return CouponListResult
     */
    private CouponListResult parseCouponList(int couponType, String resultStr) {
        // result starts with no coupons set. Callers treat a null list, or a needLoad flag still
        // true afterwards, as a failed request.
        CouponListResult result = new CouponListResult();
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            // Only code 0 counts as success. Any other code shows the server's msg as a toast and
            // leaves the list unset.
            if (code == 0) { // 请求成功
                // The flag is cleared as soon as the code is 0, before the data array is read.
                markLoaded(couponType);
                JSONArray datasArray = jsonObject.optJSONArray("data");
                ArrayList<Coupon> couponArrayList = new ArrayList<>();
                // A response with code 0 but no "data" array makes optJSONArray return null.
                // length() then throws, which the catch below absorbs, leaving the coupons unset.
                for (int i = 0; i < datasArray.length(); i++) {
                    JSONObject couponObject = datasArray.optJSONObject(i);
                    Coupon coupon = parseCoupon(couponObject);
                    if (coupon != null) {
                        couponArrayList.add(coupon);
                    }
                }
                result.setCoupons(couponArrayList);
            } else {
                // The server message is shown as is. With no "msg" key, optString yields an empty
                // string.
                ToastUtil.show(this, msg);
            }
        } catch (Exception e) {
            // A body that is not valid JSON also ends here; the caller gets a result with no
            // coupons.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 解析一张具体的优惠券
     *
     * @param couponObject JSONObject
     * @return Coupon
     */
    private Coupon parseCoupon(JSONObject couponObject) {
        // Returns null for a null entry; parseCouponList skips such entries, so a sparse data
        // array gives a shorter list rather than a crash.
        Coupon coupon = null;
        if (couponObject != null) {
            coupon = new Coupon();
            // Missing keys do not fail: org.json's optString returns an empty string and optInt
            // returns 0, so the setters always receive a value.
            coupon.setId(couponObject.optString("id"));
            coupon.setCode(couponObject.optString("code"));
            coupon.setCodeDesc(couponObject.optString("code_desc"));
            coupon.setStartTime(couponObject.optString("start_time"));
            coupon.setExpTime(couponObject.optString("exp_time"));
            coupon.setYouhuilv(couponObject.optString("youhuilv"));
            coupon.setUsers(couponObject.optString("users"));
            coupon.setGoods(couponObject.optString("goods"));
            coupon.setGoodsId(couponObject.optString("goods_id"));
            coupon.setBrand(couponObject.optString("brand"));
            coupon.setCatId(couponObject.optString("cat_id"));
            coupon.setFangshi(couponObject.optString("fangshi"));
            coupon.setName(couponObject.optString("name"));
            coupon.setType(couponObject.optInt("type"));
            coupon.setLinkUrl(couponObject.optString("linkUrl"));
            coupon.setMobileLinkUrl(couponObject.optString("m_linkUrl"));
            coupon.setShowAimTitle(couponObject.optString("showAimTitle"));
            coupon.setShowDiscountTitle(couponObject.optString("showDiscountTitle"));
            coupon.setShowDiscountMoney(couponObject.optString("showDiscountMoney"));
            coupon.setDiscountMoney(couponObject.optString("discountMoney"));
            coupon.setStartDate(couponObject.optString("startDate"));
            coupon.setEndDate(couponObject.optString("endDate"));
            coupon.setTag(couponObject.optString("tag"));
            // The link block is optional. When it is absent, the link type, target URL and link
            // values are left unset on the coupon.
            JSONObject linkObject = couponObject.optJSONObject("link");
            if (linkObject != null) {
                int linkType = linkObject.optInt("link_type");
                String linkUrl = linkObject.optString("link_url");
                ArrayList<String> links = new ArrayList<>();
                JSONArray linkArray = linkObject.optJSONArray("link_value");
                // A missing link_value array leaves an empty list; entries are read as strings
                // whatever their JSON type.
                if (linkArray != null)
                    for (int i = 0; i < linkArray.length(); i++) {
                        links.add(linkArray.optString(i));
                    }
                coupon.setLinkType(linkType);
                coupon.setLinkTargetUrl(linkUrl);
                coupon.setLinkValues(links);
            }
            coupon.setCouponRule(couponObject.optString("coupon_rule"));
            coupon.setExpSoon(couponObject.optInt("exp_soon"));
        }
        return coupon;
    }

    /**
     * 标记某种优惠券类型已经请求过接口
     */
    private void markLoaded(int couponType) {
        // Maps a request type id to its needLoad flag. onRequestSuccess checks that flag right
        // after parsing to tell success from failure.
        switch (couponType) {
            case unuseStoreType:
                needLoadUnuseStore = false;
                break;
            case useStoreType:
                needLoadUseStore = false;
                break;
            case loseStoreType:
                needLoadLoseStore = false;
                break;
            case unuseOnlineType:
                needLoadUnuseOnline = false;
                break;
            case useOnlineType:
                needLoadUseOnline = false;
                break;
            case loseOnlineType:
                needLoadLoseOnline = false;
                break;
            case exchangeType:
                if (onlineMode) {
                    needLoadUnuseOnline = false;
                } else {
                    needLoadUnuseStore = false;
                }
                break;
        }
    }

    /**
     * 处理兑换结果
     *
     * @param resultStr 返回结果
     */
    private void handleExchangeResult(String resultStr) {
        // Redemption replies are parsed here, not in parseCouponList, so markLoaded is not called
        // for them.
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            int code = jsonObject.optInt("code");
            if (code == 0) {
                // A redeemed coupon lands in the unuse list of the current mode, so only that list
                // is marked stale.
                if (onlineMode) {
                    needLoadUnuseOnline = true;
                } else {
                    needLoadUnuseStore = true;
                }
                // If page 0 is already visible, the reload is posted directly. Otherwise moving
                // the pager triggers onPageSelected, which posts message 0 itself.
                if (viewPager.getCurrentItem() == 0) {
                    handler.sendEmptyMessageDelayed(0, 0);
                } else {
                    viewPager.setCurrentItem(0, true);
                }
            }
            // The server message is toasted whether or not the code is 0, so the user sees both
            // success and rejection text.
            ToastUtil.show(getApplicationContext(), jsonObject.optString("msg"));
        } catch (Exception e) {
            ToastUtil.show(getApplicationContext(), R.string.error_coupun_duihuan);
            e.printStackTrace();
        }
    }

    // 状态页重试：重新加载当前页
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        // Retry from a state view reloads the current page without resetting any flags. A list
        // that already loaded is redrawn from its cache; one still flagged is requested again.
        @Override public void onClick(View v) {
            handler.sendEmptyMessageDelayed(viewPager.getCurrentItem(), 0);
        }
    };

    /**
     * Parses the response for the matching page and mode, caches it, and shows the failed state,
     * the empty state or the filled list. A redemption reply is handed to handleExchangeResult.
     */
    @Override public void onRequestSuccess(int api, Object tag, String rawData) {
        // A response that arrives after the activity started finishing is dropped, so no views are
        // touched during teardown.
        if (isFinishing()) return;
        // Any response, even a failed one, ends the first-load phase, so later spinners show no
        // text.
        firstLoad = false;
        switch (api) {
            case unuseStoreType:
                // The store and online branches for the same status write to the same RecyclerView
                // and adapter. Only the cache and flag differ.
                unuseStoreCoupons = parseCouponList(api, rawData).getCoupons();
                // The flag is still true only if parseCouponList saw a non-zero code or hit an
                // exception. Either case shows the failed state with a retry button.
                if (unuseStoreCoupons == null || needLoadUnuseStore) {
                    showRequestFailed(unuseRecycler);
                } else {
                    // Zero coupons from a successful call shows the empty state, not a failure.
                    if (unuseStoreCoupons.size() == 0) {
                        showEmptyNoCoupon(unuseRecycler);
                    } else {
                        ActivityBinder.of(unuseRecycler).hideState();
                        // The second argument is the page status (1 unuse, 2 use, 3 lose);
                        // onlineMode is passed along with it.
                        unuseAdapter.setData(unuseStoreCoupons, 1,onlineMode);
                        unuseRecycler.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case useStoreType:
                useStoreCoupons = parseCouponList(api, rawData).getCoupons();
                if (useStoreCoupons == null || needLoadUseStore) {
                    showRequestFailed(useRecycler);
                } else {
                    if (useStoreCoupons.size() == 0) {
                        showEmptyNoCoupon(useRecycler);
                    } else {
                        ActivityBinder.of(useRecycler).hideState();
                        useAdapter.setData(useStoreCoupons, 2,onlineMode);
                        useRecycler.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case loseStoreType:
                loseStoreCoupons = parseCouponList(api, rawData).getCoupons();
                if (loseStoreCoupons == null || needLoadLoseStore) {
                    showRequestFailed(loseRecycler);
                } else {
                    if (loseStoreCoupons.size() == 0) {
                        showEmptyNoCoupon(loseRecycler);
                    } else {
                        ActivityBinder.of(loseRecycler).hideState();
                        loseAdapter.setData(loseStoreCoupons, 3,onlineMode);
                        loseRecycler.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case unuseOnlineType:
                unuseOnlineCoupons = parseCouponList(api, rawData).getCoupons();
                if (unuseOnlineCoupons == null || needLoadUnuseOnline) {
                    showRequestFailed(unuseRecycler);
                } else {
                    if (unuseOnlineCoupons.size() == 0) {
                        showEmptyNoCoupon(unuseRecycler);
                    } else {
                        ActivityBinder.of(unuseRecycler).hideState();
                        unuseAdapter.setData(unuseOnlineCoupons, 1,onlineMode);
                        unuseRecycler.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case useOnlineType:
                useOnlineCoupons = parseCouponList(api, rawData).getCoupons();
                if (useOnlineCoupons == null || needLoadUseOnline) {
                    showRequestFailed(useRecycler);
                } else {
                    if (useOnlineCoupons.size() == 0) {
                        showEmptyNoCoupon(useRecycler);
                    } else {
                        ActivityBinder.of(useRecycler).hideState();
                        useAdapter.setData(useOnlineCoupons, 2,onlineMode);
                        useRecycler.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case loseOnlineType:
                loseOnlineCoupons = parseCouponList(api, rawData).getCoupons();
                if (loseOnlineCoupons == null || needLoadLoseOnline) {
                    showRequestFailed(loseRecycler);
                } else {
                    if (loseOnlineCoupons.size() == 0) {
                        showEmptyNoCoupon(loseRecycler);
                    } else {
                        ActivityBinder.of(loseRecycler).hideState();
                        loseAdapter.setData(loseOnlineCoupons, 3,onlineMode);
                        loseRecycler.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case exchangeType:
                handleExchangeResult(rawData);
                break;
        }
    }

    /**
     * Transport failures show a network error with retry on the page for that request type. A
     * failed redemption only shows a toast.
     */
    @Override public void onRequestFailure(int api, Object tag) {
        if (isFinishing()) return;
        switch (api) {
            case unuseStoreType:
                showNetworkError(unuseRecycler);
                break;
            case useStoreType:
                showNetworkError(useRecycler);
                break;
            case loseStoreType:
                showNetworkError(loseRecycler);
                break;
            case unuseOnlineType:
                showNetworkError(unuseRecycler);
                break;
            case useOnlineType:
                showNetworkError(useRecycler);
                break;
            case loseOnlineType:
                showNetworkError(loseRecycler);
                break;
            case exchangeType:
                ToastUtil.show(CouponListActivity.this, R.string.network_error);
                break;
        }
    }

    /**
     * The loading dialog is shown only by requestExchange, so only the redemption request
     * dismisses it here, whether it succeeded or failed.
     */
    @Override public void onRequestFinish(int api, Object tag) {
        switch (api) {
            case exchangeType:
                LoadingDialog.dismiss();
                break;
        }
    }

    /**
     * msg.what is the page index 0 to 2. For each page, onlineMode picks the online or store list.
     * A set needLoad flag triggers requestCouponList with that page's request type and status;
     * otherwise the cached list is redrawn with no request.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Page 0 is the unuse list: type 4 online or 1 store, server status 1, first page.
                case 0:
                    if (onlineMode) {
                        if (needLoadUnuseOnline) {
                            requestCouponList(unuseOnlineType, 1, 1);
                        } else {
                            // A null or empty cache shows the empty state rather than requesting
                            // again, since a cleared flag means the server already answered.
                            if (unuseOnlineCoupons == null || unuseOnlineCoupons.size() <= 0) {
                                showEmptyNoCoupon(unuseRecycler);
                            } else {
                                ActivityBinder.of(unuseRecycler).hideState();
                                unuseAdapter.setData(unuseOnlineCoupons, 1,onlineMode);
                                unuseRecycler.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (needLoadUnuseStore) {
                            requestCouponList(unuseStoreType, 1, 1);
                        } else {
                            if (unuseStoreCoupons == null || unuseStoreCoupons.size() <= 0) {
                                showEmptyNoCoupon(unuseRecycler);
                            } else {
                                ActivityBinder.of(unuseRecycler).hideState();
                                unuseAdapter.setData(unuseStoreCoupons, 1,onlineMode);
                                unuseRecycler.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                // Page 1 is the use list: type 5 online or 2 store, server status 2.
                case 1:
                    if (onlineMode) {
                        if (needLoadUseOnline) {
                            requestCouponList(useOnlineType, 2, 1);
                        } else {
                            if (useOnlineCoupons == null || useOnlineCoupons.size() <= 0) {
                                showEmptyNoCoupon(useRecycler);
                            } else {
                                ActivityBinder.of(useRecycler).hideState();
                                useAdapter.setData(useOnlineCoupons, 2,onlineMode);
                                useRecycler.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (needLoadUseStore) {
                            requestCouponList(useStoreType, 2, 1);
                        } else {
                            if (useStoreCoupons == null || useStoreCoupons.size() <= 0) {
                                showEmptyNoCoupon(useRecycler);
                            } else {
                                ActivityBinder.of(useRecycler).hideState();
                                useAdapter.setData(useStoreCoupons, 2,onlineMode);
                                useRecycler.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                // Page 2 is the lose list: type 6 online or 3 store, server status 3.
                case 2:
                    if (onlineMode) {
                        if (needLoadLoseOnline) {
                            requestCouponList(loseOnlineType, 3, 1);
                        } else {
                            if (loseOnlineCoupons == null || loseOnlineCoupons.size() <= 0) {
                                showEmptyNoCoupon(loseRecycler);
                            } else {
                                ActivityBinder.of(loseRecycler).hideState();
                                loseAdapter.setData(loseOnlineCoupons, 3,onlineMode);
                                loseRecycler.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (needLoadLoseStore) {
                            requestCouponList(loseStoreType, 3, 1);
                        } else {
                            if (loseStoreCoupons == null || loseStoreCoupons.size() <= 0) {
                                showEmptyNoCoupon(loseRecycler);
                            } else {
                                ActivityBinder.of(loseRecycler).hideState();
                                loseAdapter.setData(loseStoreCoupons, 3,onlineMode);
                                loseRecycler.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * One handler for the back area, the coupon explanation link, the redeem button and the state
     * view's retry button.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left: // 返回
                finish();
                break;
            case R.id.txt_coupon_declare: // 优惠券说明
                // Opens the coupon explanation page at AppConfig.COUPON_TIP_URL in the app's web
                // view, with the tip_coupon string as its title.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.tip_coupon));
                intent.putExtra("url", AppConfig.COUPON_TIP_URL);
                startActivity(intent);
                break;
            case R.id.btn_duihuan: // 兑换
                onExchangeClick();
                break;
            // Same as itemClickListener: reloads the visible page, using the cache where its flag
            // is already cleared.
            case R.id.btn_tlib_error:
                handler.sendEmptyMessageDelayed(viewPager.getCurrentItem(), 0);
                break;
        }
    }

    /**
     * Runs for swipes and for programmatic moves. It syncs the tab radio, moves the indicator,
     * hides the keyboard and posts a load for the new page.
     */
    @Override public void onPageSelected(int position) {
        switch (position) {
            case 0:
                // Checking only when the tab differs avoids re-entering the tab listener for a
                // page the user reached by tapping that tab.
                if (tabGroup.getCheckedRadioButtonId() != R.id.tab_unuse) {
                    tabGroup.check(R.id.tab_unuse);
                }
                break;
            case 1:
                if (tabGroup.getCheckedRadioButtonId() != R.id.tab_use) {
                    tabGroup.check(R.id.tab_use);
                }
                break;
            case 2:
                if (tabGroup.getCheckedRadioButtonId() != R.id.tab_lose) {
                    tabGroup.check(R.id.tab_lose);
                }
                break;
        }
        setIndicatorPosition(position);
        AppUtils.hideSoftInput(CouponListActivity.this, new View(CouponListActivity.this));
        // Each page selection loads or redraws that page. Pages become stale only when
        // reloadCurrentPage or a redemption sets their flags.
        handler.sendEmptyMessageDelayed(position, 0);
    }

    /**
     * 兑换按钮点击
     */
    private void onExchangeClick() {
        // Reads and trims the code first. An empty result shows a toast and returns focus to the
        // field; otherwise a confirm dialog runs requestExchange on OK and does nothing on cancel.
        AppUtils.hideSoftInput(CouponListActivity.this, new View(CouponListActivity.this));
        couponCode = couponEdit.getText().toString().trim();
        if (TextUtils.isEmpty(couponCode)) {
            ToastUtil.show(CouponListActivity.this, R.string.empty_coupon_code);
            couponEdit.requestFocus();
        } else {
            new AlertDialogBuilder(CouponListActivity.this).setMessage(R.string.sure_switch_coupon)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        requestExchange();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
        }
    }

    /**
     * 请求兑换接口
     */
    private void requestExchange() {
        // The dialog stays up until onRequestFinish sees exchangeType.
        LoadingDialog.show(this, R.string.loading, true);
        HashMap<String, Object> params = new HashMap<>();
        // Sends the code saved when the button was pressed, not the field's current text.
        params.put("pcode", couponCode);
        ApiClient.request(exchangeType, "coupon.conversion", params, CouponListActivity.this);
    }

    /**
     * 请求优惠券列表
     * @param requestType 请求标识
     * @param couponType The coupon's type
     * @param page The page
     */
    public void requestCouponList(int requestType, int couponType, int page) {
        // Shows loading on the page matching couponType. Callers in this class pass the status 1
        // to 3, and the 4 to 6 cases map to the same pages.
        switch (couponType) {
            case 1:
            case 4:
                showLoading(unuseRecycler, firstLoad);
                break;
            case 2:
            case 5:
                showLoading(useRecycler, firstLoad);
                break;
            case 3:
            case 6:
                showLoading(loseRecycler, firstLoad);
                break;
        }
        HashMap<String, Object> params = new HashMap<>();
        // The "online" parameter is added only when onlineMode is true, so the two modes differ in
        // this single parameter.
        if (onlineMode) {
            params.put("online", "3");
        }
        params.put("type", couponType);
        params.put("page", page);
        // The same page number goes out under both "page" and "pageNo", with a page size of 10.
        // Every call in this class asks for page 1.
        params.put("pageNo", page);
        params.put("page_size", 10);
        ApiClient.request(requestType, "coupon.list", params, CouponListActivity.this);
    }

    /**
     * Scroll callbacks are unused; all page handling is in onPageSelected.
     */
    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override public void onPageScrollStateChanged(int state) {

    }

}
