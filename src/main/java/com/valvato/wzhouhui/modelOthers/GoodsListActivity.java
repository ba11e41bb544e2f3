/*
 * Lists goods in a two-column staggered grid. Items come from the search endpoint when a "search"
 * keyword extra is present, and otherwise from the goods list endpoint keyed by the "id" and
 * "type" extras. loadGoods sends a request tagged with a request type, and onRequestSuccess2
 * routes the response by that tag to parseGoodsList, parseSearchList or parseCartCount, which fill
 * the adapter, the paging fields or the cart badge. The loading flag, pageNo and pageCount are
 * shared by the scroll listener, the sort bar and the parsers. A sort change cancels pending
 * requests and restarts from page 1, while reaching the end of the grid fetches the next page. The
 * cart badge is refreshed on every resume: from the server when logged in, and from the local cart
 * cache otherwise.
 */
package com.valvato.wzhouhui.modelOthers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.model.cart.activity.CartActivity;
import com.valvato.wzhouhui.parser.CartParser;
import com.valvato.wzhouhui.bean.CartBean;
import com.valvato.wzhouhui.bean.CartProduct;
import com.valvato.wzhouhui.bean.GoodsListBean;
import com.valvato.wzhouhui.bean.Products;
import com.valvato.wzhouhui.bean.SearchBean;
import com.valvato.wzhouhui.bean.SearchProducts;
import com.valvato.wzhouhui.logic.LoginManager;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.CartCache;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.HttpRequest;
import com.valvato.wzhouhui.logic.util.JsonParser;
import com.valvato.wzhouhui.logic.widget.EmptyViewHelper;
import com.valvato.wzhouhui.modelOthers.adapter.GoodsListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnedex.jauker.widget.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GoodsListActivity extends BaseActivity implements View.OnClickListener, HttpRequest.RequestCallback {
    private View leftLayout;
    private View sortPriceArrow;
    private View cartLayout;
    private RecyclerView recyclerView;

    private LinearLayout sortDisplayLayout;
    private LinearLayout sortSaleLayout;
    private LinearLayout sortPriceLayout;

    private TextView titleText;
    private TextView hotText;
    private TextView saleText;
    private TextView priceText;

    private BadgeView cartBadge;
    /**
     * Filled once from the launch extras in initViews. startList leaves "cat_id" unset, so catId
     * is null when that launcher is used.
     */
    private String listId;
    private String listType;
    private String listTitle;
    private String keywords;
    private String fromDownline;
    private String catId;

    /**
     * Last page number reported by the server, 0 before any response; the next request always asks
     * for pageNo + 1.
     */
    private int pageNo;
    /**
     * Total pages reported by the server. While both paging fields are 0, the scroll listener
     * requests nothing, because 0 < 0 is false.
     */
    private int pageCount;
    /**
     * True from the moment loadGoods sends a request until a parser, onRequestFinished or
     * applySort clears it. loadGoods sends nothing while it is set.
     */
    private boolean loading;

    /**
     * Tags passed to HttpRequest.request and matched in the three callbacks to tell list, search
     * and cart responses apart.
     */
    private final int listRequestType = 1;
    private final int searchRequestType = 2;
    private final int cartRequestType = 3;

    private GoodsListAdapter goodsAdapter;

    private final String sortHot = "hot";
    private final String sortSale = "sale";
    private final String sortPrice = "price";
    /**
     * Sent as "ord", with sortOrder sent as "orderBy"; the screen starts on hot, descending.
     */
    private String sortKey = sortHot;
    private String sortOrder = "desc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodslist);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LoginManager.getInstance().isLogin()) {
            loadCartCount();
        } else {
            // When logged out, the badge shows the sum of goods_number over the locally cached
            // cart products, e.g. quantities 2 and 3 show 5, with 99 passed as the second
            // argument.
            ArrayList<CartProduct> mCartProducts = CartCache.cartProducts;
            int cartCount = 0;
            for (int i = 0; i < mCartProducts.size(); i++) {
                CartProduct cartProduct = mCartProducts.get(i);
                cartCount += cartProduct.getGoods_number();
            }
            cartBadge.setBadgeCount(cartCount, 99);
        }
    }

    /**
     * Both launchers use the same extra keys that initViews reads back; this one sends no
     * "cat_id".
     */
    public static void startList(Context context, String title, String id, String type,
                                 String search, String fromDownline) {
        Intent listIntent = new Intent(context, GoodsListActivity.class);
        listIntent.putExtra("title", title);
        listIntent.putExtra("id", id);
        listIntent.putExtra("type", type);
        listIntent.putExtra("search", search);
        listIntent.putExtra("from_downline", fromDownline);
        context.startActivity(listIntent);
    }

    /**
     * Same as startList plus a "cat_id" extra, which only the search request uses.
     */
    public static void startListWithCat(Context context, String title, String id, String type,
                                        String search, String fromDownline, String catId) {
        Intent listIntent = new Intent(context, GoodsListActivity.class);
        listIntent.putExtra("title", title);
        listIntent.putExtra("id", id);
        listIntent.putExtra("type", type);
        listIntent.putExtra("cat_id", catId);
        listIntent.putExtra("search", search);
        listIntent.putExtra("from_downline", fromDownline);
        context.startActivity(listIntent);
    }

    private void initViews() {
        listId = getIntent().getStringExtra("id");
        listType = getIntent().getStringExtra("type");
        listTitle = getIntent().getStringExtra("title");
        keywords = getIntent().getStringExtra("search");
        fromDownline = getIntent().getStringExtra("from_downline");
        catId = getIntent().getStringExtra("cat_id");

        leftLayout = findViewById(R.id.left_layout);
        sortPriceArrow = findViewById(R.id.v_sortby_price);
        cartLayout = findViewById(R.id.cart_goodsnum);

        sortDisplayLayout = (LinearLayout) findViewById(R.id.layout_sortby_display);
        sortSaleLayout = (LinearLayout) findViewById(R.id.layout_sortby_sale);
        sortPriceLayout = (LinearLayout) findViewById(R.id.layout_sortby_price);

        titleText = (TextView) findViewById(R.id.center_title);
        hotText = (TextView) findViewById(R.id.tv_orderby_hot);
        saleText = (TextView) findViewById(R.id.tv_orderby_sale);
        priceText = (TextView) findViewById(R.id.tv_orderby_price);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Two vertical columns, so the scroll listener must check the last visible position of
        // each column.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        goodsAdapter = new GoodsListAdapter(this);
        recyclerView.setAdapter(goodsAdapter);
        goodsAdapter.setFromDownline(fromDownline);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The largest last visible position of the columns is compared with the final adapter
                // position. More pages are requested only while pageNo < pageCount. The loading
                // flag in loadGoods drops repeat triggers from the same scroll.
                int[] lastItems = layoutManager.findLastVisibleItemPositions(null);
                int lastVisibleItem = lastItems[0];
                for (int item : lastItems) {
                    lastVisibleItem = Math.max(lastVisibleItem, item);
                }
                // Example: columns ending at positions 18 and 19 with 20 items give
                // lastVisibleItem 19, which equals 20 - 1, so the next page is requested when
                // pageNo < pageCount.
                if (lastVisibleItem == layoutManager.getItemCount() - 1) {
                    if (pageNo < pageCount) {
                        goodsAdapter.setLoadingFooter(true);
                        loadGoods(false);
                    }
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    goodsAdapter.notifyDataSetChanged();
                }
            }
        });

        // The empty view's button retries from the current pageNo with the loading view shown.
        EmptyViewHelper.get(this).bind(this, findViewById(R.id.include_nodatafound), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGoods(true);
            }
        });

        cartBadge = new BadgeView(this);
        cartBadge.setTargetView(cartLayout);
        cartBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);

        // An empty or missing title extra falls back to the generic goods list title.
        titleText.setText(TextUtils.isEmpty(listTitle) ? getString(R.string.goods_list)
                : listTitle);

        leftLayout.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
        sortDisplayLayout.setOnClickListener(this);
        sortSaleLayout.setOnClickListener(this);
        sortPriceLayout.setOnClickListener(this);

        // The first load shows the loading view and, with pageNo still 0, requests page 1.
        loadGoods(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.layout_sortby_display:
                // Hot and sale always sort descending and reset the price arrow to its neutral
                // drawable.
                sortKey = sortHot;
                sortOrder = "desc";
                hotText.setTextColor(getResources().getColor(R.color.common_red));
                saleText.setTextColor(getResources()
                        .getColor(R.color.tcolor_dark_black));
                priceText.setTextColor(getResources()
                        .getColor(R.color.tcolor_dark_black));
                sortPriceArrow.setBackgroundResource(R.drawable.goods_sort);
                applySort();
                break;
            case R.id.layout_sortby_sale:
                sortKey = sortSale;
                sortOrder = "desc";
                hotText.setTextColor(getResources()
                        .getColor(R.color.tcolor_dark_black));
                saleText.setTextColor(getResources().getColor(R.color.common_red));
                priceText.setTextColor(getResources()
                        .getColor(R.color.tcolor_dark_black));
                sortPriceArrow.setBackgroundResource(R.drawable.goods_sort);
                applySort();
                break;
            case R.id.layout_sortby_price:
                // Price flips direction only on a repeat tap; coming from hot or sale it keeps
                // "desc". Example: hot, then price, gives desc with the lower arrow; a second
                // price tap gives asc with the higher arrow.
                if (sortPrice.equals(sortKey)) {
                    if ("asc".equals(sortOrder))
                        sortOrder = "desc";
                    else
                        sortOrder = "asc";
                }

                if ("asc".equals(sortOrder))
                    sortPriceArrow.setBackgroundResource(R.drawable.goods_sortpricehigher);
                else
                    sortPriceArrow.setBackgroundResource(R.drawable.goods_sort_pricelower);

                // sortKey is set only after the toggle check above, because that check needs the
                // previous key.
                sortKey = sortPrice;
                hotText.setTextColor(getResources().getColor(R.color.tcolor_dark_black));
                saleText.setTextColor(getResources()
                        .getColor(R.color.tcolor_dark_black));
                priceText.setTextColor(getResources().getColor(R.color.common_red));
                applySort();
                break;
            case R.id.cart_goodsnum:
                startActivity(new Intent(this, CartActivity.class));
                break;
        }
    }

    private void applySort() {
        // Pending requests are cancelled and loading is cleared first; otherwise the guard in
        // loadGoods would drop the new request while an old one is in flight. Setting pageNo to 0
        // and emptying the adapter make the next response start the grid again from page 1.
        HttpRequest.cancelRequests(this);
        loading = false;
        pageNo = 0;
        goodsAdapter.clearGoods();
        loadGoods(true);
    }

    /**
     * Requests the first cart page of five entries, and parseCartCount sums goods_number over the
     * returned cart goods.
     */
    private void loadCartCount() {
        HashMap<String, Object> datas = new HashMap<String, Object>();
        datas.put("uid", AppUtils.getUserId(this));
        datas.put("page", "1");
        datas.put("page_size", "5");
        datas.put("keywords", keywords);

        HttpRequest.request(cartRequestType, "cart.cart", datas, this);
    }

    private void loadGoods(boolean useLoading) {
        // A call made while a request is outstanding is dropped, not queued.
        if (!loading) {
            loading = true;
            // useLoading is false for scroll-triggered pages, which rely on the adapter's loading
            // footer instead of the full-screen loading view.
            if (useLoading) EmptyViewHelper.get(this).showLoading();
            // A non-empty keyword selects the search endpoint, and an empty or null keyword
            // selects the list endpoint keyed by listId and listType. The search request takes the
            // user id from AppUtils, while the list request takes it from the inherited userId
            // field.
            if (!TextUtils.isEmpty(keywords)) {
                HashMap<String, Object> datas = new HashMap<String, Object>();
                datas.put("uid", AppUtils.getUserId(this));
                datas.put("pageNo", pageNo + 1);
                datas.put("page_size", "10");
                datas.put("keywords", keywords);
                // An absent catId is sent as an empty string.
                datas.put("cat_id", TextUtils.isEmpty(catId) ? "" : catId);
                datas.put("ord", sortKey);
                datas.put("orderBy", sortOrder);
                HttpRequest.request(searchRequestType, ApiCommands.SEARCH_GOODS, datas, this);
            } else {
                HashMap<String, Object> datas = new HashMap<String, Object>();
                datas.put("uid", userId);
                datas.put("id", listId);
                datas.put("type", listType);
                datas.put("page_size", "10");
                datas.put("pageNo", pageNo + 1);
                datas.put("ord", sortKey);
                datas.put("orderBy", sortOrder);
                HttpRequest.request(listRequestType, ApiCommands.GOODS_LIST, datas, this);
            }
        }
    }

    /**
     * Only a response with code 0 yields products. A non-zero or missing code (read as -1), or an
     * exception before products is set, leaves products null and shows the empty state. pageNo and
     * pageCount are overwritten from the response, so paging follows what the server reports.
     */
    private void parseGoodsList(String response) {
        Products products = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                GoodsListBean goodsListBean = (GoodsListBean) JsonParser.parse(response, new Gson(),
                        new TypeToken<GoodsListBean>() {
                        }.getType());
                products = goodsListBean.getData();

                pageNo = Integer.valueOf(products.getPageNo());
                pageCount = Integer.valueOf(products.getPageCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The footer is hidden whatever the outcome, before the empty state or the new goods are
        // applied.
        goodsAdapter.setLoadingFooter(false);
        if (products == null) {
            showEmptyState();
        } else {
            EmptyViewHelper.get(this).hide();
            goodsAdapter.addGoods(products.getProducts());
        }

        // Fewer than two adapter items after adding also shows the empty state, even when the
        // request succeeded.
        if (goodsAdapter.getItemCount() < 2) {
            showEmptyState();
        }

        // Cleared last, so another page can be requested only after this response has been
        // applied.
        loading = false;
    }

    /**
     * The badge changes only on code 0 with a parsed bean, and a null goods list then counts as 0.
     * Any other response, or an exception, leaves the previous count.
     */
    private void parseCartCount(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                CartBean cartBean = CartParser.parse(response);
                if (cartBean != null) {
                    ArrayList<CartProduct> cartGoods = cartBean.getData()
                            .getCartGoods();
                    int cartCount = 0;
                    if (cartGoods != null) {
                        for (int i = 0; i < cartGoods.size(); i++) {
                            CartProduct cartProduct = cartGoods.get(i);
                            cartCount += cartProduct.getGoods_number();
                        }
                    }
                    cartBadge.setBadgeCount(cartCount, 99);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as parseGoodsList, reading the page fields and items from the search response and
     * falling back to the search empty state.
     */
    private void parseSearchList(String response) {
        SearchProducts searchProducts = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                SearchBean searchBean = (SearchBean) JsonParser.parse(response, new Gson(), new TypeToken<SearchBean>() {
                }.getType());
                searchProducts = searchBean.getData().getProducts();
                pageNo = Integer.valueOf(searchProducts.getPageNo());
                pageCount = Integer.valueOf(searchProducts.getPageCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        goodsAdapter.setLoadingFooter(false);
        if (searchProducts == null) {
            showSearchEmptyState();
        } else {
            EmptyViewHelper.get(this).hide();

            goodsAdapter.addGoods(searchProducts.getList());
        }

        if (goodsAdapter.getItemCount() < 2) {
            showSearchEmptyState();
        }

        loading = false;
    }

    private void showEmptyState() {
        EmptyViewHelper.get(this).hideLoading();
        // The generic empty state offers a refresh button, wired in initViews to loadGoods(true).
        EmptyViewHelper.get(this).setButtonText(getString(R.string.load_refresh));
        EmptyViewHelper.get(this).setIcon(R.drawable.wzhouhui_faild_icon);
        EmptyViewHelper.get(this).setMessage(getString(R.string.nodatafound));
    }

    private void showSearchEmptyState() {
        EmptyViewHelper.get(this).hideLoading();
        EmptyViewHelper.get(this).showSearchEmpty();
        EmptyViewHelper.get(this).setIcon(R.drawable.wzhouhui_faild_icon);
        // The message embeds the search keyword between quotes.
        EmptyViewHelper.get(this).setMessage("抱歉，没有找到与“" + keywords + "”相关的商品");
    }

    @Override
    public void onRequestSuccess2(int requestCode, String response) {
        // Each tag maps to one parser, and any other tag is ignored.
        switch (requestCode) {
            case listRequestType:
                parseGoodsList(response);
                break;
            case searchRequestType:
                parseSearchList(response);
                break;
            case cartRequestType:
                parseCartCount(response);
                break;
        }
    }

    @Override
    public void onRequestFailed(int requestCode, String errorMessage) {
        // List and search failures both show the generic empty state, not the search one. A failed
        // cart request leaves the badge as it was.
        switch (requestCode) {
            case listRequestType:
            case searchRequestType:
                showEmptyState();
                break;
        }
    }

    @Override
    public void onRequestFinished(int requestCode) {
        // Clears loading and the footer for list and search requests, in addition to the parsers
        // doing the same.
        switch (requestCode) {
            case listRequestType:
            case searchRequestType:
                loading = false;
                goodsAdapter.setLoadingFooter(false);
                break;
        }
    }

}
