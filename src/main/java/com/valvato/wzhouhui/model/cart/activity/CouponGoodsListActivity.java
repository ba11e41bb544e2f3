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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
    private Animation hideAnimation;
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
     * Last page number the server reported. It is 0 before any response, so the next request asks
     * for currentPage + 1.
     */
    private int currentPage;
    private int pageCount;
    /**
     * True while a goods request is in flight. It is cleared at the end of handleFilterResponse
     * and again in onFinish, so an error still releases it.
     */
    private boolean loading;

    /**
     * Raised by refresh. Each goods request carries it as its extra, and a goods response is
     * handled only if it carries the current value.
     */
    private int requestGeneration;

    private CartCouponBean coupon;
    private ArrayList<FilterItem> filters;
    private FilterResultBean filterResult;

    /**
     * Price bounds copied from the chooser. They are sent only when maxPrice > 0 and minPrice <=
     * maxPrice.
     */
    private int minPrice;

    private int maxPrice;

    private String categoryId;

    private final String SORT_HOT = "hot";

    private final String SORT_SALE = "sale";

    private final String SORT_PRICE = "price";

    /**
     * The default sort is by popularity, descending. resetToDefaultSort restores the same pair.
     */
    private String sortType = this.SORT_HOT;

    private String sortOrder = "desc";

    /**
     * Set while the coupon banner's hide animation runs. Taps on the claim area are ignored until
     * it ends.
     */
    private boolean animating;

    /**
     * Updated on every edit, not only on search, so paging or a filter change also picks up typed
     * text.
     */
    private String keyword;

    // Snaps the list to the top if the smooth scroll did not reach it
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // The check runs 1.5 s after a smooth scroll starts. A touch on the list
                    // removes this message, so the user's own scrolling is never overridden.
                    if (CouponGoodsListActivity.this.layoutManager != null) {
                        int[] positions = CouponGoodsListActivity.this.layoutManager.findFirstVisibleItemPositions(null);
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
     * Fills the coupon banner and the first sort tab. It must run before the first loadGoods,
     * because modes 1 and 2 set categoryId here.
     */
    private void setupCouponData() {
        // A coupon that is already received has no banner, and hideAnimation is then never
        // created.
        if (this.coupon.isReceived()) {
            this.couponLayout.setVisibility(8);
        } else {
            this.couponLayout.setVisibility(0);
            TextView textView = (TextView) findViewById(R.id.tv_coupon_money);
            TextView textView2 = (TextView) findViewById(R.id.tv_coupon_title);
            TextView textView3 = (TextView) findViewById(R.id.tv_coupon_area);
            TextView textView4 = (TextView) findViewById(R.id.tv_coupon_time);
            // Trailing zeros are trimmed for display. For example, "20.00" becomes "20" and "20.0"
            // becomes "20", while "20.5" stays as it is.
            String valueOf = String.valueOf(this.coupon.getMoney());
            if (valueOf.endsWith(".00")) {
                valueOf = valueOf.replace(".00", "");
            }
            if (valueOf.endsWith(".0")) {
                valueOf = valueOf.replace(".0", "");
            }
            textView.setText(valueOf);
            textView2.setText(this.coupon.getTitle());
            textView3.setText(this.coupon.getArea());
            textView4.setText(this.coupon.getStartTime() + "-" + this.coupon.getEndTime());
            this.hideAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_scale_hide);
            this.hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    CouponGoodsListActivity.this.animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    CouponGoodsListActivity.this.couponLayout.setVisibility(8);
                    CouponGoodsListActivity.this.animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // In modes 1 and 2 the first tab shows the first category's name instead of a sort label.
        // The request is then limited to that category's id.
        switch (determineSortType()) {
            case 1:
                this.searchLayout.setVisibility(0);
                this.arrowImage.setVisibility(0);
                this.hotText.setText(((CouponCategory) this.coupon.getCategories().get(0)).getName());
                this.categoryId = ((CouponCategory) this.coupon.getCategories().get(0)).getId();
                return;
            case 2:
                this.searchLayout.setVisibility(0);
                this.arrowImage.setVisibility(8);
                this.hotText.setText(((CouponCategory) this.coupon.getCategories().get(0)).getName());
                this.categoryId = ((CouponCategory) this.coupon.getCategories().get(0)).getId();
                return;
            case 3:
                this.searchLayout.setVisibility(8);
                this.arrowImage.setVisibility(8);
                // In mode 3 categoryId stays null and is sent as an empty cat_id.
                this.hotText.setText(R.string.sortbydisplay);
                return;
            default:
                return;
        }
    }

    // 1: several categories to pick from, 2: a single category, 3: no category
    private int determineSortType() {
        // Type 1 with exactly one category gives 3, not 2. Type 2 needs exactly one category. A
        // null list always gives 3.
        if (this.coupon.getCategoryType() == 1 && this.coupon.getCategories() != null && this.coupon.getCategories().size() > 1) {
            return 1;
        }
        if (this.coupon.getCategoryType() != 2 || this.coupon.getCategories() == null || this.coupon.getCategories().size() != 1) {
            return 3;
        }
        return 2;
    }

    /**
     * Starts over from page 1 with an empty list and the full-screen loading state. Every sort,
     * filter, search or category change goes through here.
     */
    private void refresh() {
        this.requestGeneration++;
        this.loading = false;
        this.currentPage = 0;
        this.pageCount = 0;
        this.goodsAdapter.clear();
        this.backToTopView.setVisibility(8);
        loadGoods(true);
    }

    /**
     * z shows the full-screen loading state. Paging passes false and relies on the adapter's
     * loading footer instead.
     */
    private void loadGoods(boolean z) {
        String str;
        // While a request is in flight, further calls return without sending anything. Refresh
        // releases the flag first and its older request is then ignored.
        if (this.loading) {
            return;
        }
        this.loading = true;
        if (z) {
            ActivityBinder.with((Object) this).showLoading();
        }
        JSONObject jSONObject = null;
        // Selected filter items are grouped by group code into one array per group. For example,
        // items (A,x), (A,y), (B,z) become {"A":["x","y"],"B":["z"]}.
        if (this.filters != null && this.filters.size() > 0) {
            HashMap<String, ArrayList<String>> hashMap = new HashMap<>();
            for (FilterItem next : this.filters) {
                String groupCode = next.getGroupCode();
                ArrayList<String> arrayList = hashMap.get(groupCode);
                if (arrayList == null) {
                    arrayList = new ArrayList<>();
                    hashMap.put(groupCode, arrayList);
                }
                arrayList.add(next.getCode());
            }
            jSONObject = new JSONObject();
            for (String str2 : hashMap.keySet()) {
                ArrayList<String> arrayList3 = hashMap.get(str2);
                JSONArray jSONArray = new JSONArray();
                for (String code : arrayList3) {
                    jSONArray.put(code);
                }
                // A group that fails to serialize is left out, and the rest of the request is
                // still sent.
                try {
                    jSONObject.put(str2, jSONArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // For example, min 50 and max 200 add "price":"50-200". With max 0 no price key is sent,
        // and no filter object at all if no items are selected.
        if (this.maxPrice > 0 && this.minPrice <= this.maxPrice) {
            if (jSONObject == null) {
                jSONObject = new JSONObject();
            }
            try {
                jSONObject.put("price", this.minPrice + "-" + this.maxPrice);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        HashMap<String, Object> hashMap2 = new HashMap<>();
        hashMap2.put("couponId", this.coupon.getCouponId());
        hashMap2.put("page_size", "10");
        // The server pages are 1-based. After refresh this asks for page 1.
        hashMap2.put("pageNo", this.currentPage + 1);
        hashMap2.put("ord", this.sortType);
        hashMap2.put("orderBy", this.sortOrder);
        HashMap<String, Object> hashMap3 = hashMap2;
        String str3 = "keyword";
        // A null keyword or category is sent as an empty string, so both keys are always present.
        if (this.keyword == null) {
            str = "";
        } else {
            str = this.keyword;
        }
        hashMap3.put(str3, str);
        HashMap<String, Object> hashMap4 = hashMap2;
        String str4 = "cat_id";
        if (this.categoryId == null) {
            str = "";
        } else {
            str = this.categoryId;
        }
        hashMap4.put(str4, str);
        if (jSONObject != null) {
            hashMap2.put("filter", jSONObject);
        }
        ApiClient.request(0, this.requestGeneration, AppConfig.API_URL, "coupon.goods", hashMap2, this);
    }

    private void showNoData() {
        ActivityBinder.with((Object) this).showFailure();
        ActivityBinder.with((Object) this).setRetryText(getString(R.string.load_refresh));
        ActivityBinder.with((Object) this).setIcon(R.drawable.wzhouhui_faild_icon);
        ActivityBinder.with((Object) this).setMessage(getString(R.string.nodatafound));
    }

    private void showNetworkError() {
        ActivityBinder.with((Object) this).showFailure();
        ActivityBinder.with((Object) this).setRetryText(getString(R.string.load_refresh));
        ActivityBinder.with((Object) this).setIcon(R.drawable.wzhouhui_faild_icon);
        ActivityBinder.with((Object) this).setMessage(getString(R.string.tlib_network_error));
    }

    /**
     * This failure state has no retry button, unlike the no-data and network-error states.
     */
    private void showNoSearchResult() {
        ActivityBinder.with((Object) this).showFailure();
        ActivityBinder.with((Object) this).hideRetryButton();
        ActivityBinder.with((Object) this).setIcon(R.drawable.wzhouhui_faild_icon);
        ActivityBinder.with((Object) this).setMessage("抱歉，没有找到与“" + this.keyword + "”相关的商品");
    }

    /**
     * Back, from the key or the title bar, first closes an open filter panel. Only a second back
     * leaves the screen.
     */
    private void closeFilterOrFinish() {
        if (this.chooser.isShowing()) {
            this.chooser.dismiss();
        } else {
            finish();
        }
    }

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
     * The popup is built once and reused. The window alpha at build time is restored on every
     * dismiss, and the window is dimmed to 0.8 while it shows.
     */
    private void showTypePopup() {
        if (this.popupWindow == null) {
            final float windowAlpha = AppUtils.getWindowAlpha(this);
            View inflate = LayoutInflater.from(this).inflate(R.layout.pop_goods_type, null);
            ListView listView = (ListView) inflate.findViewById(R.id.lv_types);
            this.typeAdapter = new CouponTypeAdapter(this);
            listView.setAdapter(typeAdapter);
            typeAdapter.setData(this.coupon.getCategories());
            // One quarter of the screen wide, with wrap-content height. The last argument makes it
            // focusable, so outside taps dismiss it.
            this.popupWindow = new PopupWindow(inflate, AppUtils.getScreenWidth((Context) this) / 4, -2, true);
            this.popupWindow.setTouchable(true);
            this.popupWindow.setSoftInputMode(16);
            this.popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.trans_bg));
            this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    AppUtils.setWindowAlpha(CouponGoodsListActivity.this, windowAlpha);
                }
            });
        }
        // The highlighted row is matched by the category name now shown on the first tab.
        this.typeAdapter.setSelected(this.hotText.getText().toString());
        this.popupWindow.showAsDropDown(this.displayLayout);
        AppUtils.setWindowAlpha(this, 0.8f);
    }

    /**
     * Switching category clears the chooser's selections and price, recolors the tabs, and reloads
     * from page 1.
     */
    public void onCategorySelected(CouponCategory cartCouponTypeBean) {
        this.popupWindow.dismiss();
        this.categoryId = cartCouponTypeBean.getId();
        this.hotText.setText(cartCouponTypeBean.getName());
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
     * The progress dialog stays up until onFinish for request 1 dismisses it, on success or error
     * alike.
     */
    private void receiveCoupon() {
        LoadingDialog.show(this, R.string.loading, true);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("pcode", this.coupon.getCouponCode());
        ApiClient.request(1, "coupon.getcoupon", hashMap, this);
    }

    /**
     * Parses a goods page and its filter groups. Any parse exception leaves the page null, which
     * is treated as no data.
     */
    private void handleFilterResponse(String str) {
        FilterResultBean cartLikeBean = null;
        CartGoodsListBean cartGoodsListBean = null;
        try {
            JSONObject jSONObject = NBSJSONObjectInstrumentation.init(str);
            // A missing code reads as -1, so only an explicit 0 counts as success.
            int optInt = jSONObject.optInt("code", -1);
            if (optInt == 0) {
                GoodsListResult cartLikeProductBean = new GoodsListResult();
                cartLikeProductBean.setCode(String.valueOf(optInt));
                cartLikeProductBean.setMsg(jSONObject.optString("msg"));
                cartLikeProductBean.setCmd(jSONObject.optString("cmd"));
                cartLikeProductBean.setUid(jSONObject.optString("uid"));
                cartLikeProductBean.setTime(jSONObject.optString("time"));
                CartGoodsListBean cartGoodsListBean2 = new CartGoodsListBean();
                cartLikeProductBean.setData(cartGoodsListBean2);
                JSONObject optJSONObject = jSONObject.optJSONObject("data");
                int optInt2 = optJSONObject.optInt("result_count");
                int optInt3 = optJSONObject.optInt("pageNo");
                String optString = optJSONObject.optString("page_size");
                int optInt4 = optJSONObject.optInt("pageCount");
                cartGoodsListBean2.setResultCount(optInt2);
                cartGoodsListBean2.setPageNo(optInt3);
                cartGoodsListBean2.setPageSize(optString);
                cartGoodsListBean2.setPageCount(optInt4);
                ArrayList<CartGoodsItem> arrayList = new ArrayList<>();
                cartGoodsListBean2.setGoods(arrayList);
                JSONArray optJSONArray = optJSONObject.optJSONArray("products");
                if (optJSONArray != null) {
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        JSONObject optJSONObject2 = optJSONArray.optJSONObject(i);
                        String optString2 = optJSONObject2.optString("buy_tips");
                        String optString3 = optJSONObject2.optString("country");
                        String optString4 = optJSONObject2.optString("discount");
                        String optString5 = optJSONObject2.optString("goods_img");
                        String optString6 = optJSONObject2.optString("goods_num");
                        String optString7 = optJSONObject2.optString("goods_price");
                        String optString8 = optJSONObject2.optString("goods_title");
                        String optString9 = optJSONObject2.optString("goodsId");
                        String optString10 = optJSONObject2.optString("market_price");
                        String optString11 = optJSONObject2.optString("saving");
                        String optString12 = optJSONObject2.optString("shipping_fee");
                        String optString13 = optJSONObject2.optString("source");
                        String optString14 = optJSONObject2.optString("tariff");
                        int optInt5 = optJSONObject2.optInt("app_tag");
                        int optInt6 = optJSONObject2.optInt("new_goods");
                        int optInt7 = optJSONObject2.optInt("bind_num");
                        String optString15 = optJSONObject2.optString("bindtype");
                        String optString16 = optJSONObject2.optString("bindprice");
                        String optString17 = optJSONObject2.optString("logo");
                        CartGoodsItem cartGoodsItem2 = new CartGoodsItem();
                        cartGoodsItem2.setBuyTips(optString2);
                        cartGoodsItem2.setCountry(optString3);
                        cartGoodsItem2.setDiscount(optString4);
                        cartGoodsItem2.setGoodsImg(optString5);
                        cartGoodsItem2.setGoodsNum(optString6);
                        cartGoodsItem2.setGoodsPrice(optString7);
                        cartGoodsItem2.setGoodsTitle(optString8);
                        cartGoodsItem2.setGoodsId(optString9);
                        cartGoodsItem2.setMarketPrice(optString10);
                        cartGoodsItem2.setSaving(optString11);
                        cartGoodsItem2.setShippingFee(optString12);
                        cartGoodsItem2.setSource(optString13);
                        cartGoodsItem2.setTariff(optString14);
                        cartGoodsItem2.setAppTag(optInt5);
                        cartGoodsItem2.setLogo(optString17);
                        cartGoodsItem2.setNewGoods(optInt6);
                        cartGoodsItem2.setBindNum(optInt7);
                        cartGoodsItem2.setBindType(optString15);
                        cartGoodsItem2.setBindPrice(optString16);
                        arrayList.add(cartGoodsItem2);
                    }
                }
                cartLikeBean = new FilterResultBean();
                ArrayList<FilterGroup> arrayList2 = new ArrayList<>();
                cartLikeBean.setGroups(arrayList2);
                JSONObject optJSONObject3 = optJSONObject.optJSONObject("filter");
                if (optJSONObject3 != null) {
                    Iterator<String> keys = optJSONObject3.keys();
                    while (keys.hasNext()) {
                        JSONObject optJSONObject4 = optJSONObject3.optJSONObject(keys.next());
                        String optString18 = optJSONObject4.optString("name");
                        String optString19 = optJSONObject4.optString("code");
                        // A group is multi-select only when this field equals 1.
                        int optInt8 = optJSONObject4.optInt("objFilterBean");
                        FilterGroup filterGroup = new FilterGroup();
                        filterGroup.setName(optString18);
                        filterGroup.setCode(optString19);
                        filterGroup.setMultiSelect(optInt8 == 1);
                        ArrayList<FilterItem> arrayList3 = new ArrayList<>();
                        filterGroup.setItems(arrayList3);
                        JSONArray optJSONArray2 = optJSONObject4.optJSONArray("data");
                        if (optJSONArray2 != null) {
                            for (int i2 = 0; i2 < optJSONArray2.length(); i2++) {
                                JSONObject optJSONObject5 = optJSONArray2.optJSONObject(i2);
                                String optString20 = optJSONObject5.optString("name");
                                String optString21 = optJSONObject5.optString("code");
                                // Items with an empty name are dropped. A group is kept only if at
                                // least one item survives.
                                if (!TextUtils.isEmpty(optString20)) {
                                    FilterItem cartFilterItemBean = new FilterItem();
                                    cartFilterItemBean.setGroupCode(optString19);
                                    cartFilterItemBean.setName(optString20);
                                    cartFilterItemBean.setCode(optString21);
                                    arrayList3.add(cartFilterItemBean);
                                }
                            }
                            if (arrayList3.size() > 0) {
                                arrayList2.add(filterGroup);
                            }
                        }
                    }
                }
                cartGoodsListBean = cartLikeProductBean.getData();
                // Paging state comes from the server response, not from the page that was
                // requested.
                this.currentPage = Integer.valueOf(cartGoodsListBean.getPageNo());
                this.pageCount = Integer.valueOf(cartGoodsListBean.getPageCount());
            } else {
                cartGoodsListBean = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs on every outcome, so a failed page still removes the loading footer.
        this.goodsAdapter.setLoadingMore(false);
        if (cartLikeBean == null) {
            cartLikeBean = new FilterResultBean();
        }
        ArrayList<FilterGroup> arrayList4 = cartLikeBean.getGroups();
        if (arrayList4 == null) {
            arrayList4 = new ArrayList<>();
            cartLikeBean.setGroups(arrayList4);
        }
        // Price range group is always offered
        FilterGroup filterGroup2 = new FilterGroup();
        filterGroup2.setMultiSelect(true);
        filterGroup2.setName(getString(R.string.price_area));
        filterGroup2.setCode("-1024");
        filterGroup2.setItems(new ArrayList<FilterItem>());
        arrayList4.add(filterGroup2);
        // The chooser's groups are replaced from every response, including later pages.
        this.filterResult = cartLikeBean;
        this.chooser.setData(this.filterResult);
        if (cartGoodsListBean == null) {
            if (!TextUtils.isEmpty(this.keyword)) {
                showNoSearchResult();
            } else {
                showNoData();
            }
        } else {
            ActivityBinder.with((Object) this).showContent();
            this.goodsAdapter.addGoods(cartGoodsListBean.getGoods());
        }
        // Fewer than two adapter items also shows the empty state, even after a successful page.
        if (this.goodsAdapter.getItemCount() < 2) {
            if (!TextUtils.isEmpty(this.keyword)) {
                showNoSearchResult();
            } else {
                showNoData();
            }
        }
        this.loading = false;
    }

    private void handleCouponResponse(String str) {
        try {
            JSONObject jSONObject = NBSJSONObjectInstrumentation.init(str);
            // Success is a code equal to "0". Only then is the banner animated away, and its end
            // handler hides the layout.
            if ("0".equalsIgnoreCase(jSONObject.optString("code"))) {
                ToastUtil.show(context, jSONObject.optString("msg", "Success!"));
                this.couponLayout.startAnimation(this.hideAnimation);
            } else {
                ToastUtil.show(context, jSONObject.optString("msg", "Failed!"));
            }
        } catch (Exception e) {
            ToastUtil.show(context, "Failed!");
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int i, Object obj, String str) {
        // Responses that arrive while the activity is finishing are dropped, so no views are
        // touched.
        if (!isFinishing() && (i != 0 || Integer.valueOf(this.requestGeneration).equals(obj))) {
            switch (i) {
                case 0:
                    handleFilterResponse(str);
                    return;
                case 1:
                    handleCouponResponse(str);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onError(int i, Object obj) {
        if (!isFinishing() && (i != 0 || Integer.valueOf(this.requestGeneration).equals(obj))) {
            switch (i) {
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
    public void onFinish(int i, Object obj) {
        if (!isFinishing() && (i != 0 || Integer.valueOf(this.requestGeneration).equals(obj))) {
            switch (i) {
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
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is the back key. All other keys get the default handling.
        if (i != 4) {
            return super.onKeyDown(i, keyEvent);
        }
        closeFilterOrFinish();
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon_goods;
    }

    @Override
    protected void initView() {
        String str = "CartCouponBean";
        // Without the coupon extra the activity finishes before any view is looked up.
        Serializable serializableExtra = getIntent().getSerializableExtra(str);
        if (serializableExtra == null) {
            finish();
            return;
        }
        this.coupon = (CartCouponBean) serializableExtra;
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
        this.backToTopView.setVisibility(8);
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
        // Two columns, laid out vertically.
        this.layoutManager = new StaggeredGridLayoutManager(2, 1);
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
                    CouponGoodsListActivity.this.goodsAdapter.setLoadingMore(true);
                    CouponGoodsListActivity.this.loadGoods(false);
                }
                // The back-to-top button appears once that position passes 12 and hides again at
                // 12 or below.
                if (lastPosition > 12) {
                    CouponGoodsListActivity.this.backToTopView.setVisibility(0);
                } else {
                    CouponGoodsListActivity.this.backToTopView.setVisibility(8);
                }
            }
        });
        this.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                CouponGoodsListActivity.this.handler.removeMessages(0);
                return false;
            }
        });
        this.goodsAdapter = new GoodsListAdapter(this);
        this.recyclerView.setAdapter(this.goodsAdapter);
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                CouponGoodsListActivity.this.keyword = CouponGoodsListActivity.this.searchEdit.getText().toString().trim();
            }
        });
        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action, code 3, runs a search. Other editor actions fall through
                // to default handling.
                if (i != 3) {
                    return false;
                }
                AppUtils.hideKeyboard(CouponGoodsListActivity.this, CouponGoodsListActivity.this.searchEdit);
                if (CouponGoodsListActivity.this.chooser.isShowing()) {
                    CouponGoodsListActivity.this.chooser.dismiss();
                }
                CouponGoodsListActivity.this.keyword = CouponGoodsListActivity.this.searchEdit.getText().toString().trim();
                CouponGoodsListActivity.this.refresh();
                return true;
            }
        });
        ActivityBinder.with((Object) this).bind(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // Retry keeps currentPage and the items already shown. It requests the next page
                // instead of starting over.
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
        // The chooser is built before the first loadGoods, because handleFilterResponse passes it
        // the filter groups. A filter change reads its price bounds and reloads from page 1.
        this.chooser = new FilterChooser(new FilterChooserView(this, this.baseLayout, new FilterChooserView.OnFilterChangedListener() {
            @Override
            public void onFilterChanged(ArrayList<FilterItem> arrayList) {
                Logger.log("filterChooserView changed:" + arrayList);
                CouponGoodsListActivity.this.filters = arrayList;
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
        setupCouponData();
        loadGoods(true);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        AppUtils.hideKeyboard(this, this.searchEdit);
        switch (view.getId()) {
            case R.id.layout_chooser:
                // The tab turns highlighted only when show() reports that the panel opened.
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
                // Mode 1 opens the category popup and mode 3 resets to the popularity sort. Mode 2
                // has one fixed category, so the tap does nothing.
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
                // The first tap on price keeps the current order, which is descending after any
                // other tab. Each further tap flips between ascending and descending.
                if (this.SORT_PRICE.equals(this.sortType)) {
                    if (!"asc".equals(this.sortOrder)) {
                        this.sortOrder = "asc";
                    } else {
                        this.sortOrder = "desc";
                    }
                }
                // The icon follows the order: descending shows the lower-price icon and ascending
                // the higher-price icon.
                if (!"asc".equals(this.sortOrder)) {
                    this.priceSortView.setBackgroundResource(R.drawable.goods_sort_pricelower);
                } else {
                    this.priceSortView.setBackgroundResource(R.drawable.goods_sortpricehigher);
                }
                this.sortType = this.SORT_PRICE;
                // In modes 1 and 2 the first tab shows the selected category and stays
                // highlighted. Only in mode 3 is it a sort option and greyed out.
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
                // The adapter is checked for items because an empty list has nothing to scroll to.
                // The delayed message snaps to the top if the smooth scroll falls short.
                if (this.recyclerView != null && this.recyclerView.getAdapter() != null && this.recyclerView.getAdapter().getItemCount() > 0) {
                    this.backToTopView.setVisibility(8);
                    this.recyclerView.smoothScrollToPosition(0);
                    this.handler.sendEmptyMessageDelayed(0, 1500L);
                }
                break;
            case R.id.v_coupon_clicker:
                // Taps during the hide animation send no second claim request.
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
        // Pending messages are removed so the delayed scroll check never runs after destroy.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }


    public int getCurrentPage() {
        return this.currentPage;
    }

    public int getPageCount() {
        return this.pageCount;
    }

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
