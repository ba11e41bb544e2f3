/*
 * Builds a two-column goods list limited to one coupon. The request settings (sort type and order,
 * category, keyword, chosen filters and price range) live in fields that every load reads. A
 * change to those settings goes through refresh, which empties the list and asks for page one.
 * Scrolling to the end asks for the next page until the server's page count is reached. Each goods
 * response that is handled adds its products and rebuilds the filter chooser's groups. A banner
 * lets the user claim the coupon if it has not been received yet, and it animates away once the
 * claim succeeds.
 */
package com.valvato.wzhouhui.model.cart.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.global.team.library.utils.common.Logger;
import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.cart.adapter.CouponTypeAdapter;
import com.valvato.wzhouhui.model.cart.bean.CartCouponBean;
import com.valvato.wzhouhui.model.cart.bean.CartGoodsItem;
import com.valvato.wzhouhui.model.cart.bean.CouponCategory;
import com.valvato.wzhouhui.model.category.adapter.GoodsListAdapter;
import com.valvato.wzhouhui.model.category.bean.CartGoodsListBean;
import com.valvato.wzhouhui.model.category.bean.FilterGroup;
import com.valvato.wzhouhui.model.category.bean.FilterItem;
import com.valvato.wzhouhui.model.category.bean.FilterResultBean;
import com.valvato.wzhouhui.model.category.bean.GoodsListResult;
import com.valvato.wzhouhui.model.category.view.FilterChooser;
import com.valvato.wzhouhui.model.category.view.FilterChooserView;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the goods a coupon applies to, with sorting, filtering, keyword search and paging. The
 * coupon comes in the intent extra "CartCouponBean". Request code 0 loads goods and code 1 claims
 * the coupon. All three ResponseCallback methods switch on these codes.
 */
@NBSInstrumented
public class CouponGoodsListActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {

    private CustomTitleBar titleBar;
    private View baseLayout;
    private View backToTopView;
    private View searchLayout;
    private ImageView arrowImage;
    private View priceSortView;
    private View couponLayout;
    private View couponClicker;
    /**
     * Loaded only when the coupon has not been received. When it ends, the coupon banner is set to
     * GONE and animating is cleared.
     */
    private Animation hideAnimation;
    /**
     * Filter panel. Its chosen items and price bounds reach loadGoods through the change listener
     * set in initView, and handleFilterResponse gives it the groups to offer.
     */
    private FilterChooser chooser;

    private EditText searchEdit;
    private LinearLayout displayLayout;
    private LinearLayout saleLayout;
    private LinearLayout priceLayout;
    private LinearLayout chooserLayout;
    private TextView hotText;
    private TextView saleText;
    private TextView priceText;
    private TextView chooserText;

    private RecyclerView recyclerView;
    private GoodsListAdapter goodsAdapter;
    private StaggeredGridLayoutManager layoutManager;
    private PopupWindow popupWindow;
    private CouponTypeAdapter typeAdapter;
    private final int MODE_NORMAL = 0;
    private final int MODE_FILTER = 1;
    /**
     * Page number from the last goods response that was handled. It is 0 before any response and
     * after refresh, and loadGoods asks for currentPage + 1.
     */
    private int currentPage;
    /**
     * Total page count from the last handled response, and scroll paging stops once currentPage
     * reaches it. Refresh sets it to 0, so nothing pages until page one arrives.
     */
    private int pageCount;
    /**
     * True from the moment a goods request is sent until its response is handled or its onFinish
     * runs.
     */
    private boolean loading;

    /**
     * Raised by refresh. Each goods request carries it as its extra, and a goods response is
     * handled only if it carries the current value.
     */
    private int requestGeneration;

    private CartCouponBean coupon;
    /**
     * Chosen filter items copied from the chooser. It is null until the first change, and
     * loadGoods groups the items by group code.
     */
    private ArrayList<FilterItem> filters;
    /**
     * The groups last given to the chooser. A new set is built for every goods response that is
     * handled.
     */
    private FilterResultBean filterResult;

    /**
     * Lower price bound. It is used only when maxPrice is positive and not below it.
     */
    private int minPrice;

    /**
     * Upper price bound. A value of 0 means no range, so no price key is sent.
     */
    private int maxPrice;

    /**
     * Category sent as cat_id, with null sent as an empty string. setupCouponData sets it for sort
     * types 1 and 2, and onCategorySelected sets it on a pick.
     */
    private String categoryId;

    private final String SORT_HOT = "hot";

    private final String SORT_SALE = "sale";

    private final String SORT_PRICE = "price";

    /**
     * Sent as ord. It is always one of the three constants above and starts at hot.
     */
    private String sortType = this.SORT_HOT;

    /**
     * Sent as orderBy. Only the price tab ever sets it to asc.
     */
    private String sortOrder = "desc";

    /**
     * True while the banner's hide animation runs. Claim taps are ignored during that time.
     */
    private boolean animating;

    /**
     * Trimmed search text, updated on every edit by the text watcher. Any later load uses what is
     * in the box, even if the search action was never pressed.
     */
    private String keyword;

    // Snaps the list to the top if the smooth scroll did not reach it
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Message 0 is posted 1.5 seconds after a back-to-top tap and removed when the user
            // touches the list. It only corrects a scroll the user left alone.
            switch (message.what) {
                case 0:
                    if (CouponGoodsListActivity.this.layoutManager != null) {
                        int[] positions = CouponGoodsListActivity.this.layoutManager.findFirstVisibleItemPositions(null);
                        // Only the first span's first visible position is checked. Any value other
                        // than 0 means the smooth scroll stopped short of the top.
                        if (positions != null && positions.length > 0 && positions[0] != 0) {
                            CouponGoodsListActivity.this.recyclerView.scrollToPosition(0);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fills the coupon banner and sets up the first sort tab from the coupon's category type.
     * initView calls it after finding the views and before the first load, so categoryId is
     * already in place for that load.
     */
    private void setupCouponData() {
        // A coupon that has already been received gets no banner, and its hide animation is never
        // loaded.
        if (this.coupon.isReceived()) {
            this.couponLayout.setVisibility(View.GONE);
        } else {
            this.couponLayout.setVisibility(View.VISIBLE);
            TextView moneyText = (TextView) findViewById(R.id.tv_coupon_money);
            TextView titleText = (TextView) findViewById(R.id.tv_coupon_title);
            TextView areaText = (TextView) findViewById(R.id.tv_coupon_area);
            TextView timeText = (TextView) findViewById(R.id.tv_coupon_time);
            // Trailing zero decimals are dropped. "20.00" becomes "20" at the first check, "20.0"
            // becomes "20" at the second, and "20.5" is left as it is.
            String money = String.valueOf(this.coupon.getMoney());
            if (money.endsWith(".00")) {
                money = money.replace(".00", "");
            }
            if (money.endsWith(".0")) {
                money = money.replace(".0", "");
            }
            moneyText.setText(money);
            titleText.setText(this.coupon.getTitle());
            areaText.setText(this.coupon.getArea());
            // Start and end are shown as the coupon gives them, joined by a hyphen.
            timeText.setText(this.coupon.getStartTime() + "-" + this.coupon.getEndTime());
            this.hideAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_scale_hide);
            this.hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    CouponGoodsListActivity.this.animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    CouponGoodsListActivity.this.couponLayout.setVisibility(View.GONE);
                    CouponGoodsListActivity.this.animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // Cases 1 and 2 start the list on the first category and show its name on the first tab,
        // and case 1 also shows the arrow for the category popup. Case 3 hides the search box,
        // leaves categoryId null and labels the tab with the default sort text.
        switch (determineSortType()) {
            case 1:
                this.searchLayout.setVisibility(View.VISIBLE);
                this.arrowImage.setVisibility(View.VISIBLE);
                this.hotText.setText(this.coupon.getCategories().get(0).getName());
                this.categoryId = this.coupon.getCategories().get(0).getId();
                return;
            case 2:
                this.searchLayout.setVisibility(View.VISIBLE);
                this.arrowImage.setVisibility(View.GONE);
                this.hotText.setText(this.coupon.getCategories().get(0).getName());
                this.categoryId = this.coupon.getCategories().get(0).getId();
                return;
            case 3:
                this.searchLayout.setVisibility(View.GONE);
                this.arrowImage.setVisibility(View.GONE);
                this.hotText.setText(R.string.sortbydisplay);
                return;
            default:
                return;
        }
    }

    // 1: several categories to pick from, 2: a single category, 3: no category
    private int determineSortType() {
        // Type 1 needs more than one category, so type 1 with exactly one falls through to 3. For
        // example, type 1 with 3 categories gives 1, type 2 with 1 gives 2, type 2 with 2 gives 3,
        // and a null list always gives 3.
        if (this.coupon.getCategoryType() == 1 && this.coupon.getCategories() != null && this.coupon.getCategories().size() > 1) {
            return 1;
        }
        if (this.coupon.getCategoryType() != 2 || this.coupon.getCategories() == null || this.coupon.getCategories().size() != 1) {
            return 3;
        }
        return 2;
    }

    /**
     * Starts the list over from page one. Raising requestGeneration first makes any goods answer
     * still on its way fail the check in the callbacks. Clearing loading lets loadGoods send the
     * new request at once instead of waiting for the old one.
     */
    private void refresh() {
        this.requestGeneration++;
        this.loading = false;
        this.currentPage = 0;
        this.pageCount = 0;
        // The adapter is emptied before the request goes out, so the list is blank while page one
        // loads.
        this.goodsAdapter.clear();
        this.backToTopView.setVisibility(View.GONE);
        loadGoods(true);
    }

    /**
     * showLoading shows the full-screen loading state. Paging passes false and relies on the
     * adapter's loading footer instead.
     */
    private void loadGoods(boolean showLoading) {
        String paramValue;
        // While a request is in flight, further calls return without sending anything. Refresh
        // releases the flag first and its older request is then ignored.
        if (this.loading) {
            return;
        }
        this.loading = true;
        if (showLoading) {
            ActivityBinder.with(this).showLoading();
        }
        // The filter object stays null when no items and no price range are chosen, and then no
        // filter key is sent at all.
        JSONObject filterJson = null;
        if (this.filters != null && this.filters.size() > 0) {
            // Items are grouped by group code and keep their order within a group. For example,
            // (brand,a), (brand,b), (origin,c) become {"brand":["a","b"],"origin":["c"]}.
            HashMap<String, ArrayList<String>> groupedCodes = new HashMap<>();
            for (FilterItem item : this.filters) {
                String groupCode = item.getGroupCode();
                ArrayList<String> codes = groupedCodes.get(groupCode);
                if (codes == null) {
                    codes = new ArrayList<>();
                    groupedCodes.put(groupCode, codes);
                }
                codes.add(item.getCode());
            }
            filterJson = new JSONObject();
            for (String groupCode : groupedCodes.keySet()) {
                ArrayList<String> codes = groupedCodes.get(groupCode);
                JSONArray codeArray = new JSONArray();
                for (String code : codes) {
                    codeArray.put(code);
                }
                try {
                    filterJson.put(groupCode, codeArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A range is sent only when the upper bound is positive and not below the lower one. Min
        // 10 with max 50 adds "price":"10-50", max 0 adds nothing, and min 60 with max 50 adds
        // nothing.
        if (this.maxPrice > 0 && this.minPrice <= this.maxPrice) {
            if (filterJson == null) {
                filterJson = new JSONObject();
            }
            try {
                filterJson.put("price", this.minPrice + "-" + this.maxPrice);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("couponId", this.coupon.getCouponId());
        // Pages hold ten goods each. pageNo is one past the last page handled, so it is 1 right
        // after refresh.
        params.put("page_size", "10");
        params.put("pageNo", this.currentPage + 1);
        params.put("ord", this.sortType);
        params.put("orderBy", this.sortOrder);
        // A null keyword and a null category are sent as empty strings, so both keys are always
        // present.
        if (this.keyword == null) {
            paramValue = "";
        } else {
            paramValue = this.keyword;
        }
        params.put("keyword", paramValue);
        if (this.categoryId == null) {
            paramValue = "";
        } else {
            paramValue = this.categoryId;
        }
        params.put("cat_id", paramValue);
        if (filterJson != null) {
            params.put("filter", filterJson);
        }
        // Request code 0 carries the current generation as its extra. The callbacks compare that
        // extra to decide whether the answer still counts.
        ApiClient.request(0, this.requestGeneration, AppConfig.API_URL, "coupon.goods", params, this);
    }

    /**
     * Used when no goods page is available and no keyword is set. It shows the failure state with
     * a refresh label and the no-data message.
     */
    private void showNoData() {
        ActivityBinder.with(this).showFailure();
        ActivityBinder.with(this).setRetryText(getString(R.string.load_refresh));
        ActivityBinder.with(this).setIcon(R.drawable.wzhouhui_faild_icon);
        ActivityBinder.with(this).setMessage(getString(R.string.nodatafound));
    }

    /**
     * Shown when a goods request fails. It looks like showNoData but carries the network error
     * message.
     */
    private void showNetworkError() {
        ActivityBinder.with(this).showFailure();
        ActivityBinder.with(this).setRetryText(getString(R.string.load_refresh));
        ActivityBinder.with(this).setIcon(R.drawable.wzhouhui_faild_icon);
        ActivityBinder.with(this).setMessage(getString(R.string.tlib_network_error));
    }

    /**
     * Used for a search that finds nothing. The retry button is hidden and the message quotes the
     * current keyword.
     */
    private void showNoSearchResult() {
        ActivityBinder.with(this).showFailure();
        ActivityBinder.with(this).hideRetryButton();
        ActivityBinder.with(this).setIcon(R.drawable.wzhouhui_faild_icon);
        ActivityBinder.with(this).setMessage("抱歉，没有找到与“" + this.keyword + "”相关的商品");
    }

    /**
     * Both the back key and the title bar's left view come here. An open filter panel is closed
     * first, and only a second press leaves the screen.
     */
    private void closeFilterOrFinish() {
        if (this.chooser.isShowing()) {
            this.chooser.dismiss();
        } else {
            finish();
        }
    }

    /**
     * Restores the hot sort in descending order, highlights the first tab and returns the other
     * tabs and the price arrow to their neutral look before reloading. It is reached only for
     * coupons of sort type 3.
     */
    private void resetToDefaultSort() {
        this.chooser.dismiss();
        this.sortType = this.SORT_HOT;
        this.sortOrder = "desc";
        this.hotText.setTextColor(getResources().getColor(R.color.colorAccent));
        this.arrowImage.setColorFilter(getResources().getColor(R.color.colorAccent));
        this.saleText.setTextColor(getResources().getColor(R.color.txt_black));
        this.priceText.setTextColor(getResources().getColor(R.color.txt_black));
        this.chooserText.setTextColor(getResources().getColor(R.color.txt_black));
        this.priceSortView.setBackgroundResource(R.drawable.goods_sort);
        refresh();
    }

    /**
     * Builds the category popup once and reuses it afterwards. The window alpha is read before
     * dimming and kept in the closure, so dismissing the popup restores that value.
     */
    private void showTypePopup() {
        if (this.popupWindow == null) {
            final float windowAlpha = AppUtils.getWindowAlpha(this);
            View popupView = LayoutInflater.from(this).inflate(R.layout.pop_goods_type, null);
            ListView listView = (ListView) popupView.findViewById(R.id.lv_types);
            this.typeAdapter = new CouponTypeAdapter(this);
            listView.setAdapter(typeAdapter);
            typeAdapter.setData(this.coupon.getCategories());
            // The popup is a quarter of the screen wide, as tall as its content, and focusable
            // because of the last argument.
            this.popupWindow = new PopupWindow(popupView, AppUtils.getScreenWidth((Context) this) / 4, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            this.popupWindow.setTouchable(true);
            this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            this.popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.trans_bg));
            this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    AppUtils.setWindowAlpha(CouponGoodsListActivity.this, windowAlpha);
                }
            });
        }
        // Marks the entry whose name matches the tab's current text, so the last pick shows as
        // selected.
        this.typeAdapter.setSelected(this.hotText.getText().toString());
        this.popupWindow.showAsDropDown(this.displayLayout);
        // Dims the screen behind the popup, and the dismiss listener undoes this.
        AppUtils.setWindowAlpha(this, 0.8f);
    }

    /**
     * Switches the list to the picked category. It closes the popup, clears the chooser's item and
     * price selections, resets the tab colours and reloads from page one. The sort type and order
     * are left as they were.
     */
    public void onCategorySelected(CouponCategory category) {
        this.popupWindow.dismiss();
        this.categoryId = category.getId();
        this.hotText.setText(category.getName());
        this.chooser.clearSelection();
        this.chooser.clearPrice();
        this.chooser.dismiss();
        this.hotText.setTextColor(getResources().getColor(R.color.colorAccent));
        this.arrowImage.setColorFilter(getResources().getColor(R.color.colorAccent));
        this.saleText.setTextColor(getResources().getColor(R.color.txt_black));
        this.priceText.setTextColor(getResources().getColor(R.color.txt_black));
        this.chooserText.setTextColor(getResources().getColor(R.color.txt_black));
        this.priceSortView.setBackgroundResource(R.drawable.goods_sort);
        refresh();
    }

    /**
     * Claims the coupon with request code 1 and no extra. The loading dialog stays up until
     * onFinish for code 1 dismisses it.
     */
    private void receiveCoupon() {
        LoadingDialog.show(this, R.string.loading, true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("pcode", this.coupon.getCouponCode());
        ApiClient.request(1, "coupon.getcoupon", params, this);
    }

    /**
     * Parses one goods page and its filter groups, updates paging, feeds the chooser and the list,
     * and at the end clears loading. A response code other than 0, or any exception while parsing,
     * leaves goodsPage null, which leads to an empty-state screen. The chooser is still refreshed
     * and gets at least the price group.
     */
    private void handleFilterResponse(String response) {
        FilterResultBean parsedFilters = null;
        CartGoodsListBean goodsPage = null;
        try {
            JSONObject root = NBSJSONObjectInstrumentation.init(response);
            int code = root.optInt("code", -1);
            if (code == 0) {
                GoodsListResult listResult = new GoodsListResult();
                listResult.setCode(String.valueOf(code));
                listResult.setMsg(root.optString("msg"));
                listResult.setCmd(root.optString("cmd"));
                listResult.setUid(root.optString("uid"));
                listResult.setTime(root.optString("time"));
                CartGoodsListBean parsedPage = new CartGoodsListBean();
                listResult.setData(parsedPage);
                JSONObject data = root.optJSONObject("data");
                // A missing data object makes these opt calls throw. The catch below then runs and
                // goodsPage stays null.
                int resultCount = data.optInt("result_count");
                int pageNo = data.optInt("pageNo");
                String pageSize = data.optString("page_size");
                int pageCount = data.optInt("pageCount");
                parsedPage.setResultCount(resultCount);
                parsedPage.setPageNo(pageNo);
                parsedPage.setPageSize(pageSize);
                parsedPage.setPageCount(pageCount);
                ArrayList<CartGoodsItem> goodsList = new ArrayList<>();
                parsedPage.setGoods(goodsList);
                JSONArray products = data.optJSONArray("products");
                if (products != null) {
                    // Each product becomes one CartGoodsItem. A missing field reads as an empty
                    // string or 0 through the opt getters.
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject product = products.optJSONObject(i);
                        String buyTips = product.optString("buy_tips");
                        String country = product.optString("country");
                        String discount = product.optString("discount");
                        String goodsImg = product.optString("goods_img");
                        String goodsNum = product.optString("goods_num");
                        String goodsPrice = product.optString("goods_price");
                        String goodsTitle = product.optString("goods_title");
                        String goodsId = product.optString("goodsId");
                        String marketPrice = product.optString("market_price");
                        String saving = product.optString("saving");
                        String shippingFee = product.optString("shipping_fee");
                        String source = product.optString("source");
                        String tariff = product.optString("tariff");
                        int appTag = product.optInt("app_tag");
                        int newGoods = product.optInt("new_goods");
                        int bindNum = product.optInt("bind_num");
                        String bindType = product.optString("bindtype");
                        String bindPrice = product.optString("bindprice");
                        String logo = product.optString("logo");
                        CartGoodsItem item = new CartGoodsItem();
                        item.setBuyTips(buyTips);
                        item.setCountry(country);
                        item.setDiscount(discount);
                        item.setGoodsImg(goodsImg);
                        item.setGoodsNum(goodsNum);
                        item.setGoodsPrice(goodsPrice);
                        item.setGoodsTitle(goodsTitle);
                        item.setGoodsId(goodsId);
                        item.setMarketPrice(marketPrice);
                        item.setSaving(saving);
                        item.setShippingFee(shippingFee);
                        item.setSource(source);
                        item.setTariff(tariff);
                        item.setAppTag(appTag);
                        item.setLogo(logo);
                        item.setNewGoods(newGoods);
                        item.setBindNum(bindNum);
                        item.setBindType(bindType);
                        item.setBindPrice(bindPrice);
                        goodsList.add(item);
                    }
                }
                parsedFilters = new FilterResultBean();
                ArrayList<FilterGroup> groups = new ArrayList<>();
                parsedFilters.setGroups(groups);
                JSONObject filterJson = data.optJSONObject("filter");
                if (filterJson != null) {
                    // Each key of the filter object stands for one group. The key itself is not
                    // stored; the group's own code field is.
                    Iterator<String> keys = filterJson.keys();
                    while (keys.hasNext()) {
                        JSONObject groupJson = filterJson.optJSONObject(keys.next());
                        String groupName = groupJson.optString("name");
                        String groupCode = groupJson.optString("code");
                        // A group allows several picks only when objFilterBean is exactly 1.
                        int multiSelect = groupJson.optInt("objFilterBean");
                        FilterGroup group = new FilterGroup();
                        group.setName(groupName);
                        group.setCode(groupCode);
                        group.setMultiSelect(multiSelect == 1);
                        ArrayList<FilterItem> items = new ArrayList<>();
                        group.setItems(items);
                        JSONArray itemArray = groupJson.optJSONArray("data");
                        if (itemArray != null) {
                            for (int j = 0; j < itemArray.length(); j++) {
                                JSONObject itemJson = itemArray.optJSONObject(j);
                                String itemName = itemJson.optString("name");
                                String itemCode = itemJson.optString("code");
                                // Entries with an empty name are skipped. A group is kept only if
                                // its data array exists and at least one named entry is left.
                                if (!TextUtils.isEmpty(itemName)) {
                                    FilterItem filterItem = new FilterItem();
                                    filterItem.setGroupCode(groupCode);
                                    filterItem.setName(itemName);
                                    filterItem.setCode(itemCode);
                                    items.add(filterItem);
                                }
                            }
                            if (items.size() > 0) {
                                groups.add(group);
                            }
                        }
                    }
                }
                goodsPage = listResult.getData();
                // Paging follows the server. currentPage becomes the returned page number and
                // pageCount the returned total, so the next scroll load asks for that page number
                // plus one.
                this.currentPage = Integer.valueOf(goodsPage.getPageNo());
                this.pageCount = Integer.valueOf(goodsPage.getPageCount());
            } else {
                goodsPage = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loading footer is cleared whatever the outcome.
        this.goodsAdapter.setLoadingMore(false);
        if (parsedFilters == null) {
            parsedFilters = new FilterResultBean();
        }
        ArrayList<FilterGroup> groups = parsedFilters.getGroups();
        if (groups == null) {
            groups = new ArrayList<>();
            parsedFilters.setGroups(groups);
        }
        // Price range group is always offered
        FilterGroup priceGroup = new FilterGroup();
        priceGroup.setMultiSelect(true);
        priceGroup.setName(getString(R.string.price_area));
        // The price group carries the fixed code "-1024" and no items. parsedFilters is new on
        // every call, so each response gives the chooser exactly one price group.
        priceGroup.setCode("-1024");
        priceGroup.setItems(new ArrayList<FilterItem>());
        groups.add(priceGroup);
        this.filterResult = parsedFilters;
        // The chooser gets fresh groups on every handled response, including the responses to
        // later pages.
        this.chooser.setData(this.filterResult);
        // A null page shows the search-miss screen when a keyword is set, and the no-data screen
        // otherwise.
        if (goodsPage == null) {
            if (!TextUtils.isEmpty(this.keyword)) {
                showNoSearchResult();
            } else {
                showNoData();
            }
        } else {
            ActivityBinder.with(this).showContent();
            this.goodsAdapter.addGoods(goodsPage.getGoods());
        }
        // Fewer than two adapter items also counts as empty and brings up the same screens, even
        // after a successful page. For example, one goods item added to an empty list still shows
        // the empty state.
        if (this.goodsAdapter.getItemCount() < 2) {
            if (!TextUtils.isEmpty(this.keyword)) {
                showNoSearchResult();
            } else {
                showNoData();
            }
        }
        // Cleared here as well as in onFinish, so paging can go on once a page is shown.
        this.loading = false;
    }

    /**
     * The code string "0", compared without regard to case, means the coupon was claimed. The
     * server's msg is shown and the banner plays its hide animation. Any other answer shows the
     * msg or a fallback and leaves the banner in place.
     */
    private void handleCouponResponse(String response) {
        try {
            JSONObject root = NBSJSONObjectInstrumentation.init(response);
            if ("0".equalsIgnoreCase(root.optString("code"))) {
                ToastUtil.show(context, root.optString("msg", "Success!"));
                this.couponLayout.startAnimation(this.hideAnimation);
            } else {
                ToastUtil.show(context, root.optString("msg", "Failed!"));
            }
        } catch (Exception e) {
            ToastUtil.show(context, "Failed!");
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int requestCode, Object extra, String response) {
        if (!isFinishing() && (requestCode != 0 || Integer.valueOf(this.requestGeneration).equals(extra))) {
            switch (requestCode) {
                case 0:
                    handleFilterResponse(response);
                    return;
                case 1:
                    handleCouponResponse(response);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onError(int requestCode, Object extra) {
        if (!isFinishing() && (requestCode != 0 || Integer.valueOf(this.requestGeneration).equals(extra))) {
            switch (requestCode) {
                case 0:
                    showNetworkError();
                    return;
                case 1:
                    ToastUtil.show(this, R.string.requestfailed);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onFinish(int requestCode, Object extra) {
        if (!isFinishing() && (requestCode != 0 || Integer.valueOf(this.requestGeneration).equals(extra))) {
            switch (requestCode) {
                case 0:
                    this.loading = false;
                    this.goodsAdapter.setLoadingMore(false);
                    return;
                case 1:
                    LoadingDialog.dismiss();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here. All other keys get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        closeFilterOrFinish();
        // The event is consumed, so the default back handling does not also run.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon_goods;
    }

    @Override
    protected void initView() {
        Serializable couponExtra = getIntent().getSerializableExtra("CartCouponBean");
        if (couponExtra == null) {
            finish();
            return;
        }
        this.coupon = (CartCouponBean) couponExtra;
        this.titleBar = (CustomTitleBar) findViewById(R.id.headview);
        this.titleBar.setTextCenter(R.string.cart_coupon_title);
        this.titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                CouponGoodsListActivity.this.closeFilterOrFinish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        this.baseLayout = findViewById(R.id.layout_base);
        this.backToTopView = findViewById(R.id.v_back2page1);
        this.backToTopView.setVisibility(View.GONE);
        this.searchLayout = findViewById(R.id.layout_search);
        this.arrowImage = (ImageView) findViewById(R.id.v_arrow);
        this.arrowImage.setColorFilter(getResources().getColor(R.color.colorAccent));
        this.couponLayout = findViewById(R.id.layout_coupon_outside);
        this.couponClicker = findViewById(R.id.v_coupon_clicker);
        this.priceSortView = findViewById(R.id.v_sortby_price);
        this.searchEdit = (EditText) findViewById(R.id.et_search);
        this.displayLayout = (LinearLayout) findViewById(R.id.layout_sortby_display);
        this.saleLayout = (LinearLayout) findViewById(R.id.layout_sortby_sale);
        this.priceLayout = (LinearLayout) findViewById(R.id.layout_sortby_price);
        this.chooserLayout = (LinearLayout) findViewById(R.id.layout_chooser);
        this.hotText = (TextView) findViewById(R.id.tv_orderby_hot);
        this.saleText = (TextView) findViewById(R.id.tv_orderby_sale);
        this.priceText = (TextView) findViewById(R.id.tv_orderby_price);
        this.chooserText = (TextView) findViewById(R.id.tv_chooser);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Two spans. The scroll listener below reads indexes 0 and 1 of the position arrays and
        // depends on this count.
        this.layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // Only the first column's last visible position is used for the back-to-top button.
                int[] lastPositions = CouponGoodsListActivity.this.layoutManager.findLastVisibleItemPositions(null);
                int lastPosition = lastPositions[0];
                // Load the next page once the last item is visible, in either column
                if (Math.max(lastPositions[0], lastPositions[1]) == CouponGoodsListActivity.this.layoutManager.getItemCount() - 1
                        && CouponGoodsListActivity.this.currentPage < CouponGoodsListActivity.this.pageCount) {
                    // The footer is shown before the request, and handleFilterResponse or onFinish
                    // hides it. If a load is already running, loadGoods returns at once and the
                    // footer stays until that load ends.
                    CouponGoodsListActivity.this.goodsAdapter.setLoadingMore(true);
                    CouponGoodsListActivity.this.loadGoods(false);
                }
                // The back-to-top button shows once the first column's last visible position
                // passes 12. The check runs on every scroll state change.
                if (lastPosition > 12) {
                    CouponGoodsListActivity.this.backToTopView.setVisibility(View.VISIBLE);
                } else {
                    CouponGoodsListActivity.this.backToTopView.setVisibility(View.GONE);
                }
            }
        });
        this.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch cancels a pending snap to the top, so it does not fight a scroll the
                // user starts.
                CouponGoodsListActivity.this.handler.removeMessages(0);
                return false;
            }
        });
        this.goodsAdapter = new GoodsListAdapter(this);
        this.recyclerView.setAdapter(this.goodsAdapter);
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps keyword in step with the box on every edit without reloading the list.
                CouponGoodsListActivity.this.keyword = CouponGoodsListActivity.this.searchEdit.getText().toString().trim();
            }
        });
        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a search. Other editor actions fall through to
                // default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                AppUtils.hideKeyboard(CouponGoodsListActivity.this, CouponGoodsListActivity.this.searchEdit);
                if (CouponGoodsListActivity.this.chooser.isShowing()) {
                    CouponGoodsListActivity.this.chooser.dismiss();
                }
                CouponGoodsListActivity.this.keyword = CouponGoodsListActivity.this.searchEdit.getText().toString().trim();
                // Calls refresh rather than loadGoods, so the old results are cleared and paging
                // starts again at page 1.
                CouponGoodsListActivity.this.refresh();
                return true;
            }
        });
        // Listener given to the loading-state binder. It reloads with the full-screen loading
        // state but without refresh, so the page count and list are kept. After a failed first
        // page, currentPage is still 0 and page 1 is asked for again.
        ActivityBinder.with(this).bind(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                CouponGoodsListActivity.this.loadGoods(true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        this.couponClicker.setOnClickListener(this);
        this.backToTopView.setOnClickListener(this);
        this.displayLayout.setOnClickListener(this);
        this.saleLayout.setOnClickListener(this);
        this.priceLayout.setOnClickListener(this);
        this.chooserLayout.setOnClickListener(this);
        // Each change copies the chosen items and price bounds into fields and reloads from page
        // one. Closing the panel only resets the filter tab's colour.
        this.chooser = new FilterChooser(new FilterChooserView(this, this.baseLayout, new FilterChooserView.OnFilterChangedListener() {
            @Override
            public void onFilterChanged(ArrayList<FilterItem> items) {
                Logger.log("filterChooserView changed:" + items);
                CouponGoodsListActivity.this.filters = items;
                CouponGoodsListActivity.this.minPrice = CouponGoodsListActivity.this.chooser.getMinPrice();
                CouponGoodsListActivity.this.maxPrice = CouponGoodsListActivity.this.chooser.getMaxPrice();
                CouponGoodsListActivity.this.refresh();
            }
        }), new FilterChooser.OnCloseListener() {
            @Override
            public void onClose() {
                CouponGoodsListActivity.this.chooserText.setTextColor(CouponGoodsListActivity.this.getResources().getColor(R.color.txt_black));
            }
        });
        // The banner and first tab are set up before the first load, so categoryId is already set
        // for sort types 1 and 2.
        setupCouponData();
        loadGoods(true);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // The keyboard is hidden on every click before it is handled.
        AppUtils.hideKeyboard(this, this.searchEdit);
        switch (view.getId()) {
            case R.id.layout_chooser:
                // show() may decline to open the panel, and the filter tab is highlighted only
                // when it returns true. A tap while the panel is open closes it.
                if (!this.chooser.isShowing()) {
                    if (this.chooser.show()) {
                        this.chooserText.setTextColor(getResources().getColor(R.color.colorAccent));
                        break;
                    }
                } else {
                    this.chooser.dismiss();
                    break;
                }
                break;
            case R.id.layout_sortby_display:
                // Sort type 1 opens the category popup, type 3 goes back to the default hot sort,
                // and type 2 does nothing.
                switch (determineSortType()) {
                    case 1:
                        showTypePopup();
                        break;
                    case 3:
                        resetToDefaultSort();
                        break;
                }
                break;
            case R.id.layout_sortby_price:
                this.chooser.dismiss();
                // A repeat tap on price flips the order. The first tap keeps the current order,
                // which is desc after the sale or default tab. The arrow drawable then follows the
                // order: desc shows the lower arrow and asc the higher one.
                if (this.SORT_PRICE.equals(this.sortType)) {
                    if (!"asc".equals(this.sortOrder)) {
                        this.sortOrder = "asc";
                    } else {
                        this.sortOrder = "desc";
                    }
                }
                if (!"asc".equals(this.sortOrder)) {
                    this.priceSortView.setBackgroundResource(R.drawable.goods_sort_pricelower);
                } else {
                    this.priceSortView.setBackgroundResource(R.drawable.goods_sortpricehigher);
                }
                this.sortType = this.SORT_PRICE;
                // When there are categories, the first tab keeps its highlight because it shows
                // the chosen category. It is greyed only when there are no categories.
                if (determineSortType() == 3) {
                    this.hotText.setTextColor(getResources().getColor(R.color.txt_black));
                    this.arrowImage.setColorFilter(getResources().getColor(R.color.txt_black));
                }
                this.saleText.setTextColor(getResources().getColor(R.color.txt_black));
                this.priceText.setTextColor(getResources().getColor(R.color.colorAccent));
                this.chooserText.setTextColor(getResources().getColor(R.color.txt_black));
                refresh();
                break;
            case R.id.layout_sortby_sale:
                this.chooser.dismiss();
                this.sortType = this.SORT_SALE;
                // Sorting by sales always uses descending order.
                this.sortOrder = "desc";
                if (determineSortType() == 3) {
                    this.hotText.setTextColor(getResources().getColor(R.color.txt_black));
                    this.arrowImage.setColorFilter(getResources().getColor(R.color.txt_black));
                }
                this.saleText.setTextColor(getResources().getColor(R.color.colorAccent));
                this.priceText.setTextColor(getResources().getColor(R.color.txt_black));
                this.chooserText.setTextColor(getResources().getColor(R.color.txt_black));
                this.priceSortView.setBackgroundResource(R.drawable.goods_sort);
                refresh();
                break;
            case R.id.v_back2page1:
                // Acts only when the list has items. It hides the button, starts a smooth scroll
                // and posts message 0 for 1.5 seconds later, to snap to the top if the scroll fell
                // short.
                if (this.recyclerView != null && this.recyclerView.getAdapter() != null && this.recyclerView.getAdapter().getItemCount() > 0) {
                    this.backToTopView.setVisibility(View.GONE);
                    this.recyclerView.smoothScrollToPosition(0);
                    this.handler.sendEmptyMessageDelayed(0, 1500L);
                }
                break;
            case R.id.v_coupon_clicker:
                // Taps are ignored while the banner is animating away, so no second claim is sent
                // during the animation.
                if (!this.animating) {
                    receiveCoupon();
                    break;
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * The last page number handled. It is 0 before any response and after refresh.
     */
    public int getCurrentPage() {
        return this.currentPage;
    }

    /**
     * The total page count reported by the last handled response.
     */
    public int getPageCount() {
        return this.pageCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts a trace named after this class once the base class has run onCreate.
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // The event is reported before super here, unlike onCreate.
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        // Reports the start to the application state monitor before super runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        // Reports the stop to the same monitor before super runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
