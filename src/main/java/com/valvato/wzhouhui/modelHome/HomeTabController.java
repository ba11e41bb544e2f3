/*
 * Runs one tab of a home screen. A tab whose type is 3 is handed to a HomeWebPage web view. Any
 * other tab becomes a pull-to-refresh RecyclerView that shows a "head" of promotional modules
 * above a paged list of goods. Loading is driven by a Handler message and uses two kinds of
 * request: one for the module head and one for each goods page. The head and page responses can
 * arrive in either order, so the headLoading and loadingMore flags decide which response hands the
 * combined list to the adapter and clears the loading indicators. Each refresh bumps a generation
 * counter, and every request carries the counter value it was sent with.
 */
package com.valvato.wzhouhui.modelHome;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.ApiConstants;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.widget.PageStatusHelper;
import com.valvato.wzhouhui.modelHome.adapter.HomeAdapter;
import com.valvato.wzhouhui.modelHome.tab.HomeTabFragment;
import com.valvato.wzhouhui.modelHome.bean.BeanHead;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadAct;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadAdvertise1;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadAdvertise2;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadAdvertise3;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadBanner;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadBrand1;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadBrand2;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadIcons;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadPrograme1;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadPrograme1Item;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadPrograme2;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadPromp;
import com.valvato.wzhouhui.modelHome.bean.BeanHomeTab;
import com.valvato.wzhouhui.modelHome.bean.BeanItemType1;
import com.valvato.wzhouhui.modelHome.bean.BeanItemType2;
import com.valvato.wzhouhui.modelOthers.filter.WebViewJsBridge;
import com.solnedex.pullToRefresh.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTabController implements View.OnClickListener, RequestHelper.ResponseListener {
    private final String tag = "PagerManager";
    /**
     * Serves two roles. It is the request code for the module (head) request, and it is the
     * show_type value that picks one layout variant in parseAdvertise, parseBrand and
     * parsePrograme. parseAdvertise and parsePrograme map it to their first bean, but parseBrand
     * maps it to BeanHeadBrand2.
     */
    private final int initialType = 1;
    /**
     * The request code for a goods-page request. It is also the show_type value for the second
     * layout variant: BeanHeadAdvertise2 and BeanHeadPrograme2, but BeanHeadBrand1 in parseBrand.
     */
    private final int secondaryType = 2;
    private MainActivity activity;

    private RecyclerView recyclerView;
    private HomeAdapter adapter;

    private View rootView;
    private PullToRefreshView refreshView;

    private View backToTopView;
    private HomeTabFragment listener;

    private LinearLayoutManager layoutManager;

    private HomeWebPage webTab;

    /**
     * Net vertical pixels scrolled, summed from every onScrolled delta. Scrolling back up adds
     * negative deltas, so the value tracks distance from the top. It is compared with twice the
     * screen width to decide whether the back-to-top button shows.
     */
    private int scrollOffset;
    /**
     * True while the list is dragging or settling, false once it is idle. Other code can read it
     * through isScrolling.
     */
    private boolean scrolling;

    /**
     * Set while a head request is in flight and cleared when its response or failure arrives.
     * parseNextPage checks it to decide whether it may publish the list itself.
     */
    private boolean headLoading;
    /**
     * Set while a goods-page request is in flight. It blocks duplicate page requests, and
     * parseHead checks it to hold back publishing until the page arrives.
     */
    private boolean loadingMore;
    /**
     * Counts refreshes. Each request carries the count it was sent under, so a response to a
     * request sent before the last refresh is skipped on arrival.
     */
    private int loadGeneration;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that builds
     * the controller. what 0 runs loadData, what 1 stops the refresh spinner, and what 2 snaps the
     * list to the top after a smooth scroll.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The flag travels in the message bundle. A message without it counts as a
                    // plain load, which shows the full-page loading state.
                    boolean isPullToRefresh = msg.getData().getBoolean("isPullToRefresh", false);
                    loadData(isPullToRefresh);
                    break;

                case 1:
                    refreshView.setRefreshing(false);
                    break;
                case 2:
                    // layoutManager is only created by initView, so a web tab (type 3) has none
                    // and ignores this message.
                    if (layoutManager == null)
                        return;

                    // Sent 1500 ms after the back-to-top smooth scroll. If the list has not
                    // reached row 0 by then, it jumps there at once. Any touch on the list removes
                    // this message first.
                    if (layoutManager.findFirstVisibleItemPosition() != 0) {
                        recyclerView.scrollToPosition(0);
                    }
                    break;

                default:
                    break;
            }
        };
    };
    /**
     * Module data parsed from the head response. It is null again after every refresh.
     */
    private BeanHead head;
    /**
     * The combined list handed to the adapter. When the head has data it sits at index 0, followed
     * by goods in the order their pages arrived.
     */
    private ArrayList<Serializable> items;
    /**
     * Only the most recent page's goods. An empty or null value makes loadData ask for a page
     * again.
     */
    private ArrayList<Serializable> pageItems;
    /**
     * Both values are copied from the server's curPage and totalPages. They start at 0, so no
     * scroll-triggered paging happens until the first page response arrives.
     */
    private int currentPage;
    private int totalPages;

    private int tabIndex;
    private BeanHomeTab tabBean;

    /**
     * Only stores references. No view is built until getView is first called.
     */
    public HomeTabController(HomeTabFragment listener, MainActivity activity, int tabIndex, BeanHomeTab tabBean) {
        this.listener = listener;
        this.activity = activity;
        this.tabIndex = tabIndex;
        this.tabBean = tabBean;

    }

    public HomeWebPage getWebTab() {
        return this.webTab;
    }

    /**
     * Returns null for list tabs and for web tabs whose page has not been built yet.
     */
    public WebViewJsBridge getTabInfo() {
        return webTab == null ? null : webTab.getWebHelper();
    }

    /**
     * Returns false for list tabs, because webTab is only set for tab type 3.
     */
    public boolean canGoBack() {
        if (this.webTab != null) {
            WebView webView = this.webTab.getWebView();
            if (webView != null) {
                return webView.canGoBack();
            }
        }
        return false;
    }

    public void goBack() {
        if (this.webTab != null) {
            WebView webView = this.webTab.getWebView();
            if (webView != null) {
                webView.goBack();
            }
        }
    }

    /**
     * Builds the view lazily on the first call and returns the same instance after that. Type 3
     * yields the web page's root view. Other types inflate the list layout and wire it up in
     * initView.
     */
    public View getView() {
        if (this.rootView == null) {
            if (tabBean.getTab_type() == 3) {
                webTab = new HomeWebPage(activity, this.tabBean.getValue());
                rootView = webTab.getRootView();
            } else {
                rootView = LayoutInflater.from(activity).inflate(R.layout.include_tab_home, null);
                this.initView();
            }
        }
        return rootView;
    }

    /**
     * Wires the list, adapter, pull-to-refresh, scroll tracking, back-to-top button and
     * empty-state retry. It runs once, from getView.
     */
    private void initView() {
        View emptyView = rootView.findViewById(R.id.include_nodatafound);

        backToTopView = rootView.findViewById(R.id.v_back2page1);
        // Stays hidden until the user has scrolled far enough, as set in the scroll listener
        // below.
        backToTopView.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemViewCacheSize(5);

        adapter = new HomeAdapter(this, activity);
        recyclerView.setAdapter(adapter);

        refreshView = (PullToRefreshView) rootView.findViewById(R.id.pullToRefreshView);
        // A pull always goes through refresh(true). That discards all loaded data and bumps the
        // generation, and the true flag keeps the full-page loading view hidden while the pull
        // spinner shows.
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(true);
            }
        });
        refreshView.setShowDrawan(true);
        listener.setSearchBarVisible(false);

        // Example: a cached screen width of 1080 px gives a threshold of 2160 px of net scrolling
        // before the button appears.
        int backToTopScrollOffset = CommonUtils.getCachedScreenWidth(activity) * 2;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any non-idle state, dragging or settling, counts as scrolling.
                setScrolling(newState != RecyclerView.SCROLL_STATE_IDLE);
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();// 滚动时
                // Paging triggers only when the last adapter row is visible as the scroll state
                // changes. Example: currentPage 2 and totalPages 5 requests page 3. With 0 and 0
                // before the first response, nothing is requested.
                if (lastItemPosition == (adapter.getItemCount() - 1)) {
                    if (currentPage < totalPages) {
                        if (loadingMore) // 防止重复加载：上下拖拽
                            return;

                        // The footer is shown before the request goes out. parseNextPage or
                        // onFailure2 hides it again.
                        adapter.setLoadingFooter(true);
                        loadNextPage();
                    }
                }

                // Visibility is re-checked only on scroll-state changes, not on every onScrolled,
                // so it updates when a drag or fling begins or ends.
                if (scrollOffset > backToTopScrollOffset) {
                    backToTopView.setVisibility(View.VISIBLE);
                } else {
                    backToTopView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy;
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch cancels the pending jump to the top, so a snap scheduled by the
                // back-to-top button cannot pull the list away from a user who has started
                // scrolling.
                handler.removeMessages(2);
                return false;
            }
        });

        // Tapping the empty or no-data view retries at once as a non-pull load, which shows the
        // full-page loading state.
        PageStatusHelper.getInstance(this).bindView(emptyView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToTopView.setVisibility(View.GONE);
                scheduleLoad(0, false);
            }
        });

        backToTopView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_back2page1:
                // Ignored when there is nothing to scroll.
                if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
                    backToTopView.setVisibility(View.GONE);
                    recyclerView.smoothScrollToPosition(0);
                    // The smooth scroll may stop short over a long list. The delayed message
                    // finishes the job unless a touch cancels it.
                    handler.sendEmptyMessageDelayed(2, 1500);
                }
                break;
        }
    }

    /**
     * The steps run in a set order. The generation is bumped first so responses already in flight
     * are ignored when they arrive. Then all paging and loading state is cleared, and the adapter
     * is emptied before scheduleLoad runs. scheduleLoad skips loading when the adapter still holds
     * more than one row, so clearing after it would leave the tab empty with no request sent.
     */
    public void refresh(boolean isPullToRefresh) {
        loadGeneration++;
        items = null;
        head = null;
        pageItems = null;
        currentPage = 0;
        totalPages = 0;
        headLoading = false;
        loadingMore = false;

        adapter.clearItems();
        scheduleLoad(0, isPullToRefresh);
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * Any pending spinner stop is cancelled first, so only the outcome of this call decides when
     * the spinner closes. Web tabs never load here. If the list already shows more than one row,
     * nothing is fetched and the spinner is closed after 2000 ms. Otherwise a single load message
     * is queued after delayMillis.
     */
    public void scheduleLoad(long delayMillis, boolean isPullToRefresh) {
        handler.removeMessages(1);
        if (this.tabBean.getTab_type() == 3) {
            return;
        } else if (adapter.getItemCount() > 1) {
            handler.sendEmptyMessageDelayed(1, 2000);
            return;
        }

        if (!isPullToRefresh) {
            PageStatusHelper.getInstance(this).showLoading();
        }
        // Removes any queued load message so that at most one is waiting.
        cancelLoad();
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.getData().putBoolean("isPullToRefresh", isPullToRefresh);
        handler.sendMessageDelayed(msg, delayMillis);
    }

    public void cancelLoad() {
        handler.removeMessages(0);
    }

    /**
     * Requests the head unless a head with data is present, and requests the first page unless
     * page data is already present. Both requests can go out in the same call. If a head request
     * is already in flight, the method returns early and does not check pages either. When neither
     * request is outstanding at the end, the spinner closes right away.
     */
    private void loadData(boolean isPullToRefresh) {
        if (items == null) {
            items = new ArrayList<Serializable>();
        }

        if (head == null || !head.hasData()) {
            if (headLoading) { // 已经存在加载任务
                return;
            }

            // The full-page loading view is only for non-pull loads. A pull already shows its own
            // spinner.
            if (!isPullToRefresh) {
                PageStatusHelper.getInstance(this).showLoading();
            }

            // 加载头部数据
            headLoading = true;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("tab_id", tabBean.getTabId());
            // The request code selects parseHead in onSuccess. loadGeneration is passed as the
            // request parameter and compared when the response returns.
            RequestHelper.requestWithData(initialType, loadGeneration, ApiConstants.HOME_MODULES_URL, null, params, HomeTabController.this);
        }

        if (pageItems == null || pageItems.size() == 0) {
            if (loadingMore) {
                return;
            }

            // 加载Item数据
            if (!isPullToRefresh) {
                PageStatusHelper.getInstance(this).showLoading();
            }
            loadNextPage();
        }

        // Reached with both flags clear only when neither part needed a request, for example when
        // head and page data are both present.
        if (!headLoading && !loadingMore) {
            refreshView.setRefreshing(false);
        }
    }

    /**
     * Always asks for the page after currentPage. After a refresh that is page 1. After a response
     * with curPage 3 it is page 4.
     */
    private void loadNextPage() {
        loadingMore = true;
        if (items == null) {
            items = new ArrayList<Serializable>();
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tab_id", tabBean.getTabId());
        // The page number is sent as the integer currentPage + 1.
        params.put("page", currentPage + 1);
        RequestHelper.requestWithData(secondaryType, loadGeneration, ApiConstants.HOME_GOODS_URL, null, params, HomeTabController.this);
    }

    /**
     * Fills a new BeanHead from the module list. Any parse exception is caught and printed, and
     * modules parsed before it stay in the head. The method then decides, based on loadingMore,
     * whether to publish the list now or leave that to the page response.
     */
    private void parseHead(String json) {
        DebugLog.logWithLabel(json, "head" + tabIndex + ".txt");

        head = new BeanHead();

        BeanHeadBanner beanHeadBanner;
        BeanHeadIcons beanHeadIcons;
        BeanHeadAdvertise1 beanHeadAdvertise1;
        BeanHeadAdvertise2 beanHeadAdvertise2;
        BeanHeadBrand1 beanHeadBrand1;
        BeanHeadBrand2 beanHeadBrand2;
        BeanHeadPrograme1 beanHeadPrograme1;
        BeanHeadPrograme2 beanHeadPrograme2;
        BeanHeadPromp beanHeadPromp;
        BeanHeadAct beanHeadAct;
        BeanHeadAdvertise3 beanHeadAdvertise3;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Passed to the promotion module so that the bean holds the server's clock next to the
            // device clock.
            long serverTime = jsonObject.optLong("time");

            JSONObject dataJsonObject = jsonObject.optJSONObject("data");
            // A missing "data" object throws inside the try. The head then stays empty and the
            // no-data branch below runs.
            JSONArray modules = dataJsonObject.optJSONArray("moudle_list");
            if (modules != null) {
                int moudleType;
                int itemShowType;
                int visibility;
                int isDelete;

                String title;
                JSONArray list;
                JSONObject objectList;
                for (int i = 0; i < modules.length(); i++) { // 模块循环
                    JSONObject moduleObj = modules.optJSONObject(i);
                    // A missing module type becomes Integer.MIN_VALUE, which matches no case, so
                    // the module is dropped. A missing show_type means 1.
                    moudleType = moduleObj.optInt("moudle_type", Integer.MIN_VALUE);
                    itemShowType = moduleObj.optInt("show_type", 1);
                    visibility = moduleObj.optInt("is_show", 0);
                    isDelete = moduleObj.optInt("is_delete", 0);
                    // is_show defaults to 0, so a module must carry a nonzero is_show to appear.
                    if (visibility == 0 || isDelete == 1) {
                        continue;
                    }

                    title = moduleObj.optString("moudle_title");
                    list = moduleObj.optJSONArray("item_list");
                    // item_list is read both as an array and as an object. Only the promotion
                    // module (type 5) uses the object form. The others receive the array.
                    objectList = moduleObj.optJSONObject("item_list");
                    if ((list == null || list.length() == 0) && objectList == null) {
                        continue;
                    }

                    // Types without a case are skipped. Each parser returns null (except
                    // parseAdvertise3, parseAct and parsePrograme for show_type 1 or 2) when
                    // nothing usable is left, and a null result leaves that slot of the head
                    // unset.
                    switch (moudleType) {
                        case 1:
                            beanHeadBanner = parseBanner(list);
                            if (beanHeadBanner != null) {
                                head.setBeanHeadBanner(beanHeadBanner);
                            }
                            break;
                        case 2:
                            beanHeadIcons = parseIcons(list);
                            if (beanHeadIcons != null) {
                                head.setBeanHeadIcons(beanHeadIcons);
                            }
                            break;
                        case 3:
                            // The module's show_type picks the bean class. Values other than 1 or
                            // 2 return null and the module is skipped.
                            Serializable advertise = parseAdvertise(list, itemShowType);
                            if (advertise != null) {
                                if (advertise instanceof BeanHeadAdvertise1) {
                                    beanHeadAdvertise1 = (BeanHeadAdvertise1) advertise;
                                    head.setBeanHeadAdvertise1(beanHeadAdvertise1);
                                } else if (advertise instanceof BeanHeadAdvertise2) {
                                    beanHeadAdvertise2 = (BeanHeadAdvertise2) advertise;
                                    head.setBeanHeadAdvertise2(beanHeadAdvertise2);
                                }
                            }
                            break;
                        case 4:
                            Serializable brand = parseBrand(list, itemShowType);
                            if (brand != null) {
                                if (brand instanceof BeanHeadBrand1) {
                                    beanHeadBrand1 = (BeanHeadBrand1) brand;
                                    head.setBeanHeadBrand1(beanHeadBrand1);
                                } else if (brand instanceof BeanHeadBrand2) {
                                    beanHeadBrand2 = (BeanHeadBrand2) brand;
                                    head.setBeanHeadBrand2(beanHeadBrand2);
                                }
                            }
                            break;
                        case 5:
                            // Uses the object form of item_list together with the response's
                            // server time.
                            beanHeadPromp = parsePromp(objectList, serverTime);
                            if (beanHeadPromp != null) {
                                head.setBeanHeadPromp(beanHeadPromp);
                            }
                            break;
                        case 6:
                            Serializable programe = parsePrograme(list, title, itemShowType);
                            if (programe != null) {
                                if (programe instanceof BeanHeadPrograme1) {
                                    beanHeadPrograme1 = (BeanHeadPrograme1) programe;
                                    head.setBeanHeadPrograme1(beanHeadPrograme1);
                                } else if (programe instanceof BeanHeadPrograme2) {
                                    beanHeadPrograme2 = (BeanHeadPrograme2) programe;
                                    head.setBeanHeadPrograme2(beanHeadPrograme2);
                                }
                            }
                            break;
                        case 8:
                            beanHeadAct = parseAct(list, itemShowType);
                            if (beanHeadAct != null) {
                                head.setBeanHeadAct(beanHeadAct);
                            }
                            break;
                        case 9:
                            beanHeadAdvertise3 = parseAdvertise3(list);
                            if (beanHeadAdvertise3 != null) {
                                head.setBeanHeadAdvertise3(beanHeadAdvertise3);
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared before the checks below, so parseNextPage sees the head as finished from this
        // point on.
        headLoading = false;
        if (head.hasData()) {
            // Inserted at index 0, so the head comes before any goods already added by an earlier
            // page response.
            items.add(0, head);
            // While a page request is still in flight, publishing is left to parseNextPage. That
            // keeps the spinner up until both parts have arrived.
            if (!loadingMore) {
                adapter.setItems(items);
                PageStatusHelper.getInstance(this).hideAll();
                refreshView.setRefreshing(false);
            }
        } else if (items.size() > 0 && !loadingMore) {
            adapter.setItems(items);
            PageStatusHelper.getInstance(this).hideAll();
            refreshView.setRefreshing(false);
        } else {
            // Reached when the head is empty and either no goods have arrived or a page is still
            // loading. A later page response with goods hides this state again through hideAll.
            PageStatusHelper.getInstance(this).showNoData();
        }
    }

    /**
     * Replaces pageItems with the goods of one page and updates the paging counters. It appends to
     * items and publishes unless the head is still loading. Exceptions are caught and printed,
     * keeping whatever goods were parsed before the failure.
     */
    private void parseNextPage(String json) {
        pageItems = new ArrayList<Serializable>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataJsonObject = jsonObject.optJSONObject("data");

            // A missing curPage reads as 0, so the next loadNextPage asks for page 1 again.
            currentPage = dataJsonObject.optInt("curPage");
            totalPages = dataJsonObject.optInt("totalPages");
            DebugLog.logValue("HomeModelNextPage write pageNumber:" + currentPage);
            DebugLog.logValue("HomeModelNextPage write pageCount:" + totalPages);

            // show_type chooses the item bean for the whole page. A missing or unknown value
            // (anything other than 1 or 2) yields no items.
            int itemShowType = dataJsonObject.optInt("show_type");
            // The section title falls back to a string resource when the response has none.
            String mTempMoudleTitle = dataJsonObject.optString("moudle_title", activity.getString(R.string.danpintuijian));
            JSONArray goodsList = dataJsonObject.optJSONArray("goodsList");
            if (goodsList != null) {
                JSONObject goodsObject;
                Serializable item;
                int count = goodsList.length();

                for (int i = 0; i < count; i++) {
                    goodsObject = goodsList.optJSONObject(i);
                    if (goodsObject == null) {
                        continue;
                    }

                    String itemIconUrl;
                    // The Android-specific image wins. goods_img is used only when android_img is
                    // empty.
                    String android_img = goodsObject.optString("android_img");
                    String goods_img = goodsObject.optString("goods_img");
                    if (!TextUtils.isEmpty(android_img)) {
                        itemIconUrl = android_img;
                    } else {
                        itemIconUrl = goods_img;
                    }

                    String item_title = goodsObject.optString("goods_title");
                    String item_remark = goodsObject.optString("remark");
                    String goods_number = goodsObject.optString("goods_number");
                    String item_actionValue = goodsObject.optString("goods_id");

                    // optDouble gives NaN for a missing or non-numeric price, and that NaN is
                    // passed on to the bean as is.
                    double item_price = goodsObject.optDouble("shop_price");
                    double item_oriprice = goodsObject.optDouble("market_price");
                    String brand_id = goodsObject.optString("brand_id");
                    String brand_name = goodsObject.optString("brand_name");
                    // On Android, optString turns a JSON null into the text "null". This line and
                    // the ones like it turn that text back into a real null.
                    brand_name = "null".equals(brand_name) ? null : brand_name;

                    String brand_logo = goodsObject.optString("brand_logo");
                    brand_logo = "null".equals(brand_logo) ? null : brand_logo;
                    String maidian = goodsObject.optString("maidian");
                    maidian = "null".equals(maidian) ? null : maidian;
                    String goods_remarks = goodsObject.optString("goods_remarks");
                    goods_remarks = "null".equals(goods_remarks) ? null : goods_remarks;
                    String country_flag = goodsObject.optString("country_flag");
                    country_flag = "null".equals(country_flag) ? null : country_flag;
                    int bindnum = goodsObject.optInt("bind_num");
                    int bindtype = goodsObject.optInt("bind_type");
                    double managefee = goodsObject.optDouble("save_price");
                    int commentcount = goodsObject.optInt("comment_count");
                    int favorite_count = goodsObject.optInt("favorite_count");
                    int iscollect = goodsObject.optInt("is_collect");
                    int goods_Points = goodsObject.optInt("points");
                    // Reset on each pass so that an unknown show_type cannot reuse the previous
                    // goods item.
                    item = null;

                    if (itemShowType == 1) {
                        item = new BeanItemType1(goods_number, itemIconUrl, item_title, item_remark, item_actionValue,
                                item_price, item_oriprice,  brand_id, brand_name, brand_logo, maidian,
                                goods_remarks, country_flag, bindnum, bindtype, managefee, commentcount,
                                favorite_count, iscollect, mTempMoudleTitle, goods_Points);
                    } else if (itemShowType == 2) {
                        item = new BeanItemType2(goods_number, itemIconUrl, item_title, item_remark,
                                item_actionValue, item_price, item_oriprice, brand_id, brand_name, brand_logo,
                                maidian, goods_remarks, country_flag, bindnum, bindtype, managefee,
                                commentcount, favorite_count, iscollect, mTempMoudleTitle, goods_Points);
                    }

                    if (item != null) {
                        pageItems.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared before the checks below, so a head response that arrives later sees the page as
        // done and publishes the list itself.
        loadingMore = false;
        if (pageItems.size() > 0) {
            // Goods are appended after the existing items, so the head (if any) stays at index 0
            // and pages keep their order.
            items.addAll(pageItems);
            if (!headLoading) {
                adapter.setItems(items);
                adapter.setLoadingFooter(false);
                PageStatusHelper.getInstance(this).hideAll();
                refreshView.setRefreshing(false);
            }
        } else {
            // An empty page leaves pageItems at size 0, so the next loadData will request the page
            // again.
            if (headLoading) { // 头部数据未加载完:不关闭刷新控件
                adapter.setLoadingFooter(false);
            } else { // 头部数据已加载:关闭刷新控件，隐藏底部
                adapter.setItems(items);
                adapter.setLoadingFooter(false);
                refreshView.setRefreshing(false);
                // The no-data view is shown only when both the head and this page are empty.
                if (head == null || !head.hasData()) {
                    PageStatusHelper.getInstance(this).showNoData();
                } else {
                    PageStatusHelper.getInstance(this).hideAll();
                }
            }
        }
    }

    /**
     * Keeps the banner items that are shown, not deleted, and either have no channel or have
     * channel "channel3". Returns null when none are left. Each image URL is sized to the screen
     * by replacing "orig" in it. Example: a 720 px wide screen falls in the 960 bucket, so
     * ".../orig/a.jpg" becomes ".../750/a.jpg". The untouched URL is kept as the original.
     */
    private BeanHeadBanner parseBanner(JSONArray list) {
        BeanHeadBanner bannerInfo = new BeanHeadBanner();
        ArrayList<BeanHeadBanner.Item> items = new ArrayList<BeanHeadBanner.Item>();
        BeanHeadBanner.Item item;

        boolean isValid;
        String id;
        String channel;
        int visibility;
        int isDelete;

        String itemTitle;
        String android_img;
        String iconUrl;
        String android_ori_img;
        int link_type;
        String link;

        for (int i = 0; i < list.length(); i++) { // 广告图片循环
            JSONObject objectItem = list.optJSONObject(i);
            if (objectItem == null) {
                continue;
            }

            isValid = true;
            id = objectItem.optString("id");
            String moudleType = objectItem.optString("moudle_id");
            itemTitle = objectItem.optString("item_title");
            String remark = objectItem.optString("remark");
            android_img = objectItem.optString("android_img");
            android_ori_img = android_img;
            DebugLog.logValue("jsonBanner android_img:" + android_img);
            // Reads the screen width on each item, unlike the cached width used for the
            // back-to-top threshold.
            int width = CommonUtils.getScreenWidth(activity);
            if (width <= 640) {
                iconUrl = android_img.replace("orig", "640");
            } else if (width <= 960) {
                iconUrl = android_img.replace("orig", "750");
            } else {
                iconUrl = android_img.replace("orig", "1080");
            }

            String ios_img = objectItem.optString("ios_img");
            link_type = objectItem.optInt("link_type");
            link = objectItem.optString("link");
            String goods_list = objectItem.optString("goods_list");
            String sort = objectItem.optString("sort");
            // Trimmed and lower-cased before the comparison, so " Channel3 " is accepted as well.
            channel = objectItem.optString("channel").trim().toLowerCase();
            visibility = objectItem.optInt("is_show");
            isDelete = objectItem.optInt("is_delete");
            // A missing is_show reads as 0 and hides the item.
            if (visibility == 0 || isDelete == 1) {
                isValid = false;
            }
            if (!TextUtils.isEmpty(channel) && !channel.equals("channel3")) {// 非 channel3 渠道的数据不使用
                isValid = false;
            }
            if (!isValid) {
                continue;
            }

            item = bannerInfo.new Item();
            item.setId(id);
            item.setActionTitle(itemTitle);
            item.setIconUrl(iconUrl);
            item.setOriUrl(android_ori_img);
            item.setActionType(link_type);
            item.setActionValue(link);
            item.setChannel(channel);
            items.add(item);
        }

        bannerInfo.setItems(items);
        return items.size() == 0 ? null : bannerInfo;
    }

    /**
     * Same visibility filter as the banner (is_show nonzero and is_delete not 1), but with no
     * channel filter and no image resizing. Returns null when no item passes.
     */
    private BeanHeadIcons parseIcons(JSONArray list) {
        BeanHeadIcons iconsInfo = new BeanHeadIcons();
        ArrayList<BeanHeadIcons.Item> items = new ArrayList<BeanHeadIcons.Item>();
        BeanHeadIcons.Item item;

        String id;
        int visibility;
        int isDelete;

        String itemTitle;
        String android_img;
        int link_type;
        String link;

        for (int i = 0; i < list.length(); i++) {
            JSONObject objectItem = list.optJSONObject(i);
            if (objectItem == null) {
                continue;
            }


            id = objectItem.optString("id");
            String moudleType = objectItem.optString("moudle_id");
            itemTitle = objectItem.optString("item_title");
            String remark = objectItem.optString("remark");
            android_img = objectItem.optString("android_img");
            String ios_img = objectItem.optString("ios_img");
            link_type = objectItem.optInt("link_type");
            link = objectItem.optString("link");
            String goods_list = objectItem.optString("goods_list");
            String sort = objectItem.optString("sort");
            visibility = objectItem.optInt("is_show");
            isDelete = objectItem.optInt("is_delete");
            if (visibility == 0 || isDelete == 1) {
                continue;
            }

            item = iconsInfo.new Item();
            item.setId(id);
            item.setActionTitle(itemTitle);
            item.setIconUrl(android_img);
            item.setActionType(link_type);
            item.setActionValue(link);
            items.add(item);
        }

        iconsInfo.setItems(items);
        return items.size() == 0 ? null : iconsInfo;
    }

    /**
     * type 1 builds BeanHeadAdvertise1 and type 2 builds BeanHeadAdvertise2. Any other type
     * returns null. Both branches filter by is_show and is_delete and return null when no item
     * passes. The brand id comes from the nested brand_info object and is null when that object is
     * absent.
     */
    private Serializable parseAdvertise(JSONArray list, int type) {
        Serializable advertise = null;
        if (type == initialType) {
            BeanHeadAdvertise1 advertiseInfo = new BeanHeadAdvertise1();
            ArrayList<BeanHeadAdvertise1.Item> items = new ArrayList<BeanHeadAdvertise1.Item>();
            BeanHeadAdvertise1.Item item;

            String id;
            int visibility;
            int isDelete;

            String itemTitle;
            String android_img;
            int link_type;
            String link;
            String spm;
            JSONObject brand_info;

            for (int i = 0; i < list.length(); i++) {
                JSONObject objectItem = list.optJSONObject(i);
                if (objectItem == null) {
                    continue;
                }


                id = objectItem.optString("id");
                String moudleType = objectItem.optString("moudle_id");
                itemTitle = objectItem.optString("item_title");
                String remark = objectItem.optString("remark");
                android_img = objectItem.optString("android_img");
                String ios_img = objectItem.optString("ios_img");
                link_type = objectItem.optInt("link_type");
                link = objectItem.optString("link");
                String goods_list = objectItem.optString("goods_list");
                String sort = objectItem.optString("sort");
                visibility = objectItem.optInt("is_show");
                isDelete = objectItem.optInt("is_delete");
                brand_info = objectItem.optJSONObject("brand_info");
                // The brand id is read before the visibility check, but it is only used for items
                // that pass it.
                spm = brand_info != null ? brand_info.optString("brand_id") : null;
                if (visibility == 0 || isDelete == 1) {
                    continue;
                }

                item = advertiseInfo.new Item();
                item.setId(id);
                item.setActionTitle(itemTitle);
                item.setIconUrl(android_img);
                item.setActionType(link_type);
                item.setActionValue(link);
                item.setBrandId(spm);
                items.add(item);
            }
            advertiseInfo.setItems(items);
            if (items.size() > 0) {
                advertise = advertiseInfo;
            }
        } else if (type == secondaryType) {
            BeanHeadAdvertise2 advertiseInfo = new BeanHeadAdvertise2();
            ArrayList<BeanHeadAdvertise2.Item> items = new ArrayList<BeanHeadAdvertise2.Item>();
            BeanHeadAdvertise2.Item item;

            String id;
            int visibility;
            int isDelete;

            String itemTitle;
            String android_img;
            int link_type;
            String link;
            String spm;
            JSONObject brand_info;

            for (int i = 0; i < list.length(); i++) {
                JSONObject objectItem = list.optJSONObject(i);
                if (objectItem == null) {
                    continue;
                }
                id = objectItem.optString("id");
                String moudleType = objectItem.optString("moudle_id");
                itemTitle = objectItem.optString("item_title");
                String remark = objectItem.optString("remark");
                android_img = objectItem.optString("android_img");
                String ios_img = objectItem.optString("ios_img");
                link_type = objectItem.optInt("link_type");
                link = objectItem.optString("link");
                String goods_list = objectItem.optString("goods_list");
                String sort = objectItem.optString("sort");
                visibility = objectItem.optInt("is_show");
                isDelete = objectItem.optInt("is_delete");
                brand_info = objectItem.optJSONObject("brand_info");
                spm = brand_info != null ? brand_info.optString("brand_id") : null;
                if (visibility == 0 || isDelete == 1) {
                    continue;
                }

                item = advertiseInfo.new Item();
                item.setId(id);
                item.setActionTitle(itemTitle);
                item.setIconUrl(android_img);
                item.setActionType(link_type);
                item.setActionValue(link);
                item.setBrandId(spm);
                items.add(item);
            }
            advertiseInfo.setItems(items);
            if (items.size() > 0) {
                advertise = advertiseInfo;
            }
        }
        return advertise;
    }

    /**
     * show_type 2 builds BeanHeadBrand1 and show_type 1 builds BeanHeadBrand2, the reverse of the
     * advertise mapping. A missing brand_info gives empty strings here rather than null. Returns
     * null when no item is visible or the type is neither value.
     */
    private Serializable parseBrand(JSONArray list, int type) {
        Serializable brand = null;
        if (type == secondaryType) {
            BeanHeadBrand1 brandInfo = new BeanHeadBrand1();
            ArrayList<BeanHeadBrand1.Item> items = new ArrayList<BeanHeadBrand1.Item>();
            BeanHeadBrand1.Item item;

            String android_img;
            int link_type;
            String link;
            String spm;
            String brand_name;
            int visibility;
            int isDelete;
            JSONObject brand_info;

            for (int i = 0; i < list.length(); i++) {
                JSONObject objectItem = list.optJSONObject(i);
                if (objectItem == null) {
                    continue;
                }


                android_img = objectItem.optString("android_img");
                link_type = objectItem.optInt("link_type");
                link = objectItem.optString("link");
                visibility = objectItem.optInt("is_show");
                isDelete = objectItem.optInt("is_delete");
                brand_info = objectItem.optJSONObject("brand_info");
                spm = brand_info == null ? "" : brand_info.optString("brand_id");
                brand_name = brand_info == null ? "" : brand_info.optString("brand_name");
                if (visibility == 0 || isDelete == 1) {
                    continue;
                }

                item = brandInfo.new Item();
                item.setIconUrl(android_img);
                item.setActionType(link_type);
                item.setActionValue(link);
                item.setBrandId(spm);
                item.setBrandName(brand_name);
                items.add(item);
            }
            // The placeholder below is added only when at least one real brand is present.
            // Example: two visible brands give three entries, the last marked empty.
            if (items.size() == 0) {
                return null;
            }

            // A trailing item flagged empty is appended to the BeanHeadBrand1 list only.
            // BeanHeadBrand2 gets none.
            item = brandInfo.new Item();
            item.setEmptyItem(true);
            items.add(item);

            brandInfo.setItems(items);
            brand = brandInfo;
        } else if (type == initialType) {
            BeanHeadBrand2 brandInfo = new BeanHeadBrand2();
            ArrayList<BeanHeadBrand2.Item> items = new ArrayList<BeanHeadBrand2.Item>();
            BeanHeadBrand2.Item item;

            String item_title;
            String android_img;
            int link_type;
            String link;
            String spm;
            String brand_name;
            int visibility;
            int isDelete;
            JSONObject brand_info;

            for (int i = 0; i < list.length(); i++) {
                JSONObject objectItem = list.optJSONObject(i);
                if (objectItem == null) {
                    continue;
                }


                android_img = objectItem.optString("android_img");
                link_type = objectItem.optInt("link_type");
                link = objectItem.optString("link");
                item_title = objectItem.optString("item_title");
                visibility = objectItem.optInt("is_show");
                isDelete = objectItem.optInt("is_delete");
                brand_info = objectItem.optJSONObject("brand_info");
                spm = brand_info == null ? "" : brand_info.optString("brand_id");
                brand_name = brand_info == null ? "" : brand_info.optString("brand_name");
                if (visibility == 0 || isDelete == 1) {
                    continue;
                }

                item = brandInfo.new Item();
                item.setIconUrl(android_img);
                item.setActionType(link_type);
                item.setActionValue(link);
                item.setBrandId(spm);
                item.setBrandName(brand_name);
                item.setActionTitle(item_title);
                items.add(item);
            }
            if (items.size() == 0) {
                return null;
            }

            brandInfo.setItems(items);
            brand = brandInfo;
        }
        return brand;
    }

    /**
     * Reads the promotion object. next_time arrives in seconds and is scaled to milliseconds, so
     * 90 becomes 90000. The server's time and the device's current time at parse are both stored
     * on the bean. more_link falls back to a constant. Returns null when no item survives
     * parsePromoItem.
     */
    private BeanHeadPromp parsePromp(JSONObject jsonObject, long serverTime) {
        long next_time = jsonObject.optLong("next_time");
        next_time = next_time * 1000;
        String more_link = jsonObject.optString("more_link", ApiConstants.PROMOTE_MORE_URL);
        JSONArray list = jsonObject.optJSONArray("data");

        BeanHeadPromp promp = new BeanHeadPromp();
        promp.setServer_time(serverTime);
        promp.setMore_link(more_link);
        promp.setNext_time(next_time);
        promp.setNative_time(System.currentTimeMillis());

        ArrayList<BeanHeadPromp.Item> items = new ArrayList<BeanHeadPromp.Item>();
        BeanHeadPromp.Item item;
        for (int i = 0; i < list.length(); i++) {
            JSONObject objectItem = list.optJSONObject(i);
            if (objectItem == null) {
                continue;
            }

            item = parsePromoItem(promp, objectItem);
            if (item != null) {
                items.add(item);
            }
        }

        promp.setItems(items);
        return items.size() == 0 ? null : promp;
    }

    /**
     * Returns null for a null object or for an item without a goods_id. Those items are left out
     * of the promotion.
     */
    private BeanHeadPromp.Item parsePromoItem(BeanHeadPromp promp, JSONObject objectItem) {
        if (objectItem == null) {
            return null;
        }

        BeanHeadPromp.Item item = promp.new Item();
        String goods_id = objectItem.optString("goods_id");
        if (TextUtils.isEmpty(goods_id)) {
            return null;
        }

        String goods_title = objectItem.optString("goods_title");
        String goods_img = objectItem.optString("goods_img");
        int promote_number = objectItem.optInt("promote_number");
        double promote_price = objectItem.optDouble("promote_price");
        double market_price = objectItem.optDouble("market_price");
        // Stored as read. Unlike next_time, it is not multiplied by 1000.
        long promote_end_date = objectItem.optLong("promote_end_date");
        String left_description = objectItem.optString("left_description");

        item.setGoods_id(goods_id);
        item.setGoods_title(goods_title);
        item.setGoods_img(goods_img);
        item.setPromote_number(promote_number);
        item.setPromote_price(promote_price);
        item.setMarket_price(market_price);
        item.setPromote_end_date(promote_end_date);
        item.setLeft_description(left_description);

        return item;
    }

    /**
     * show_type 1 builds BeanHeadPrograme1. Each of its rows holds a horizontal goods list, and
     * rows are kept without any visibility check. show_type 2 builds BeanHeadPrograme2, filtered
     * by is_show and is_delete. Both return a bean even with zero rows, so a head can receive an
     * empty programme. Any other show_type returns null.
     */
    private Serializable parsePrograme(JSONArray list, String title, int type) {
        Serializable result = null;
        if (type == initialType) {
            BeanHeadPrograme1 beanHeadPrograme1 = new BeanHeadPrograme1();
            beanHeadPrograme1.setTitle(title);
            ArrayList<BeanHeadPrograme1Item> itemsVertical = new ArrayList<BeanHeadPrograme1Item>();
            BeanHeadPrograme1Item beanHeadPrograme1Item;

            String android_img;
            String remark;
            int link_type;
            String link;
            String item_title;

            JSONArray goodslist;

            for (int i = 0; i < list.length(); i++) {
                JSONObject objectItem = list.optJSONObject(i);
                if (objectItem == null) {
                    continue;
                }
                remark = objectItem.optString("remark");
                android_img = objectItem.optString("android_img");
                link_type = objectItem.optInt("link_type");
                link = objectItem.optString("link");
                item_title = objectItem.optString("item_title");
                goodslist = objectItem.optJSONArray("goods_list");

                beanHeadPrograme1Item = new BeanHeadPrograme1Item();
                beanHeadPrograme1Item.setActionTitle(item_title);
                beanHeadPrograme1Item.setActionValue(link);
                beanHeadPrograme1Item.setActionType(link_type);
                beanHeadPrograme1Item.setIconUrl(android_img);
                beanHeadPrograme1Item.setRemark(remark);
                ArrayList<BeanHeadPrograme1Item.ItemHorizontal> itemsHorizontal = new ArrayList<BeanHeadPrograme1Item.ItemHorizontal>();
                BeanHeadPrograme1Item.ItemHorizontal itemHorizontal;
                if (goodslist != null) {
                    String goods_id;
                    String goods_sn;
                    String goods_img;
                    String goods_thumb;
                    String shop_price;
                    String market_price;
                    String goods_number;

                    for (int j = 0; j < goodslist.length(); j++) {
                        JSONObject objectGoods = goodslist.optJSONObject(j);
                        if (objectGoods == null) {
                            continue;
                        }
                        goods_id = objectGoods.optString("goods_id");
                        goods_sn = objectGoods.optString("goods_sn");
                        goods_img = objectGoods.optString("goods_img");
                        goods_thumb = objectGoods.optString("goods_thumb");
                        // Reuses the item_title variable for the goods title. The row title was
                        // already set above, so the row keeps its own title.
                        item_title = objectGoods.optString("goods_title");
                        shop_price = objectGoods.optString("shop_price");
                        market_price = objectGoods.optString("market_price");
                        goods_number = objectGoods.optString("goods_number");


                        itemHorizontal = beanHeadPrograme1Item.new ItemHorizontal();
                        itemHorizontal.setIconUrl(goods_img);
                        itemHorizontal.setTitle(item_title);
                        itemHorizontal.setId(goods_id);
                        itemHorizontal.setPrice(shop_price);
                        itemHorizontal.setOriPrice(market_price);
                        itemHorizontal.setGoodsNumber(goods_number);
                        itemsHorizontal.add(itemHorizontal);
                    }
                }
                // A trailing item flagged empty is always appended, so a row with no goods still
                // has one horizontal entry.
                itemHorizontal = beanHeadPrograme1Item.new ItemHorizontal();
                itemHorizontal.setEmptyItem(true);
                itemsHorizontal.add(itemHorizontal);

                beanHeadPrograme1Item.setItemHorizontals(itemsHorizontal);
                itemsVertical.add(beanHeadPrograme1Item);
            }
            beanHeadPrograme1.setItems(itemsVertical);
            result = beanHeadPrograme1;
        } else if (type == secondaryType) {
            BeanHeadPrograme2 beanHeadPrograme2 = new BeanHeadPrograme2();
            beanHeadPrograme2.setTitle(title);

            ArrayList<BeanHeadPrograme2.Item> items = new ArrayList<BeanHeadPrograme2.Item>();
            BeanHeadPrograme2.Item item;

            String item_title;
            String android_img;
            int link_type;
            String link;
            int visibility;
            int isDelete;

            for (int i = 0; i < list.length(); i++) {
                JSONObject objectItem = list.optJSONObject(i);
                if (objectItem == null) {
                    continue;
                }
                item_title = objectItem.optString("item_title");
                android_img = objectItem.optString("android_img");
                link_type = objectItem.optInt("link_type");
                link = objectItem.optString("link");

                visibility = objectItem.optInt("is_show");
                isDelete = objectItem.optInt("is_delete");
                if (visibility == 0 || isDelete == 1) {
                    continue;
                }

                item = beanHeadPrograme2.new Item();
                item.setIconUrl(android_img);
                item.setActionType(link_type);
                item.setActionValue(link);
                item.setActionTitle(item_title);
                items.add(item);
            }
            beanHeadPrograme2.setItems(items);
            result = beanHeadPrograme2;
        }
        return result;
    }

    /**
     * Every pass reads element 0, so the bean carries the first element's fields however long the
     * list is. If element 0 is not an object, getJSONObject throws, the exception is caught, and
     * the bean is returned with its fields unset. The result is never null.
     */
    private BeanHeadAdvertise3 parseAdvertise3(JSONArray list) {
        BeanHeadAdvertise3 item = new BeanHeadAdvertise3();
        try {
            for (int i = 0; i < list.length(); i++) {
                JSONObject object = list.getJSONObject(0);
                item.img = object.optString("android_img");
                item.id = object.optString("id");
                item.item_title = object.optString("item_title");
                item.link = object.optString("link");
                item.link_type = object.optString("link_type");
                item.moudle_id = object.optString("moudle_id");
                item.remark = object.optString("remark");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Builds an act bean that always holds an empty list before filling and carries the module's
     * show_type. Items are not filtered by visibility, and is_delete is stored as text. A
     * non-object element throws and stops the loop, keeping the items added before it. The result
     * is never null.
     */
    private BeanHeadAct parseAct(JSONArray jsonArray, int showType) {
        BeanHeadAct actItem = new BeanHeadAct();
        if (actItem.mActItemArrayList == null) {
            actItem.mActItemArrayList = new ArrayList<BeanHeadAct.BeanHeadActItem>();
        } else {
            actItem.mActItemArrayList.clear();
        }
        actItem.showType = showType;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                BeanHeadAct.BeanHeadActItem actItem1 = actItem.new BeanHeadActItem();
                JSONObject object = jsonArray.getJSONObject(i);
                actItem1.img = object.optString("android_img");
                actItem1.id = object.optString("id");
                actItem1.is_delete = object.optString("is_delete");
                actItem1.item_title = object.optString("item_title");
                actItem1.link = object.optString("link");
                actItem1.link_type = object.optString("link_type");
                actItem1.moudle_id = object.optString("moudle_id");
                actItem1.remark = object.optString("remark");
                // A missing left_time is stored as 0.
                actItem1.left_time = object.optLong("left_time",0);
                actItem.mActItemArrayList.add(actItem1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return actItem;
    }

    /**
     * Responses are dropped once release has cleared the activity or the activity is finishing.
     * They are also dropped unless the parameter is an Integer equal to the current generation.
     * Example: a request sent at generation 3 that returns after a refresh moved the counter to 4
     * is discarded, and its flags stay as refresh reset them.
     */
    @Override
    public void onSuccess(int what, Object param, String resultJson) {
        if (activity == null || activity.isFinishing() || !Integer.valueOf(loadGeneration).equals(param)) {
            return;
        }

        // The request code set in loadData or loadNextPage picks the parser.
        switch (what) {
            case initialType:
                parseHead(resultJson);
                break;

            case secondaryType:
                parseNextPage(resultJson);
                break;
        }
    }

    @Override
    public void onFailure2(int what, Object param, String errorMessage) {
        if (activity == null || activity.isFinishing() || !Integer.valueOf(loadGeneration).equals(param)) {
            return;
        }

        switch (what) {
            case initialType:
                this.headLoading = false;
                refreshView.setRefreshing(false);
                PageStatusHelper.getInstance(this).showNoData();
                break;

            case secondaryType:
                loadingMore = false;
                adapter.setLoadingFooter(false);
                refreshView.setRefreshing(false);
                // One row or fewer means nothing useful is on screen.
                if (adapter.getItemCount() <= 1) {
                    PageStatusHelper.getInstance(this).showNoData();
                    return;
                }

                if (!headLoading && head != null && head.hasData()) {
                    adapter.setItems(items);
                    PageStatusHelper.getInstance(this).hideAll();
                }
                break;
        }
    }

    /**
     * Loading state is settled in onSuccess and onFailure2, so nothing is needed here.
     */
    @Override
    public void onComplete(int what, Object param) {
    }

    /**
     * Stops the refresh view and drops every queued message, including pending loads and the
     * jump-to-top. It detaches the adapter and clears the activity, fragment and root-view
     * references. With activity null, any response that arrives later is ignored by onSuccess and
     * onFailure2.
     */
    public void release() {
        if (refreshView != null) {
            refreshView.release();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }

        rootView = null;
        activity = null;
        listener = null;
    }
}
