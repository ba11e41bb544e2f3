/*
 * Shows one store item's details and runs the bottom cart bar for that store: badge count, total
 * price, the pay button and a cart panel. initView checks the two ids, then setupViews builds the
 * views and the body fragment, and requestGoodsDetail starts loading. The request uses the
 * coordinates passed in, or else waits for the location listener that onResume registers;
 * onLocationResult then calls the detail API. A successful response is parsed into detailResponse
 * and turned into a one-piece cartGoods item, and both are passed on to the fragment and the
 * bottom bar. Cart changes come back through onCartCountChanged, which redraws the badge, the
 * price and the pay button.
 */
package com.valvato.wzhouhui.model.store.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.store.adapter.detail.GoodsDetailAdapter;
import com.valvato.wzhouhui.model.store.bean.StoreCartItem;
import com.valvato.wzhouhui.model.store.bean.StoreCartInfo;
import com.valvato.wzhouhui.model.store.bean.GoodsDetail;
import com.valvato.wzhouhui.model.store.bean.GoodsDetailResponse;
import com.valvato.wzhouhui.model.store.fragment.GoodsDetailFragment;
import com.valvato.wzhouhui.model.store.helper.LocationManager;
import com.valvato.wzhouhui.model.store.helper.OnCartChangeListener;
import com.valvato.wzhouhui.model.store.helper.StoreCartHelper;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.db.CartManager;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.solnedex.jauker.widget.BadgeView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 超市商品详情界面
 */

public class StoreGoodsDetailActivity extends BaseActivity implements View.OnClickListener, ResponseCallback, GoodsDetailAdapter.OnGoodsDetailListener, OnCartChangeListener {

    private CustomTitleBar titleBar;

    private GoodsDetailFragment bodyFragment;

    /**
     * Item and store ids come from the intent extras. initView closes the screen if either one is
     * empty, and every request and cart lookup is scoped by them.
     */
    private String goodsId;

    private String storeId;

    private TextView totalPriceView;

    private TextView restTipView;

    /**
     * Stays null until the first response parses. Most cart and pay handlers read
     * detailResponse.data from it.
     */
    public GoodsDetailResponse detailResponse;

    private CustomDraweeView cartAnimImage;

    private ViewGroup bottomBar;

    private View cartIcon;

    private BadgeView cartBadge;

    private StoreCartHelper cartManager;

    private Animation cartAnimation;

    private boolean collected;

    private TextView errorTipView;

    private TextView payButton;//去结算按钮

    private RelativeLayout cartIconLayout;

    /**
     * Set and cleared by the animation listener so playCartAnimation does not restart a
     * fly-to-cart animation that is still running.
     */
    private boolean cartAnimating;

    private View refreshView;

    private View refreshButton;

    /**
     * A value of 0.0 means the caller passed no coordinate, and requestGoodsDetail then falls back
     * to a location fix.
     */
    private double currentLng;

    private double currentLat;

    private View refreshLoadingView;

    private View loadingView;

    //请求码
    private final int requestCode = 101;

    /**
     * True from requestGoodsDetail until the first location result is handled. Later location
     * callbacks are dropped while it is false.
     */
    private boolean requesting;

    /**
     * The latest detail as a cart entry with count 1. addToCart adds this object, and it is
     * rebuilt whenever the detail or its stock changes.
     */
    private StoreCartItem cartGoods;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_goodsdetail;
    }

    @Override
    protected void readIntentExtras() {
        goodsId = getIntent().getStringExtra("goods_id");
        storeId = getIntent().getStringExtra("store_id");
        // Missing extras default to 0.0, which matches the "no coordinate" marker checked in
        // requestGoodsDetail.
        currentLng = getIntent().getDoubleExtra("current_lng", 0.0);
        currentLat = getIntent().getDoubleExtra("current_lat", 0.0);
    }

    @Override
    protected void initView() {
        // Both ids are required. Finishing here skips setupViews, which is why onResume and
        // refreshTotalPrice check for null views and helpers.
        if (TextUtils.isEmpty(goodsId) || TextUtils.isEmpty(storeId)) {
            finish();
            return;
        }
        setupViews();
        requestGoodsDetail();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cartBadge != null) {
            // The stored count is read again on each resume so the badge matches cart changes made
            // while the screen was paused. cartBadge is null when initView finished early.
            int count = CartManager.getInstance(context).getStoreGoodsCount(storeId);
            cartBadge.setBadgeCount(count, 99);
        }
        refreshTotalPrice();
        // The listener stops the location manager after its first callback and passes the
        // coordinates on. onLocationResult ignores them unless a request is waiting.
        LocationManager.getInstance().setOnLocationListener(new LocationManager.OnLocationListener() {
            @Override
            public void onReceiveLocation(boolean success, BDLocation location) {
                LocationManager.getInstance().stop();
                onLocationResult(success, location.getLongitude(), location.getLatitude());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cartManager != null) {
            cartManager.hideCartPanel();
        }
    }

    /**
     * Static, so the last value set by any instance is shared. It is recomputed each time this
     * window gains focus.
     */
    public static int windowVisibleHeight;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            windowVisibleHeight = calcVisibleHeight(this, titleBar, bottomBar);
        }
    }

    /**
     * The height left for content is the window's visible frame minus the title bar and bottom bar
     * heights. For example, 1800 - 150 - 120 = 1530.
     */
    public int calcVisibleHeight(Activity activity, ViewGroup rlTop, ViewGroup bottomView) {
        Rect visibleFrame = new Rect();
        activity.getWindow()
                .getDecorView()
                .getWindowVisibleDisplayFrame(visibleFrame);
        int visibleHeight = visibleFrame.height();
        return (visibleHeight - rlTop.getHeight() - bottomView.getHeight());
    }

    private void bindViews() {
        // These lookups must run before showLoadingState, which requestGoodsDetail calls right
        // after setupViews.
        refreshLoadingView = findViewById(R.id.layout_goods_refresh_loading);
        loadingView = findViewById(R.id.layout_goods_loading);
        refreshView = findViewById(R.id.layout_goods_refresh);
        refreshButton = findViewById(R.id.btn_goods_refresh);
        //刷新和加载界面屏蔽点击
        refreshLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //点击重新刷新
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGoodsDetail();
            }
        });
    }

    /**
     * Hides the cart icon and bottom bar and shows the overlay with the spinner, so a retry cannot
     * use a stale detail.
     */
    private void showLoadingState() {
        cartIconLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        refreshLoadingView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
    }

    /**
     * Keeps the overlay but swaps the spinner for the retry view, whose button calls
     * requestGoodsDetail again.
     */
    private void showErrorState() {
        refreshLoadingView.setVisibility(View.VISIBLE);
        cartIconLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the overlay container is hidden here. The spinner and retry views inside it keep their
     * last visibility until the next loading or error state sets them.
     */
    private void showContentState() {
        cartIconLayout.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        refreshLoadingView.setVisibility(View.GONE);
    }

    private void requestGoodsDetail() {
        // Set before the coordinate check, because the direct path calls onLocationResult
        // synchronously and that method returns early unless requesting is true.
        requesting = true;
        showLoadingState();
        // Both values must be non-zero to skip locating. For example, lng 120.1 with lat 0 still
        // starts the location manager.
        if (currentLng != 0.0 && currentLat != 0) {
            onLocationResult(true, currentLng, currentLat);
        } else {
            LocationManager.getInstance().start();
        }
    }

    private void onLocationResult(boolean success, double lng, double lat) {
        if (!requesting) {
            return;
        }
        // Cleared before the isFinishing check, so one request gives at most one API call even if
        // location reports twice.
        requesting = false;
        if (isFinishing()) {
            return;
        }
        if (success) {
            requestDetailApi(requestCode, goodsId, storeId, lng, lat);
        } else {
            showErrorState();
        }
    }

    private void setupViews() {
        bindViews();
        // commitAllowingStateLoss lets the fragment be added even if state was already saved, at
        // the cost of losing the transaction if it is restored later.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        bodyFragment = new GoodsDetailFragment();
        ft.add(R.id.body_frame, bodyFragment);
        ft.show(bodyFragment);
        ft.commitAllowingStateLoss();

        totalPriceView = (TextView) findViewById(R.id.tv_store_goods_totalprice);

        restTipView = (TextView) findViewById(R.id.tv_rest_tip);
        restTipView.setVisibility(View.GONE);

        titleBar = (CustomTitleBar) findViewById(R.id.layout_rl_top);
        bottomBar = (ViewGroup) findViewById(R.id.layout_bottom);
        cartIcon = findViewById(R.id.cart_icon);
        cartAnimImage = (CustomDraweeView) findViewById(R.id.animalimage);
        cartIconLayout = (RelativeLayout) findViewById(R.id.layout_bottom_cart_icon);
        payButton = (TextView) findViewById(R.id.tv_pay);
        errorTipView = (TextView) findViewById(R.id.tv_error_tip);
        payButton.setOnClickListener(this);
        cartIconLayout.setOnClickListener(this);

        bottomBar.setOnClickListener(this);
        //设置title监听
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        titleBar.setTextCenter(R.string.goods_details);

        // Both bars stay hidden until a detail loads. showContentState reveals them, and
        // detailBind then hides the bottom bar again if the store is closed.
        bottomBar.setVisibility(View.GONE);
        cartIconLayout.setVisibility(View.GONE);
        //购物车管理
        cartManager = new StoreCartHelper(this, null, storeId, this);
        initCartAnimation();
        initBadge();
    }

    private void initCartAnimation() {
        //添加购物车动画
        cartAnimation = AnimationUtils.loadAnimation(this, R.anim.store_cart_anim);
        cartAnimation.setAnimationListener(new Animation.AnimationListener() {
            //动画刚开始的时候走的方法
            @Override
            public void onAnimationStart(Animation animation) {
                cartAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            //动画结束的时候走的方法
            @Override
            public void onAnimationEnd(Animation animation) {
                cartAnimImage.setVisibility(View.INVISIBLE);
                cartAnimating = false;
            }
        });
    }

    private void refreshTotalPrice() {
        if (cartManager != null) {
            double total = cartManager.getTotalPrice(storeId);
            // Prefixes the currency string to the total with two decimals. For example, 12.5
            // becomes "12.50" and 0 becomes "0.00".
            totalPriceView.setText(getString(R.string.rmb) + new DecimalFormat("#0.00").format(total));
        }
    }

    private void requestDetailApi(int requestCode, String goodsId, String storeId, double lng, double lat) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("goodsId", goodsId);
        params.put("store_id", storeId);
        params.put("lng", lng);
        params.put("lat", lat);
        // The response comes back to onRequestSuccess or onRequestFailed with the same request
        // code, 101.
        ApiClient.request(requestCode, AppConfig.STORE_API_URL, "store.goodsDetail", params, this);
    }

    private void detailBind() {
        if (detailResponse.data == null) {
            return;
        }
        if (detailResponse.data.images != null && detailResponse.data.images.length > 0) {
            cartAnimImage.setImage(detailResponse.data.images[0]);
        } else {
            cartAnimImage.setImage(R.drawable.empty_photo);
        }
        // The bar shows only when openStatus is 1. The rest tip appears only for a closed store
        // with a non-empty tip, and nothing here hides it again.
        bottomBar.setVisibility(detailResponse.data.openStatus == 1 ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(detailResponse.data.restTip) && detailResponse.data.openStatus != 1) {
            restTipView.setText(detailResponse.data.restTip);
            restTipView.setVisibility(View.VISIBLE);
        }
        updateBottomBar(detailResponse.data.saleStatus);
    }

    /**
     * Only the first item that matches both this store and this item is applied, because the loop
     * returns after it. For example, stock 5 with count 7 gives -2, which is clamped to 0. The
     * cart entry is then rebuilt with the new stock, saved and passed to the fragment.
     */
    public void removeCartItem(ArrayList<StoreCartItem> cartGoodsItem) {
        if (detailResponse == null) {
            return;
        }
        for (StoreCartItem item : cartGoodsItem) {
            if (item.getStoreId().equals(detailResponse.data.storeId) &&
                    item.getGoodsId().equals(detailResponse.data.goodsId)) {
                //同一店铺的同一商品，从库存中减去该物品的数量
                detailResponse.data.stock = detailResponse.data.stock - item.getCount();
                //小于0的话置为0
                if (detailResponse.data.stock < 0) {
                    detailResponse.data.stock = 0;
                }
                cartGoods = buildCartGoods(detailResponse.data);
                CartManager.getInstance(this).saveGoods(cartGoods);
                bodyFragment.refresh(detailResponse);
                return;
            }
        }
    }

    @Override
    public void onRequestSuccess(int requestCode, Object tag, String response) {
        if (isFinishing()) {
            return;
        }
        switch (requestCode) {
            case 101:
                // A null parse result shows the retry view. Otherwise setData runs before
                // detailBind, because updateBottomBar reaches the fragment's adapter holder.
                detailResponse = new GoodsDetailResponse().parse(response);
                if (detailResponse == null) {
                    showErrorState();
                } else {
                    cartGoods = buildCartGoods(detailResponse.data);
                    CartManager.getInstance(this).saveGoods(cartGoods);
                    bodyFragment.setData(detailResponse, this);
                    showContentState();
                    detailBind();
                }
                break;
        }
    }

    @Override
    public void onRequestFailed(int requestCode, Object tag) {
        if (isFinishing()) {
            return;
        }
        switch (requestCode) {
            case 101:
                showErrorState();
                break;
        }
    }

    @Override
    public void onRequestCancelled(int requestCode, Object tag) {
    }

    @Override
    public void onClick(View view) {
        // Tapping the bottom bar or the cart icon toggles the panel. The pay button builds the
        // store's delivery terms from the loaded detail and passes them to goToPay.
        switch (view.getId()) {
            case R.id.layout_left:
                finish();
                break;
            case R.id.shopcar:
                addToCart();
                break;
            case R.id.layout_bottom_cart_icon:
            case R.id.layout_bottom:
                toggleCartPanel();
                break;
            case R.id.tv_pay://去结算
                if (cartManager != null) {
                    StoreCartInfo bottomInfo = new StoreCartInfo(
                            detailResponse.data.storeId,
                            detailResponse.data.storeName,
                            detailResponse.data.minDeliveryPrice,
                            detailResponse.data.deliveryFee
                    );
                    cartManager.goToPay(bottomInfo);
                }
                break;
        }
    }

    private void addToCart() {
        if (cartManager == null || detailResponse == null || detailResponse.data == null) {
            return;
        }
        // Counts this item already in the stored cart and compares it with stock. For example,
        // stock 3 with 3 already in the cart gives the shortage toast, while 2 adds one more.
        int currentGoods = CartManager.getInstance(context).getGoodsCount(detailResponse.data.storeId, detailResponse.data.goodsId);
        // saleStatus 2 blocks adding even when stock remains.
        if (detailResponse.data.saleStatus == 2) {
            ToastUtil.show(getApplicationContext(), getString(R.string.goods_no_sale_tip));
        } else if (currentGoods < detailResponse.data.stock) {
            cartManager.addGoods(cartGoods);
            playCartAnimation();//动画
            ToastUtil.show(getApplicationContext(), getString(R.string.suc_add_cart));
        } else {
            ToastUtil.show(getApplicationContext(), getString(R.string.cart_kcbz));
        }
    }

    //添加购物车动画
    private void playCartAnimation() {
        // A tap during the animation still adds the item but does not replay the image;
        // onAnimationEnd hides the image again.
        if (cartAnimating) {
            return;
        }
        cartAnimImage.setVisibility(View.VISIBLE);
        cartAnimImage.startAnimation(cartAnimation);
    }

    private StoreCartItem buildCartGoods(GoodsDetail detail) {
        StoreCartItem item = new StoreCartItem();
        // The ids come from the activity fields, not from the detail, so the entry always matches
        // the store and item this screen was opened for.
        item.setStoreId(storeId);
        item.setGoodsId(goodsId);
        // A positive promotion price wins, and otherwise the regular price is used. For example, a
        // promotion of 0.0 falls back to detail.price.
        if (detail.promotion != null && detail.promotion.getPrice() > 0.0) {
            item.setPrice(detail.promotion.getPrice());
        } else {
            item.setPrice(detail.price);
        }
        if (detail.images == null || detail.images.length == 0) {
            item.setImage(null);
        } else {
            item.setImage(detail.images[0]);
        }
        item.setGoodsName(detail.goodsName);
        item.setStock(detail.stock);
        item.setCount(1);
        item.setSelected(1);
        return item;
    }

    private void initBadge() {
        // The badge is attached to the cart icon layout, so it follows that layout's visibility
        // changes in the loading and error states.
        cartBadge = new BadgeView(getBaseContext());
        cartBadge.setTargetView(cartIconLayout);//设置徽章控件附加的目标控件
        cartBadge.setBadgeBackground(9, Color.parseColor("#f7a735"));
        cartBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
    }

    private void toggleCartPanel() {
        if (cartManager.isCartPanelShowing()) {
            cartManager.hideCartPanel();
        } else {
            GoodsDetail detail = detailResponse.data;
            // The panel opens only when the cart amount for this store is above zero; an empty
            // cart shows a toast instead.
            double total = cartManager.getCartAmount(detail.storeId);
            if (total > 0.0) {
                StoreCartInfo bottomInfo = new StoreCartInfo(
                        detail.storeId, detail.storeName, detail.minDeliveryPrice, detail.deliveryFee
                );
                cartManager.showCartPanel(bottomInfo);
            } else {
                ToastUtil.show(this, R.string.empty_cart_yet);
            }
        }
    }

    @Override
    public void onCartCountChanged(int newCount) {
        // A count of 0 also closes an open panel, so the panel never stays up over an empty cart.
        cartBadge.setBadgeCount(newCount, 99);
        refreshTotalPrice();
        updateBottomBar(detailResponse.data.saleStatus);
        if (newCount == 0) {
            cartManager.hideCartPanel();
        }
    }

    private void updateBottomBar(int status) {
        // When isCollected reports true for this store, the pay button is disabled and grey and
        // the error tip shows. The status parameter is not read.
        collected = cartManager.isCollected(this.storeId);
        if (bodyFragment != null && bodyFragment.adapter != null && bodyFragment.adapter.holder != null) {
            bodyFragment.adapter.holder.setCollected(collected);
        }
        errorTipView.setVisibility(collected ? View.VISIBLE : View.INVISIBLE);
        payButton.setBackgroundColor(getResources().getColor(collected ? R.color.slightgray : R.color.colorAccent));
        payButton.setEnabled(!collected);
        if (!collected) {
            // Otherwise the button is enabled only once the cart meets the minimum. For example,
            // with a minimum of 20 and a cart of 15, the text becomes "20.0元起送", since the double
            // is concatenated directly.
            boolean minimum = isMeetMinimum(detailResponse.data.minDeliveryPrice);
            payButton.setBackgroundColor(getResources().getColor(minimum ? R.color.colorAccent : R.color.slightgray));
            payButton.setEnabled(minimum);
            if (!minimum && detailResponse.data.minDeliveryPrice > 0.0) {
                payButton.setText(detailResponse.data.minDeliveryPrice + "元起送");
            } else {
                payButton.setText(getString(R.string.gotopay));
            }
        }
    }

    private boolean isMeetMinimum(double minimum) {
        // Sums price times count over every stored item of this store, whether selected or not.
        // For example, 2 × 6.5 + 1 × 3 = 16.
        List<StoreCartItem> items = CartManager.getInstance(context).getStoreGoods(storeId);
        double total = 0.0;
        for (StoreCartItem item : items) {
            double price = item.getPrice();
            total += price * item.getCount();
        }
        return total >= minimum;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and routed through handleBack, so the first press closes
        // an open cart panel instead of the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBack() {
        if (cartManager != null && cartManager.isCartPanelShowing()) {
            cartManager.hideCartPanel();
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any location fix still running so it does not report to a destroyed screen.
        LocationManager.getInstance().stop();
    }

    @Override
    public void onAddToCartClick() {
        addToCart();
    }

    @Override
    public boolean isGoodsCollected() {
        // Reports false when initView finished before the cart helper was created.
        return cartManager != null ? cartManager.isCollected(this.storeId) : false;
    }

}
