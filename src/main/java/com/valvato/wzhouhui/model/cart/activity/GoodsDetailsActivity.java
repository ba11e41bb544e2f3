/*
 * Shows one product's detail screen. It loads the goods by id through GoodsPresenter and handles
 * every server reply in onResponse, keyed by a numeric request id. Two fragments share the body
 * frame. switchFragment toggles between them, and isOnDetailPage records which one is showing,
 * which decides what back does. A successful load (id 100) fills the five popup views inflated in
 * initViews, sets the buy buttons from the sale and stock status, and starts the recommendation
 * and brand requests. Buying and adding to the cart both go through the shared buy-now popup, with
 * buyMode choosing between them. Logged-out users get the process-wide AppPaths.cartGoods list
 * instead of the server cart.
 */
package com.valvato.wzhouhui.model.cart.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.global.team.library.widget.flowlayout.CustomTagListView;
import com.valvato.wzhouhui.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.cart.adapter.CartAdapter;
import com.valvato.wzhouhui.model.cart.adapter.GoodsCouponAdapter;
import com.valvato.wzhouhui.model.cart.fragment.GoodsCommentFragment;
import com.valvato.wzhouhui.model.cart.fragment.GoodsPageFragment;
import com.valvato.wzhouhui.model.cart.bean.CartGoods;
import com.valvato.wzhouhui.model.cart.bean.CartGoodsItem;
import com.valvato.wzhouhui.model.cart.bean.CartResponse;
import com.valvato.wzhouhui.model.cart.bean.GoodsCombo;
import com.valvato.wzhouhui.model.cart.bean.GoodsCommentInfo;
import com.valvato.wzhouhui.model.cart.bean.GoodsCommentResponse;
import com.valvato.wzhouhui.model.cart.bean.SkuChoice;
import com.valvato.wzhouhui.model.cart.helper.CartParser;
import com.valvato.wzhouhui.model.cart.helper.DialogHandler;
import com.valvato.wzhouhui.model.cart.helper.GoodsActionListener;
import com.valvato.wzhouhui.model.cart.helper.GoodsPresenter;
import com.valvato.wzhouhui.model.cart.helper.PopupController;
import com.valvato.wzhouhui.model.cart.helper.QuantityClickListener;
import com.valvato.wzhouhui.model.cart.helper.QuantityTextWatcher;
import com.valvato.wzhouhui.model.cart.helper.SkuSelector;
import com.valvato.wzhouhui.model.home.activity.WebViewActivity;
import com.valvato.wzhouhui.model.mine.activity.LoginActivity;
import com.valvato.wzhouhui.model.mine.activity.ServiceWebViewActivity;
import com.valvato.wzhouhui.model.mine.bean.Coupon;
import com.valvato.wzhouhui.model.mine.manager.FavoriteManager;
import com.valvato.wzhouhui.model.mine.manager.LoginManager;
import com.valvato.wzhouhui.support.ShareHelper;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.config.AppPaths;
import com.valvato.wzhouhui.support.session.CartManager;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.valvato.wzhouhui.support.widget.BadgeView;
import com.valvato.wzhouhui.support.widget.CountDownView;
import com.valvato.wzhouhui.support.widget.PopupDialog;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance takes the replies to its own requests, the coupon adapter's callbacks, both
 * fragments' action callbacks and the countdown's finish callback, so all of these run against the
 * same fields.
 */
@NBSInstrumented
public class GoodsDetailsActivity extends BaseActivity implements View.OnClickListener, ResponseCallback, GoodsCouponAdapter.CouponActionListener,
        GoodsActionListener, CountDownView.CountDownListener, TraceFieldInterface {

    /**
     * It is final and set from a constant, so it is a compile-time constant and can be a case
     * label. It is used for the refresh after returning from login and for the refreshGoods branch
     * of onResponse.
     */
    public final int requestRefresh = 110; // 刷新商品

    /**
     * Request id sent by addToCartRemote to load the chosen SKU's goods data. Its reply rebinds
     * the buy-now popup for that SKU and re-enables the confirm button.
     */
    public final int requestAddCart = 113;

    /**
     * Rebuilt by bindCouponPopup on every full bind. refreshGoods swaps its data only when it
     * already exists.
     */
    public GoodsCouponAdapter couponAdapter;

    private TextView cartCountText;

    private View cartIconView;
    /**
     * Set and cleared by the animation listener. It stops showCartAnimation from restarting a
     * fly-to-cart animation that is still running.
     */
    private boolean isCartAnimating;

    /**
     * An empty value makes initData finish the screen. onResume uses the same test to skip its
     * view work.
     */
    public String goodsId;
    /**
     * Read by the confirm button's handler to choose between ordering the selected SKU and adding
     * it to a cart.
     */
    public int buyMode; // 0立即购买，1加入购物车
    /**
     * When true, bindBuyNowPopup disables the quantity field and clears its background.
     */
    public boolean quantityLocked; // 是否锁定商品数量
    public int fromType;
    /**
     * Read from the "backTask" extra. When true, leaving the detail page opens
     * ServiceWebViewActivity before finishing.
     */
    private boolean backToTask;
    public String fromDownline; // 从下线界面跳转
    /**
     * Goods from the latest successful reply. A SKU reply replaces it, and onDestroy clears it.
     * Most buy and popup paths read it without a null check, so they rely on a goods load having
     * succeeded first.
     */
    public GoodsCommentInfo goodsDetail;
    /**
     * The whole parsed reply, kept so bindBuyNowPopup can read the promotion alongside the goods.
     */
    public GoodsCommentResponse goodsResponse;
    public GoodsPageFragment goodsPageFragment;
    private GoodsCommentFragment goodsInfoFragment;

    public PopupController popupController; // 弹窗控制类
    public DialogHandler dialogHandler;
    public SkuSelector skuSelector;
    public GoodsPresenter presenter;
    private FavoriteManager favoriteManager;

    private LinearLayout bottomLayout;
    private LinearLayout gotoCartLayout;
    private LinearLayout kefuLayout;

    public Button buyNowButton;
    public Button shopCarButton;
    public Button confirmButton;

    /**
     * Cached login state, refreshed in onResume and onFavoriteClick. It decides between the server
     * cart and the local list.
     */
    private boolean isLoggedIn;
    /**
     * Badge number. updateCartBadge and updateCartCount rebuild it from scratch, and
     * changeCartCount adjusts it after each local add.
     */
    public int cartCount;
    private BadgeView cartBadge;
    private CountDownView countDownView;
    private Animation cartAnimation;

    /**
     * Set only by applySelectedGoods after a SKU reply. When the goods has a SKU list, confirming
     * requires this to be non-null.
     */
    private GoodsCommentInfo selectedGoods; // 选中的商品规格
    private CustomDraweeView animalImage;

    public PopupDialog buyNowDialog; // 弹窗
    private View buyNowPopupView;
    /**
     * Kept so the previous watcher can be detached before a rebind attaches a new one. Without
     * that, each quantity edit would be handled once per bind.
     */
    private QuantityTextWatcher quantityWatcher;
    private QuantityClickListener quantityClickListener;
    private TextView priceText;
    private TextView goodsSnText;
    private TextView buyTipText;
    private TextView taxText;
    private TextView shippingText;
    private CustomDraweeView buyNowIcon;
    private CustomTagListView colorTagView;
    private CustomTagListView sizeTagView;

    public PopupDialog taxDialog;
    private View taxPopupView;

    public PopupDialog couponDialog;
    private View couponPopupView;

    public PopupDialog insuranceDialog;
    private View insurancePopupView;

    public PopupDialog deliveryDialog;
    private View deliveryPopupView;

    /**
     * Reset to 1 by the cart and buy-now clicks and by applySelectedGoods. It supplies the order
     * item's quantity, the cart add and the badge increase.
     */
    public int quantity = 1;
    private EditText quantityEdit;
    /**
     * Set from the promotion's discount price or the goods price in bindBuyNowPopup, or from the
     * SKU price. BigDecimal and Double.valueOf parse it later, so it must hold a numeric string by
     * then.
     */
    public String price;
    private boolean isOnDetailPage = true; // 如果是在商品详情页则为true

    private final int requestLogin = 304;

    /**
     * Reuses this screen for a newly delivered goods id. goodsId is cleared first because
     * readIntentExtras keeps the old value whenever the new intent's URI has no id. setIntent must
     * come before the read, since readIntentExtras reads getIntent().
     */
    @Override
    protected void onNewIntent(Intent intent) {
        goodsId="";
        setIntent(intent);
        readIntentExtras();
        presenter.request(100, goodsId, null);
        Logger.log("tester","new intent ------------- goodsId--"+goodsId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_details;
    }

    /**
     * The "id" query parameter of the data URI takes priority. The "goodsId" extra is read only
     * when there is no URI or it carries no id; getQueryParameter then returns null, which
     * TextUtils.isEmpty treats as empty.
     */
    @Override
    protected void readIntentExtras() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            goodsId = uri.getQueryParameter("id");
        }
        if (TextUtils.isEmpty(goodsId)) {
            goodsId = getIntent().getStringExtra("goodsId");
        }
        fromType = getIntent().getIntExtra("fromType", 0);
        backToTask = getIntent().getBooleanExtra("backTask", false);
        fromDownline = getIntent().getStringExtra("from_downline");
    }

    /**
     * The helpers are built before initViews because initViews asks skuSelector to create the
     * popup dialogs. bindClickListeners needs the views that initViews looks up. The loading
     * overlay stays up until the first reply to request 100.
     */
    @Override
    protected void initData() {
        if (TextUtils.isEmpty(goodsId)) {
            ToastUtil.show(this, "Empty id!!!");
            finish();
        } else {
            popupController = new PopupController(this);
            dialogHandler = new DialogHandler(this);
            skuSelector = new SkuSelector(this);
            presenter = new GoodsPresenter(this);
            initViews();
            bindClickListeners();
            initAnimation();
            presenter.request(100, goodsId, null);
            setLoading(true);
        }
    }

    /**
     * The retry listener repeats the same goods request (id 100) after an error screen, so a
     * failed load can be retried in place.
     */
    private void initViews() {
        ActivityBinder.bind(this).setRetryListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                presenter.request(100, goodsId, null);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Both fragments are added to the same container with the info one hidden. switchFragment
        // then only toggles visibility instead of recreating them.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        goodsPageFragment = new GoodsPageFragment();
        goodsInfoFragment = new GoodsCommentFragment(this);
        goodsPageFragment.setActionListener(this);
        goodsInfoFragment.setActionListener(this);
        transaction.add(R.id.body_frame, goodsPageFragment);
        transaction.add(R.id.body_frame, goodsInfoFragment);
        transaction.show(goodsPageFragment);
        transaction.hide(goodsInfoFragment);
        transaction.commit();

        // The title stays invisible until bindGoodsData has goods to show.
        findViewById(R.id.center_title).setVisibility(View.INVISIBLE);
        cartBadge = new BadgeView(getBaseContext());
        cartBadge.setTextSize(10);
        cartIconView = findViewById(R.id.cart_icon); // 购物车图标
        bottomLayout = (LinearLayout) findViewById(R.id.layoutll);
        buyNowButton = (Button) findViewById(R.id.buynow);
        shopCarButton = (Button) findViewById(R.id.shopcar);
        // Each popup layout is inflated without a parent and handed to skuSelector to wrap in a
        // dialog. The views are also kept in fields so the bind methods can fill them once goods
        // data arrives.
        buyNowPopupView = LayoutInflater.from(this).inflate(R.layout.view_popup_buyrightnow, null);
        buyNowDialog = skuSelector.createBuyNowDialog(buyNowPopupView);
        taxPopupView = LayoutInflater.from(this).inflate(R.layout.view_popup_guanshui, null);
        taxDialog = skuSelector.createTaxDialog(taxPopupView);
        couponPopupView = LayoutInflater.from(this).inflate(R.layout.view_popup_coupon, null);
        couponDialog = skuSelector.createCouponDialog(couponPopupView);
        insurancePopupView = LayoutInflater.from(this).inflate(R.layout.view_popup_mianpei, null);
        insuranceDialog = skuSelector.createInsuranceDialog(insurancePopupView);
        deliveryPopupView = LayoutInflater.from(this).inflate(R.layout.view_popup_peisong, null);
        deliveryDialog = skuSelector.createDeliveryDialog(deliveryPopupView);

        countDownView = (CountDownView) findViewById(R.id.cart_countdown);
        cartCountText = (TextView) findViewById(R.id.cart_tv_gouwutext);
        animalImage = (CustomDraweeView) findViewById(R.id.animalimage);
        gotoCartLayout = (LinearLayout) findViewById(R.id.goto_cart);
        kefuLayout = (LinearLayout) findViewById(R.id.layout_kefu);

        // Used only by onCouponItemClick.
        favoriteManager = new FavoriteManager(this);
    }

    /**
     * Delegates to popupController with false. showCartAnimation passes true after an add.
     */
    private void refreshCartBadge() {
        popupController.updateCartHint(false, countDownView, cartCountText);
    }

    /**
     * The cart, buy-now and service controls start disabled. bindGoodsData enables them after a
     * successful parse, so none of their handlers can run before goodsDetail and the popup views
     * are bound.
     */
    private void bindClickListeners() {
        shopCarButton.setOnClickListener(this);
        buyNowButton.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);
        gotoCartLayout.setOnClickListener(this);
        shopCarButton.setEnabled(false);
        shopCarButton.setClickable(false);
        buyNowButton.setEnabled(false);
        buyNowButton.setClickable(false);
        kefuLayout.setEnabled(false);
        kefuLayout.setClickable(false);
        findViewById(R.id.layout_left).setOnClickListener(this);
    }

    /**
     * The listener drives isCartAnimating and hides the flying image at the end, so the image is
     * visible only while the animation plays.
     */
    private void initAnimation() {
        cartAnimation = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
        cartAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isCartAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animalImage.setVisibility(View.INVISIBLE);
                isCartAnimating = false;
            }
        });
    }

    /**
     * Runs the cart and favorite updates only when goodsId is set; with an empty id, initData
     * finished without building views such as cartBadge. Login state is read again each time
     * because it can change while other screens are on top.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.pageStart(this, "商品详情页");
        ConfirmOrderActivity.clearCachedStaff();
        if (!TextUtils.isEmpty(goodsId)) {
            isLoggedIn = LoginManager.getInstance().isLoggedIn();
            updateCartBadge();
            updateFavoriteIcon();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.pageEnd(this, "商品详情页");
    }

    // 更新购物车数量角标
    private void updateCartBadge() {
        cartBadge.setTargetView(cartIconView);
        cartBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        if (isLoggedIn) {
            requestCartCount();
        } else {
            cartCount = 0;
            ArrayList<CartGoods> cartGoods = AppPaths.cartGoods;
            if (cartGoods != null) {
                for (int i = 0; i < cartGoods.size(); i++) {
                    cartCount += cartGoods.get(i).getQuantity();
                }
            }
            cartBadge.setBadgeNumber(cartCount, 99);
            refreshCartBadge();
        }
    }

    // 切换收藏图标
    private void updateFavoriteIcon() {
        if (goodsDetail != null) {
            boolean isfavorite = "1".equals(goodsDetail.getFavoriteFlag());
            if (goodsPageFragment != null) {//设置fragment里面的收藏图标
                goodsPageFragment.favoriteIcon.setImageResource(isfavorite ?
                        R.drawable.iv_goods_cared : R.drawable.iv_goods_uncare);
            }
            if (goodsInfoFragment != null) {
                goodsInfoFragment.favoriteIcon.setImageResource(isfavorite ?
                        R.drawable.iv_goods_cared : R.drawable.iv_goods_uncare);
            }
        }
    }

    /**
     * Position 0 shows the goods page and hides the info fragment; any other value does the
     * reverse. setCustomAnimations applies to the operations added after it, so the hide gets the
     * slide-out exit and the show gets the slide-in enter.
     */
    public void switchFragment(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, R.anim.slide_out_to_bottom, 0, 0);
        transaction.hide(position == 0 ? goodsInfoFragment : goodsPageFragment);
        transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, 0);
        transaction.show(position == 0 ? goodsPageFragment : goodsInfoFragment);
        transaction.commit();
        // Only position 1 marks the info page; 0 or any other value leaves back behaving as on the
        // detail page.
        isOnDetailPage = position != 1;
    }

    /**
     * Replies that arrive after the screen starts finishing are ignored. If the body cannot be
     * parsed, errorCode stays null and the reply goes to the error branch. Only a code of exactly
     * "0" counts as success.
     */
    @Override
    public void onResponse(int requestId, Object tag, String jsonString) {
        if (!isFinishing()) {
            String errorCode = null;
            setLoading(false);
            try {
                errorCode = NBSJSONObjectInstrumentation.init(jsonString).optString("code");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if ("0".equals(errorCode)) {
                switch (requestId) {
                    case 100:
                        // A full bind also rebuilds the SKU tag views. Recommended goods are
                        // requested only after the detail has been bound.
                        bindGoodsData(jsonString, false);
                        presenter.loadGoods(goodsId); // 推荐商品
                        break;

                    case 103:
                        LoadingDialog.dismiss();
                        // Requests 103 and 104 go to the same handler and differ only in the
                        // boolean they pass.
                        dialogHandler.handleAddCart(jsonString, true);
                        break;

                    case 104:
                        LoadingDialog.dismiss();
                        dialogHandler.handleAddCart(jsonString, false);
                        break;

                    case 106:
                        LoadingDialog.dismiss();
                        dialogHandler.handleCartSubmit(jsonString);
                        break;

                    case 107:    // 购物车数量
                        updateCartCount(jsonString);
                        refreshCartBadge();
                        break;

                    case 108:
                        LoadingDialog.dismiss();
                        showCartAnimation();
                        break;

                    // Reached after login returns with result 888 from the coupon or favorite
                    // flow.
                    case requestRefresh:
                        refreshGoods(jsonString);
                        break;
                    case 111: // 领取优惠券
                        dialogHandler.handleCouponReceive(jsonString, tag);
                        break;
                    case 112:
                        dialogHandler.handleCouponList(goodsDetail, jsonString);
                        break;

                    // The confirm button, disabled by addToCartRemote, is re-enabled first. With a
                    // SKU tag, the popup is rebound without rebuilding its tag views, so the
                    // current color and size selection stays in place. The SKU's goods are then
                    // applied as the selection.
                    case requestAddCart:
                        popupController.hideLoading(buyNowPopupView);
                        confirmButton.setEnabled(true);
                        confirmButton.setBackgroundResource(R.drawable.bg_ripple_selector_shopcar_rect_two);
                        if (tag != null) {
                            SkuChoice.SkuChoiceResult skuChoiceResult = (SkuChoice.SkuChoiceResult) tag;
                            bindGoodsData(jsonString, true);
                            applySelectedGoods(goodsDetail, skuChoiceResult);
                            // If the SKU reply held no goods, bindGoodsData left goodsDetail null
                            // and applySelectedGoods did nothing, so no recommendation request is
                            // made.
                            if (goodsDetail != null) {
                                presenter.loadGoods(goodsDetail.goodsId);
                            }
                        }
                        break;

                    case 114: // 品牌推荐
                        dialogHandler.handleBrandColumn(goodsDetail, jsonString);
                        break;

                    default:
                        break;
                }
            } else {
                LoadingDialog.dismiss();
                String message = null;
                switch (requestId) {
                    case 100:
                        // The loading layer is made visible again to hold the server error view,
                        // whose retry repeats request 100.
                        setLoading(true);
                        ActivityBinder.bind(this).showServerError();
                        break;

                    // Coupon replies go to the same handler on success and on error, with the list
                    // position as tag.
                    case 111:
                        dialogHandler.handleCouponReceive(jsonString, tag);
                        break;

                    // A failed SKU load still re-enables the confirm button so the user can choose
                    // again.
                    case requestAddCart:
                        popupController.hideLoading(buyNowPopupView);
                        confirmButton.setEnabled(true);
                        confirmButton.setBackgroundResource(R.drawable.bg_ripple_selector_shopcar_rect_two);
                        break;

                    case 114: // 品牌推荐
                        break;

                    // The toast uses the server's msg when present. Without one, it shows the
                    // generic failure text if no code was parsed, otherwise "Error code=" plus the
                    // code. For example, code "5" with an empty msg gives "Error code=5".
                    default:
                        try {
                            message = NBSJSONObjectInstrumentation.init(jsonString).optString("msg");
                            ToastUtil.show(this, TextUtils.isEmpty(message) ?
                                    errorCode == null ? getResources().getString(R.string.requestfailed) : "Error code=" + errorCode : message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }

    public void setLoading(boolean isVisible) {
        findViewById(R.id.layout_rl_loading).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    // 商品详情页，初始化，即刻购买界面，尺码，优惠券，免陪，送货，税费界面
    private void bindGoodsData(String jsonString, boolean isOnlyUpdateSku) {
        ActivityBinder.bind(this).hideError();
        setLoading(false);
        findViewById(R.id.center_title).setVisibility(View.VISIBLE);
        shopCarButton.setEnabled(true);
        shopCarButton.setClickable(true);
        buyNowButton.setEnabled(true);
        buyNowButton.setClickable(true);
        kefuLayout.setEnabled(true);
        kefuLayout.setClickable(true);

        goodsResponse = new GoodsCommentResponse().parse(jsonString);
        goodsDetail = goodsResponse.getGoods();
        if (goodsDetail == null) {
            ToastUtil.show(context, R.string.nodatafound);
            if(!isOnlyUpdateSku) {
                finish();
            }
        } else {
            // The buy-now popup is bound first because it sets price, which the analytics call
            // below parses. A price of "12.50" is sent as 12.50 × 100 = 1250.
            bindBuyNowPopup(isOnlyUpdateSku);
            bindTaxPopup();
            bindInsurancePopup();
            bindCouponPopup();
            bindDeliveryPopup();
            TalkingDataAppCpa.onViewItem(goodsId, "", goodsDetail.getName(),
                    new BigDecimal(price).multiply(new BigDecimal("100")).intValue());
            animalImage.setImage(goodsDetail.getImageUrl());//加载图片
            goodsPageFragment.bindGoods(goodsDetail); // 绑定商品数据
            goodsInfoFragment.bindGoods(goodsDetail); // 绑定商品数据
            // 品牌推荐
            if (!TextUtils.isEmpty(goodsDetail.brandId)) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("brandId", goodsDetail.brandId);
                ApiClient.request(114, "goods.brandColumn", params, this);
            }
            // 根据商品的状态修改界面
            boolean isDown = "0".equals(goodsDetail.getDisplayStatus()) || "0".equals(goodsDetail.getStockStatus());
            shopCarButton.setVisibility(isDown ? View.GONE : View.VISIBLE);
            boolean isNotSale = "0".equals(goodsDetail.getSaleStatus());
            boolean isSoldOut = "0".equals(goodsDetail.getStockStatus());
            buyNowButton.setEnabled(!isNotSale && !isSoldOut);
            buyNowButton.setBackgroundResource(isNotSale ? R.color.slightgray :
                    (isSoldOut ? R.color.slightgray : R.drawable.bg_ripple_selector_shopcar_rect_two));
            buyNowButton.setText(isNotSale ? R.string.goods_no_sale : (isSoldOut ? R.string.soldout : R.string.buyrightnow));
        }
    }

    // 更新商品信息
    public void refreshGoods(String jsonString) {
        goodsResponse = new GoodsCommentResponse().parse(jsonString);
        goodsDetail = goodsResponse.getGoods();
        if (buyNowPopupView != null) {
            bindBuyNowPopup(false);
        }
        updateFavoriteIcon();
        goodsPageFragment.updateGoods(goodsDetail);
        if (couponAdapter != null) {
            couponAdapter.setData(goodsDetail.coupons);
            couponAdapter.notifyDataSetChanged();
        }
    }

    // 根据购物车接口返回的商品计算购物车数量
    private void updateCartCount(String jsonString) {
        CartResponse cartResponse = CartParser.parse(jsonString);
        if (cartResponse != null) {
            ArrayList<CartGoods> goodsList = cartResponse.getData().getGoodsList();
            cartCount = 0;
            if (goodsList != null) {
                for (int i = 0; i < goodsList.size(); i++) {
                    cartCount += goodsList.get(i).getQuantity();
                }
            }
            cartBadge.setBadgeNumber(cartCount, 99);
        }
    }

    // 请求购物车数量
    private void requestCartCount() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", "1");
        params.put("page_size", "5");
        params.put("buyNow", "0");
        if (goodsId != null) {
            params.put("goodsId", goodsId);
        } else {
            params.put("goodsId", 170);
        }
        ApiClient.request(107, AppConfig.defaultUrl, "cart.cart", params, this);
    }

    /**
     * On a network failure, request 100 shows the network error with the retry listener. Request
     * 113 re-enables the confirm button. Every other id only shows a toast.
     */
    @Override
    public void onFailure(int requestId, Object tag) {
        LoadingDialog.dismiss();
        switch (requestId) {
            case 100:
                setLoading(true);
                ActivityBinder.bind(this).showNetworkError();
                break;
            case requestAddCart:
                popupController.hideLoading(buyNowPopupView);
                confirmButton.setEnabled(true);
                confirmButton.setBackgroundResource(R.drawable.bg_ripple_selector_shopcar_rect_two);
                break;
            default:
                ToastUtil.show(this, R.string.network_error);
                break;
        }
    }

    /**
     * For these request ids only the favorite icon is refreshed.
     */
    @Override
    public void onStateChanged(int requestId, Object tag) {
        switch (requestId) {
            case 100:
            case 103:
            case 104:
            case requestRefresh:
            case requestAddCart:
                updateFavoriteIcon();
                break;
            default:
                break;
        }
    }

    /**
     * Every click is wrapped in the tracing enter/exit calls. The customer-service entry requires
     * login and sends a logged-out user to LoginActivity instead.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.layout_kefu:// 添加点击统计
                if (LoginManager.getInstance().isLoggedIn()) {
                    PageTracker.trackEvent(this, "商品详情页", "在线咨询");
                    TalkingDataAppCpa.onCustEvent4();
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", AppConfig.kefuUrl);
                    intent.putExtra("title", getString(R.string.kefu_title));
                    intent.putExtra("showShareButton", 0);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.goto_cart:// 添加点击统计
                PageTracker.trackEvent(this, "商品详情页", "购物车");
                Intent intent = new Intent();
                intent.setClass(this, CartActivity.class);
                startActivity(intent);
                break;
            case R.id.shopcar:        // 加入购物车
                PageTracker.trackEvent(this, "商品详情页", "加入购物车");
                // Both purchase buttons reset quantity to 1 and set buyMode before anything else,
                // because the popup and addToCart read both fields.
                quantity = 1;
                buyMode = 1;
                addToCart();
                break;
            case R.id.buynow:
                PageTracker.trackEvent(this, "商品详情页", "立即购买");
                quantity = 1;
                buyMode = 0;
                // quantityEdit exists here because this button stays disabled until bindGoodsData
                // has run bindBuyNowPopup.
                quantityEdit.setText(String.valueOf(quantity));
                buyNowDialog.show();
                break;
            case R.id.layout_left:
                handleBack();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * On the info page, back returns to the goods page instead of leaving. On the detail page, a
     * pending activity URL stored in UserSession is opened once and then cleared before the screen
     * finishes.
     */
    private void handleBack() {
        if (isOnDetailPage) {
            if (backToTask) {
                startActivity(new Intent(this, ServiceWebViewActivity.class));
                finish();
            } else {
                String url = UserSession.getActivityUrl();
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("type", "notification");
                    intent.putExtra("title", "活动页面");
                    startActivity(intent);
                    UserSession.clearActivityUrl();
                    UserSession.markActivityRead();
                }
                finish();
            }
        } else {
            switchFragment(0);
        }
    }

    // 将商品加入购物车
    public void addToCart() {
        CartManager.getInstance(context).addToCart(UserSession.getUserId(), goodsDetail.getId(), fromDownline);
        if (isLoggedIn) {
            if (goodsDetail.getSkuChoice() != null) {
                quantityEdit.setText(String.valueOf(quantity));
                if (confirmButton != null) {
                    confirmButton.setText(R.string.dialog_ok);
                }
                buyNowDialog.show();
            } else {
                presenter.addToCart(goodsDetail, quantity);
            }
            /****************        埋点        **************************************/
            TalkingDataAppCpa.onAddItemToShoppingCart(goodsDetail.getId(), "", goodsDetail.getName(),
                    new BigDecimal(price).multiply(new BigDecimal("100")).intValue(), quantity);
        } else {
            if (goodsDetail.getSkuChoice() != null) {
                quantityEdit.setText(String.valueOf(quantity));
                if (confirmButton != null) {
                    confirmButton.setText(R.string.dialog_ok);
                }
                buyNowDialog.show();
            } else {
                addToLocalCart(goodsDetail);
                showCartAnimation();
            }
        }
    }
    /**
     * Merges by goods id. A matching entry has its quantity increased; otherwise the new entry is
     * appended. For example, [A×2] plus A×1 becomes [A×3], while adding B sets the flag at the
     * last index and appends it. price is stored as both the price and the market price.
     */
    private void addToLocalCart(GoodsCommentInfo goodsItem) {
        if (goodsItem != null) {
            CartGoods dGoods = new CartGoods();
            dGoods.setQuantity(quantity);
            dGoods.setImageUrl(goodsItem.getImageUrl());
            dGoods.setPrice(Double.valueOf(price));
            dGoods.setGoodsId(goodsItem.getId());
            dGoods.setGoodsName(goodsItem.getName());
            dGoods.setMarketPrice(Double.valueOf(price));
            boolean flag = false;
            // flag becomes true only when the loop reaches the last index without a match. An
            // empty list never enters the loop, so the size check below handles that case.
            for (int i = 0; i < AppPaths.cartGoods.size(); i++) {
                if (AppPaths.cartGoods.get(i).getGoodsId().equals(dGoods.getGoodsId())) {
                    int temp = AppPaths.cartGoods.get(i).getQuantity();
                    AppPaths.cartGoods.get(i).setQuantity(dGoods.getQuantity() + temp);
                    flag = false;
                    break;
                } else {
                    if (i == AppPaths.cartGoods.size() - 1) {
                        flag = true;
                    }
                }
            }
            if (flag) {
                AppPaths.cartGoods.add(dGoods);
            }
            // This runs after the flagged add, so it fires only for an empty list and cannot add
            // the entry twice.
            if (AppPaths.cartGoods.size() == 0) {
                AppPaths.cartGoods.add(dGoods);
            }
        }
    }

    // 绑定关税popup view
    public void bindTaxPopup() {
        taxPopupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupController.dismissTax();
                return false;
            }
        });
        taxPopupView.findViewById(R.id.layout_guanshuiclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                popupController.dismissTax();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        TextView shuifeiPrice = (TextView) taxPopupView.findViewById(R.id.tv_shuifei_price);
        TextView shuifeiMianshuiPrice = (TextView) taxPopupView.findViewById(R.id.tv_shuifei_mianshui_price);
        TextView shuifeiMianshuiInfo = (TextView) taxPopupView.findViewById(R.id.tv_shuifei_mianshui_info);
        TextView buyTips = (TextView) taxPopupView.findViewById(R.id.tv_buytips);
        TextView tipShui = (TextView) taxPopupView.findViewById(R.id.tv_tip_shui);

        shuifeiPrice.setText(popupController.formatPriceText(shuifeiPrice, 1, goodsDetail.getTax()));
        // The duty-free amount is shown with strike-through only when the tax fee is positive.
        // setFlags replaces every paint flag, so the 0 case resets them all.
        boolean freeDuty = goodsDetail.getTaxFee() > 0;
        shuifeiMianshuiInfo.setVisibility(freeDuty ? View.VISIBLE : View.GONE);
        shuifeiMianshuiPrice.setVisibility(freeDuty ? View.VISIBLE : View.GONE); // 免税金额
        shuifeiMianshuiPrice.setText(freeDuty ? getString(R.string.rmb)
                + goodsDetail.getTaxFee() : ""); // 免税金额
        shuifeiMianshuiPrice.getPaint().setFlags(freeDuty ? Paint.STRIKE_THRU_TEXT_FLAG : 0); // 中划线

        if (!TextUtils.isEmpty(goodsDetail.getTip())) {
            tipShui.setText(goodsDetail.getTip());
            tipShui.setVisibility(View.VISIBLE);
        } else {
            tipShui.setVisibility(View.GONE);
        }
        String text = goodsDetail.getBuyTip(); // 购买提示
        buyTips.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    /**
     * The close and touch-dismiss handlers are attached only when there is delivery text to show.
     */
    private void bindDeliveryPopup() {
        TextView content = (TextView) deliveryPopupView.findViewById(R.id.tv_peisong_content);
        if(!TextUtils.isEmpty(goodsDetail.getDeliveryText())) {
            content.setText(goodsDetail.getDeliveryText());
            deliveryPopupView.findViewById(R.id.layout_peisongclose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    popupController.dismissDelivery();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            deliveryPopupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    popupController.dismissDelivery();
                    return false;
                }
            });
        }
    }

    /**
     * Like the tax popup, a touch on the view or the close control dismisses it. The content text
     * is replaced only when the payment info has non-empty content; otherwise the layout's own
     * text stays.
     */
    public void bindInsurancePopup() {
        insurancePopupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupController.dismissInsurance();
                return false;
            }
        });
        insurancePopupView.findViewById(R.id.layout_pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                popupController.dismissInsurance();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        TextView content = (TextView) insurancePopupView.findViewById(R.id.tv_content);
        if(!TextUtils.isEmpty(goodsDetail.getPayInfo().getContent())) {
            Logger.log("getGoodsDetailShowPay setDetail");
            content.setText(goodsDetail.getPayInfo().getContent());
        }
    }

    /**
     * Each full bind creates a new adapter over the goods' coupons, with this screen as the coupon
     * listener, and replaces the previous one.
     */
    private void bindCouponPopup() {
        RecyclerView rv = (RecyclerView) couponPopupView.findViewById(R.id.goods_coupon_dialog_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        couponAdapter = new GoodsCouponAdapter(this, goodsDetail.coupons, this, rv);
        rv.setAdapter(couponAdapter);
        couponPopupView.findViewById(R.id.goods_coupon_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                popupController.dismissCoupon();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Looks up the popup's views again on each call because other methods use the fields it sets.
     * The old quantity watcher is removed before the field's text is set, and the new one is
     * attached only afterwards. That way this setText is not handled by either watcher.
     */
    public void bindBuyNowPopup(boolean isOnlyUpdateSku) {
        ActivityBinder.bind((Object) buyNowPopupView).setLoadingView(buyNowPopupView.findViewById(ActivityBinder.loadingViewId));
        priceText = (TextView) buyNowPopupView.findViewById(R.id.tv_goods_price);
        TextView cutbutton = (TextView) buyNowPopupView.findViewById(R.id.cutbutton);
        TextView plusbutton = (TextView) buyNowPopupView.findViewById(R.id.plusbutton);
        buyTipText = (TextView) buyNowPopupView.findViewById(R.id.tv_tip_buy);
        goodsSnText = (TextView) buyNowPopupView.findViewById(R.id.tv_goods_sn);
        buyNowIcon = (CustomDraweeView) buyNowPopupView.findViewById(R.id.goods_buynow_icon);
        RelativeLayout layout_number_limit = (RelativeLayout) buyNowPopupView.findViewById(R.id.layout_number_limit);
        RelativeLayout layout_countlimit_info = (RelativeLayout) buyNowPopupView.findViewById(R.id.layout_countlimit_info);
        shippingText = (TextView) buyNowPopupView.findViewById(R.id.yunfei_fangshi);
        TextView tv_countlimit_info = (TextView) buyNowPopupView.findViewById(R.id.tv_countlimit_info);
        TextView tv_number_limit = (TextView) buyNowPopupView.findViewById(R.id.tv_number_limit);
        taxText = (TextView) buyNowPopupView.findViewById(R.id.guanshui);
        confirmButton = (Button) buyNowPopupView.findViewById(R.id.buynow);
        quantityEdit = (EditText) buyNowPopupView.findViewById(R.id.edt);
        if (quantityWatcher != null) {
            quantityEdit.removeTextChangedListener(quantityWatcher);
        }
        goodsSnText.setText(getString(R.string.goods_sn_tip) + goodsDetail.goodsSn); // 货号

        buyNowIcon.setImage(goodsDetail.getImageUrl());

        if (!TextUtils.isEmpty(goodsDetail.getTip())) {
            buyTipText.setText(goodsDetail.getTip());
            buyTipText.setVisibility(View.VISIBLE);
        } else {
            buyTipText.setVisibility(View.GONE);
        }
        quantityEdit.setText(String.valueOf(quantity));
        layout_countlimit_info.setVisibility(View.GONE);

        try {
            // Shadows the quantity field with the value parsed back from the text box. If the text
            // is not a number, the exception skips the price assignment and price keeps its
            // previous value.
            int quantity = Integer.valueOf(quantityEdit.getText().toString().trim());
            taxText.setText(popupController.formatPriceText(taxText, quantity, goodsDetail.getTax()));
            // The promotion's discount price is used only when a promotion exists with discount
            // type 0 and a positive discount value. Otherwise the goods price is used.
            if (goodsResponse.getPromotion() != null && goodsResponse.getPromotion().getDiscountType() == 0L
                    && goodsResponse.getPromotion().getDiscountValue() > 0L) {
                price = goodsResponse.getPromotion().getDiscountPrice();
                priceText.setText(getString(R.string.rmb) + price);
            } else {
                price = goodsDetail.getPrice();
                priceText.setText(getString(R.string.rmb) + price);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        shippingText.setText(getString(R.string.rmb) + goodsDetail.getFreight());//邮费
        quantityWatcher = new QuantityTextWatcher(this, tv_countlimit_info,
                quantityEdit, layout_countlimit_info,
                confirmButton, taxText, tv_number_limit, layout_number_limit, goodsDetail);
        quantityClickListener = new QuantityClickListener(this, taxText,
                quantityEdit, layout_countlimit_info, goodsDetail);

        quantityEdit.addTextChangedListener(quantityWatcher);
        cutbutton.setOnClickListener(quantityClickListener);
        plusbutton.setOnClickListener(quantityClickListener);

        bindBuyButton(confirmButton);
        // A locked quantity disables the field and drops its background, leaving only the minus
        // and plus controls wired below.
        if (quantityLocked) {
            quantityEdit.setBackgroundColor(Color.TRANSPARENT);
            quantityEdit.setEnabled(false);
        } else {
            quantityEdit.setEnabled(true);
        }

        buyNowPopupView.findViewById(R.id.layout_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                popupController.dismissBuyNow();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // A SKU-only rebind skips this step so the existing tag views and their selection survive.
        if (!isOnlyUpdateSku) {
            bindSkuViews();
        }
    }

    /**
     * Goods without a SKU list are bought directly, whatever buyMode says. With SKUs, a selected
     * goods is required, and each non-empty color or size list must have its selection flag set in
     * skuSelector. The color prompt wins when both are missing.
     */
    private void bindBuyButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                PageTracker.trackEvent(GoodsDetailsActivity.this, "商品详情页", "确认购买");
                if (goodsDetail.getSkuChoice() == null || goodsDetail.getSkuChoice().skuList == null
                        || goodsDetail.getSkuChoice().skuList.size() == 0) { //如果没有规格和颜色参数，购买当前的商品
                    buyGoods(goodsDetail);
                } else if (selectedGoods != null) {
                    PageTracker.trackEvent(GoodsDetailsActivity.this, "商品详情页", "确认购买");
                    if (goodsDetail.getSkuChoice() != null) {
                        boolean needColor = goodsDetail.getSkuChoice().colorList != null && //需要颜色，但是颜色没有被选中
                                goodsDetail.getSkuChoice().colorList.size() > 0 && !skuSelector.colorSelected;
                        boolean needSize = goodsDetail.getSkuChoice().sizeList != null && //需要尺码，但是尺码没有被选中
                                goodsDetail.getSkuChoice().sizeList.size() > 0 && !skuSelector.sizeSelected;
                        if (needColor || needSize) {
                            String msg = needColor ? "请选择商品相应的颜色" : "请选择商品相应的规格";
                            ToastUtil.show(GoodsDetailsActivity.this, msg);
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        }
                    }
                    // 加入购物车
                    if (buyMode == 0) {
                        buyGoods(selectedGoods);
                    } else {
                        popupController.dismissBuyNow();
                        if (isLoggedIn) {
                            presenter.addToCart(selectedGoods, quantity);
                        } else {
                            addToLocalCart(selectedGoods);
                            showCartAnimation();
                        }
                    }
                } else {
                    ToastUtil.show(getApplicationContext(), "请选择规格或者颜色");
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Hands the color and size tag lists and their containers to skuSelector, which owns the
     * selection flags read by the confirm button.
     */
    private void bindSkuViews() {
        colorTagView = (CustomTagListView) buyNowPopupView.findViewById(R.id.tagview_goods_color);
        sizeTagView = (CustomTagListView) buyNowPopupView.findViewById(R.id.tagview_goods_size);
        LinearLayout layoutColor = (LinearLayout) buyNowPopupView.findViewById(R.id.layout_tagview_goods_color);
        LinearLayout layoutSize = (LinearLayout) buyNowPopupView.findViewById(R.id.layout_tagview_goods_size);
        skuSelector.bindViews(colorTagView, sizeTagView, layoutColor, layoutSize);
    }

    /**
     * Requires a non-empty SKU id. It shows the popup's loading view, greys out and disables the
     * confirm button, and requests goods data for that SKU with the choice as tag. The button is
     * re-enabled on every outcome of request 113.
     */
    public void addToCartRemote(SkuChoice.SkuChoiceResult skuChoiceResult) {
        if(skuChoiceResult != null && !TextUtils.isEmpty(skuChoiceResult.skuId)) {
            popupController.showLoading(buyNowPopupView);
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundColor(Color.parseColor("#cccccc"));
            presenter.request(requestAddCart, skuChoiceResult.skuId, skuChoiceResult);
        }
    }

    // 应用选中
    private void applySelectedGoods(GoodsCommentInfo goodsItem, SkuChoice.SkuChoiceResult skuChoiceResult) {
        if(goodsItem != null) {
            quantity = 1;
            price = goodsItem.price;
            selectedGoods = goodsItem;
            quantityWatcher.bindGoods(selectedGoods);
            quantityWatcher.setMessage("");
            quantityClickListener.setGoods(selectedGoods);
            if (!TextUtils.isEmpty(goodsItem.goodsSn)) {
                goodsSnText.setText(getString(R.string.goods_sn_tip) + goodsItem.goodsSn);
            }
            if(!TextUtils.isEmpty(goodsItem.price)) {
                priceText.setText(goodsItem.price);//价格
            }

            if (!TextUtils.isEmpty(goodsItem.imageUrl)) {
                buyNowIcon.setImage(goodsItem.imageUrl);
            }

            int quantity = Integer.valueOf(quantityEdit.getText().toString().trim());
            taxText.setText(popupController.formatPriceText(taxText, quantity, goodsItem.getTax()));//设置税费信息

            shippingText.setText(getString(R.string.rmb) + goodsItem.freight);//邮费
        }
    }

    // 动画
    private void showCartAnimation() {
        if (!isCartAnimating) {
            animalImage.setVisibility(View.VISIBLE);
            animalImage.startAnimation(cartAnimation);
        }
        popupController.updateCartHint(true, countDownView, cartCountText);
        changeCartCount(true, quantity);
    }

    // 修改购物车数量
    public void changeCartCount(boolean increase, int quantity) {
        cartCount = cartCount + (increase ? quantity : 0 - quantity);
        cartBadge.setBadgeNumber(cartCount, 99);
    }

    // 分享商品
    private void shareGoods() {
        String url = AppConfig.baseUrl;
        if (goodsId != null) {
            url = AppConfig.baseUrl + "/product" + goodsId + ".html";
        }
        if (goodsDetail != null) {
            ShareHelper.share(this, goodsDetail.getName(), goodsDetail.getName(),
                    goodsDetail.getImageUrl(), url, new UMShareListener() {
                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            ToastUtil.show(GoodsDetailsActivity.this, R.string.sucshared);
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    });
        } else {
            ToastUtil.show(getApplicationContext(), "未获取到数据");
        }
    }

    /**
     * Null goods are ignored and a logged-out user is sent to login. A limited goods is blocked
     * when the purchased count plus the typed quantity exceeds the limit; for example, limit 5, 4
     * purchased and 2 typed gives 6 > 5. Otherwise a one-item combo goes to ConfirmOrderActivity
     * and the popup closes.
     */
    private void buyGoods(GoodsCommentInfo buygoods) {
        if (buygoods != null) {
            if (!isLoggedIn) {
                startActivity(new Intent(this, LoginActivity.class));
            } else if (popupController.isNumberLimited(buygoods)
                    && buygoods.getPurchased() + Integer.valueOf(quantityEdit.getText().toString())
                    > buygoods.getLimit()) {
                ToastUtil.show(this, String.format(getString(R.string.has_number_limit_tip), buygoods.getPurchased()));
            } else {
                CartManager.getInstance(context).addToCart(UserSession.getUserId(), buygoods.getId(), fromDownline);
                Logger.log("商品详情测试", "goodsId" + buygoods.getId() + "===goodsNum:" + quantity);
                // The order always carries a single item whose quantity comes from the quantity
                // field of this class, not from the text box checked above.
                GoodsCombo combo = new GoodsCombo();
                combo.items = new ArrayList<>();
                CartGoodsItem item = new CartGoodsItem();
                item.setGoodsId(buygoods.getId());
                item.setQuantity(String.valueOf(quantity));
                combo.items.add(item);
                ConfirmOrderActivity.restoreCachedStaff(goodsId);

                /****************        埋點        **************************************/
                TalkingDataAppCpa.onAddItemToShoppingCart(buygoods.getId(), "", buygoods.getName(),
                        new BigDecimal(price).multiply(new BigDecimal("100")).intValue(), quantity);

                Intent intent = new Intent();
                intent.putExtra("goodsCombo", combo);
                intent.setClass(this, ConfirmOrderActivity.class);
                startActivity(intent);
                popupController.dismissBuyNow();
            }
        }
    }

    /**
     * Stops the countdown and releases the action listener of the page fragment's list adapter,
     * which is cast to CartAdapter. It then drops the fragment and goods references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownView != null) {
            countDownView.stopCountdown();
        }
        if (goodsPageFragment != null && goodsPageFragment.recyclerView != null &&
                goodsPageFragment.recyclerView.getAdapter() != null &&
                ((CartAdapter) goodsPageFragment.recyclerView.getAdapter()).actionListener != null) {
            ((CartAdapter) goodsPageFragment.recyclerView.getAdapter()).actionListener.release();
        }
        goodsPageFragment = null;
        goodsDetail = null;
    }

    /**
     * Request 801 is the login started from the coupon and favorite flows; a result of 888 reloads
     * the goods through requestRefresh. Request 802 refreshes the cart hint when a cart add is
     * reported. Every result is also forwarded to the share library so its callbacks fire.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 801:
                if (resultCode == 888) {
                    presenter.request(requestRefresh, goodsId, null);
                }
                break;

            case 802:
                if (resultCode == RESULT_OK && data.getBooleanExtra("hasAddtoCart", false)) {
                    popupController.updateCartHint(true, countDownView, cartCountText); //更新商品倒计时的控件
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super is never called, so handleBack alone decides between switching fragments and
     * finishing.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * When the cart countdown ends, the countdown view is swapped back for the plain cart text.
     */
    @Override
    public void onFinish() {
        if (countDownView != null) {
            countDownView.setVisibility(View.GONE);
            cartCountText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list position is passed as the request tag so the reply handler can find the coupon
     * again on success and on error. A logged-out user goes to login with request 801, which later
     * leads to a refresh.
     */
    @Override
    public void onCouponReceive(Coupon coupon, int position) {
        if (LoginManager.getInstance().isLoggedIn()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("pcode", coupon.getPcode());
            ApiClient.request(111, Integer.valueOf(position), AppConfig.defaultUrl,
                    "coupon.conversion", params, this);
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), 801);
        }
    }

    /**
     * A null coupon is ignored.
     */
    @Override
    public void onCouponItemClick(Coupon coupon) {
        if (coupon != null) {
            favoriteManager.collect(coupon);
        }
    }

    /**
     * A fragment's close request behaves exactly like pressing back.
     */
    @Override
    public void onCloseRequest() {
        handleBack();
    }

    /**
     * Login is re-read here because the cached flag may be stale. The current favorite flag is
     * sent so the presenter can toggle it.
     */
    @Override
    public void onFavoriteClick() {
        PageTracker.trackEvent(this, "商品详情页", "收藏");
        if (goodsDetail != null) {
            isLoggedIn = LoginManager.getInstance().isLoggedIn();
            if (!isLoggedIn) {
                startActivityForResult(new Intent(this, LoginActivity.class), 801);
            } else {
                presenter.toggleFavorite(goodsDetail.getId(), goodsDetail.getFavoriteFlag());
            }
        }
    }

    /**
     * Sharing needs loaded goods; without them only the failure toast is shown.
     */
    @Override
    public void onShareClick() {
        if (goodsDetail != null) {
            shareGoods();
            PageTracker.trackEvent(this, "商品详情页", "赚积分");
        } else {
            ToastUtil.show(this, R.string.requestfailed);
        }
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    /**
     * The trace named after this class starts once the base creation has run.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    /**
     * Reports the post-create event to the tracing engine before the base call.
     */
    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
    }

    /**
     * Reports the post-resume event to the tracing engine before the base call.
     */
    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    /**
     * Tells the application state monitor this activity started, before the base call.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    /**
     * Tells the application state monitor this activity stopped, before the base call.
     */
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
