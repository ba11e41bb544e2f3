/*
 * Shows the buyer comments for one goods item in a fragment, with a bottom bar for favoriting,
 * sharing, adding to the cart and buying at once. Every part reads one shared GoodsDetail taken
 * from a static field of GoodsDetailsActivity. Favorite and share requests use HttpRequest and are
 * answered in onSuccess, onFailure and onFinish. Cart requests use sendRequest, and
 * onRequestSuccess and onRequestFailure switch on their codes. Buying at once chains requests in a
 * fixed order: uncheck every cart line, add the item with the chosen quantity, then fix its count
 * or delete an older line and start again, and finally open order confirmation. The quantity
 * field, the plus and minus listener and the text watcher all share the quantity field.
 */
package com.valvato.wzhouhui.modelOthers;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.model.cart.activity.CartActivity;
import com.valvato.wzhouhui.model.cart.activity.ConfirmOrderActivity;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.bean.CartBean;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;
import com.valvato.wzhouhui.modelCart.bean.GoodsDetail;
import com.valvato.wzhouhui.modelCart.data.CartParser;
import com.valvato.wzhouhui.common.GoodsCommentFragment;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.api.CartCache;
import com.valvato.wzhouhui.logic.data.CartManager;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.HttpRequest;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.logic.util.ShareHelper;
import com.solnedex.jauker.widget.BadgeView;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 商品评论界面
 */
public class GoodsCommentActivity extends BaseActivity implements
        View.OnClickListener,HttpRequest.RequestCallback {
    /**
     * Title-bar and bottom-bar views. Each one listed except cartIcon gets this activity as its
     * click listener in initViews; cartIcon only serves as the anchor for the badge.
     */
    private View leftLayout, shareIcon, goodsKefu, gotoCart, cartIcon, shopCar;
    private TextView centerTitle;
    /**
     * Created in code and attached over cartIcon. Its count comes from the local cache when logged
     * out, or from the cart-list reply when logged in.
     */
    private BadgeView cartBadge;//购物车商品数量

    /**
     * The same object the details screen keeps in its static field, so the collect_type changes
     * made here are visible through that field too.
     */
    private GoodsDetail goodsDetail;
    private Button buyNowButton;
    /**
     * Read from the intent extra isInProming. When true, the quantity field is disabled and the
     * plus button snaps the count back to 1.
     */
    private boolean inPromoting;//是否在促销中
    private TextView favoriteText;
    private View favoriteView;
    /**
     * Passed to CartManager.recordDownline before every add-to-cart request from this screen.
     */
    private String fromDownline;//下线ID
    /**
     * Loaded once in initViews and replayed by onClick each time the buy popup opens.
     */
    private Animation inAnimation;
    /**
     * buyPopup is the quantity sheet and popWindow the covering view behind it; the shown code
     * always sets the two visible or gone together.
     */
    private View buyPopup, popWindow;
    /**
     * Filled from the uncheck-all reply. It is searched later for the item's rec_id when the
     * buy-now add reply says the goods is already in the cart.
     */
    private CartBean cartBean;// 用于备份触发购物车加载时的数据
    /**
     * Set only in initBuyPopup, so it stays null when goodsDetail was null at setup, and the buy
     * button then does nothing.
     */
    private EditText countEdit;

    /**
     * Codes for requests made with HttpRequest.post or postWithHeaders; onSuccess and onFailure
     * switch on them.
     */
    private final int REQ_COLLECT = 5;
    private final int REQ_UNCOLLECT = 6;
    private final int REQ_SHARE = 8;
    /**
     * Buy-now count. The watcher and the plus/minus listener write it, and addToCartForBuyNow and
     * the REQ_ADDCART_BUY_NOW handler read it. It is reset to 1 each time the popup opens.
     */
    private int quantity = 1;// 待加入购物车中的新商品数量

    /**
     * Codes for cart requests sent with sendRequest. The onRequestSuccess switch uses them to move
     * the buy-now chain forward step by step.
     */
    private static final int REQ_ADDCART = 2;
    private static final int REQ_LOAD_CART = 3;
    private static final int REQ_ADDCART_BUY_NOW = 4;
    private static final int REQ_UPDATE_CART = 5;
    private static final int REQ_UNCHECK_ALL = 6;
    private static final int REQ_DELETE_OLD_CART = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goods_comment);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recounted on every resume, so cart changes made while another screen was on top show
        // once this one returns.
        refreshCartBadge();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Static shared field. If it is null, the popup, favorite and buy-button setup below are
        // skipped, and the fragment is still created, but with null.
        goodsDetail = GoodsDetailsActivity.currentGoods;
        fromDownline = getIntent().getStringExtra("from_downline");
        inPromoting = getIntent().getBooleanExtra("isInProming", false);

        //初始化组件
        favoriteView = findViewById(R.id.v_favorite);
        favoriteText=(TextView)findViewById(R.id.tv_favorite);
        leftLayout = findViewById(R.id.left_layout);
        shareIcon = findViewById(R.id.share_icon);
        goodsKefu = findViewById(R.id.goods_kefu);
        gotoCart = findViewById(R.id.goto_cart);
        cartIcon = findViewById(R.id.cart_icon);
        shopCar = findViewById(R.id.shopcar);
        buyNowButton = (Button) findViewById(R.id.buynow);
        centerTitle = (TextView) findViewById(R.id.center_title);
        cartBadge = new BadgeView(getBaseContext());
        cartBadge.setTargetView(cartIcon);
        cartBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);

        centerTitle.setText(R.string.buyercomment);// 设置标题文字

        // Only loaded here; the fade and slide started in initBuyPopup are separate animations.
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
        buyPopup = findViewById(R.id.popupwindow_buyrightnow);
        popWindow = findViewById(R.id.popwindow);
        // Both start hidden. The buy button in onClick shows them; the close button, the confirm
        // button and Back hide them.
        buyPopup.setVisibility(View.GONE);
        popWindow.setVisibility(View.GONE);
        // Clicks on the covering view reach onClick, which has no case for its id, so they are
        // absorbed without effect.
        popWindow.setOnClickListener(this);

        leftLayout.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        goodsKefu.setOnClickListener(this);
        gotoCart.setOnClickListener(this);
        shopCar.setOnClickListener(this);
        buyNowButton.setOnClickListener(this);

        // 往容器中填充评论页面内容
        GoodsCommentFragment commentFragment = new GoodsCommentFragment(
                this, goodsDetail);
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.container, commentFragment);
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved; the cost is that the change is not kept in that saved state.
        transaction.commitAllowingStateLoss();

        // A tax rate above 0.1 hides the add-to-cart button. A null goodsDetail or an unparsable
        // rate ends in the catch and leaves the button as laid out.
        try {
            if (Double.valueOf(goodsDetail.getTariff_percent()) > 0.1) {
                shopCar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (goodsDetail != null) {
            initBuyPopup();
            //设置收藏按钮状态
            if ("1".equals(goodsDetail.getCollect_type())){
                favoriteText.setText(R.string.favorited);
                favoriteView.setBackgroundResource(R.drawable.favorited_icon);
            }else {
                favoriteText.setText(R.string.favorite);
                favoriteView.setBackgroundResource(R.drawable.favorite_icon);
            }
            //设置购物按钮
            if (!goodsDetail.isHasFreeTax()){
                if ("0".equalsIgnoreCase(goodsDetail.getAddToCart())
                        || "0".equals(goodsDetail.getGoods_num())){
                    shopCar.setVisibility(View.GONE);
                }else {
                    shopCar.setVisibility(View.VISIBLE);
                }
            }else {
                shopCar.setVisibility(View.GONE);
            }
            // Only stock exactly "0" disables, greys and relabels the buy button. Any other value,
            // null included, leaves it enabled.
            if ("0".equals(goodsDetail.getGoods_num())){
                buyNowButton.setEnabled(false);
                buyNowButton.setBackgroundColor(Color.parseColor("#b3b3b3"));
                buyNowButton.setText(R.string.soldout);
            }else {
                buyNowButton.setEnabled(true);
                buyNowButton.setBackgroundResource(R.drawable.button_selector_shopcar_rect_two);
                buyNowButton.setText(R.string.buyrightnow);
            }
        }
    }

    /**
     * 初始化“立即购买”的弹窗界面
     */
    private void initBuyPopup() {
        View rightNowBuyView = buyPopup;

        // The fade on the sheet and the slide on its inner panel start once, at setup. Later
        // openings replay only inAnimation from onClick.
        rightNowBuyView.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.fade_ins));
        ((LinearLayout) rightNowBuyView.findViewById(R.id.ll_popup))
                .startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.anim_bottom_in));

        TextView gooidsPrice, cutButton, plusButton;
        Button buttonBuyNow;
        TextView countLimitInfo, yunfeiMethod, guansui, shuilvInfo;
        RelativeLayout countLimitLayout;

        gooidsPrice = ((TextView) rightNowBuyView
                .findViewById(R.id.tv_goods_price));// 商品价格
        cutButton = ((TextView) rightNowBuyView.findViewById(R.id.cutbutton));// 减号按钮
        plusButton = ((TextView) rightNowBuyView.findViewById(R.id.plusbutton));// 加号按钮
        countEdit = ((EditText) rightNowBuyView.findViewById(R.id.edt));// 数量输入框
        // Filled before the watcher is attached at the end of this method, so this setText does
        // not run QuantityWatcher.
        countEdit.setText(String.valueOf(quantity));
        countLimitLayout = ((RelativeLayout) rightNowBuyView
                .findViewById(R.id.layout_countlimit_info));
        countLimitInfo = ((TextView) rightNowBuyView
                .findViewById(R.id.tv_countlimit_info));// 商品限购提示信息
        yunfeiMethod = ((TextView) rightNowBuyView
                .findViewById(R.id.yunfei_fangshi));// 运费显示
        guansui = ((TextView) rightNowBuyView.findViewById(R.id.guanshui));// 关税显示
        shuilvInfo = ((TextView) rightNowBuyView
                .findViewById(R.id.tv_shuilv_info));// 税率信息
        buttonBuyNow = ((Button) rightNowBuyView.findViewById(R.id.buynow));// 确认并购买按钮

        // 设置价格
        int countNum = 1;
        try {
            countNum = Integer.valueOf(countEdit.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // computeTariffText multiplies the unit tariff by the count and sets the strike-through
        // flag on guansui when that total is at most 50.
        guansui.setText(computeTariffText(guansui, countNum));
        gooidsPrice.setText(getString(R.string.rmb)
                + goodsDetail.getGoods_price());
        // 设置税率信息
        try {
            // Sets the strike-through again from the unit tariff alone. setFlags replaces the
            // paint's whole flag set rather than adding one flag.
            if (Double.valueOf(goodsDetail.getTariff()) <= 50) {
                guansui.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 设置税率提示文字
        String tariffPercent = "0%";
        try {
            double temp = Double.valueOf(goodsDetail.getTariff_percent());
            temp = temp * 100;
            if (temp == 0) {
                tariffPercent = "0%";
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                tariffPercent = decimalFormat.format(temp) + "%";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        shuilvInfo.setText("本商品试用税率为" + tariffPercent + "，若订单总税额≤50元则免征。");
        // 设置运费
        if (goodsDetail.getShipping_fee() != null
                && !goodsDetail.getShipping_fee().equals("")) {
            String shippingFee = (Double.parseDouble(goodsDetail
                    .getShipping_fee()) <= 0) ? "0.00" : goodsDetail
                    .getShipping_fee();
            yunfeiMethod.setText(new StringBuilder().append(
                    getString(R.string.rmb)).append(shippingFee).toString());
        } else {
            yunfeiMethod.setText(getString(R.string.rmb) + "0.00");
        }
        // 添加监听
        countEdit.addTextChangedListener(new QuantityWatcher(countLimitInfo,
                countEdit, countLimitLayout, buttonBuyNow));

        // 设置点击监听
        cutButton.setOnClickListener(new QuantityClickListener(guansui,
                countEdit));
        plusButton.setOnClickListener(new QuantityClickListener(guansui,
                countEdit));
        // Confirm starts the buy-now chain with uncheckAllCart. The popup closes at once, before
        // any reply arrives.
        buttonBuyNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                uncheckAllCart(true);
                buyPopup.setVisibility(View.GONE);
                popWindow.setVisibility(View.GONE);
            }
        });
        // 是否禁止输入
        if (inPromoting || goodsDetail.isHasFreeTax()){
            countEdit.setBackgroundColor(Color.TRANSPARENT);
            countEdit.setEnabled(false);
        }else {
            countEdit.setEnabled(true);
        }

        rightNowBuyView.findViewById(R.id.layout_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        buyPopup.setVisibility(View.GONE);
                        popWindow.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 分享商品内容到第三方平台
     */
    private void share() {
        // Without goods data, only a toast is shown.
        if (goodsDetail != null) {
            String goodsLink = "http://m.shop.example";
            String goodsId = goodsDetail.getGoodsId();
            // The link starts as the site root and gets the goods ID inserted when one exists.
            if (goodsId != null) {
                goodsLink = "http://m.shop.example/product"+goodsId+".html";
            }
            ShareHelper.share(this, goodsDetail.getGoods_title(),
                    goodsDetail.getGoods_title(), goodsDetail.getGoods_img(),
                    goodsLink,goodsDetail.getPoints(), new UMShareListener() {
                        // Only a completed share by a logged-in user reports the share_goods
                        // points action, answered under REQ_SHARE. Errors and cancels do nothing.
                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            if (LoginManager.getInstance().isLogin()) {
                                HashMap<String,Object> params=new HashMap<>();
                                params.put("rule_action",
                                        "share_goods");
                                params.put("uid",AppUtils.getUid(GoodsCommentActivity.this));
                                params.put("ext_rel_id",goodsDetail.getGoodsId());
                                HttpRequest.postWithHeaders(REQ_SHARE, ApiUrls.POINTS_RULE, null,params, GoodsCommentActivity.this);
                            }
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    });
        } else {
            Toast.makeText(this.getApplicationContext(), "未获取到数据",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加入购物车
     */
    private void addToCart() {
        // Recorded before the login check, so logged-out adds record it too.
        CartManager.getInstance(activityContext).recordDownline(userId, goodsDetail.getGoodsId(), fromDownline);

        // Logged out: the cart lives only in the static CartCache list, and each call adds one
        // unit.
        if (!LoginManager.getInstance().isLogin()) {// 未登录
            CartProduct cartProduct = new CartProduct();
            cartProduct.setGoods_number(1);
            cartProduct.setThumbImg(goodsDetail.getGoods_img());
            cartProduct.setGoods_price(Double.valueOf(goodsDetail
                    .getGoods_price()));
            cartProduct.setGoods_id(goodsDetail.getGoodsId());
            cartProduct.setGoods_title(goodsDetail.getGoods_title());
            cartProduct.setSubtotal(Double.valueOf(goodsDetail.getGoods_price()));

            // mark becomes true only when the loop reaches the last element without a match. With
            // cache [A×2, B×1] and goods B, B becomes ×2 and the loop breaks. With goods C there
            // is no match, mark is set at i=1, and C×1 is appended.
            boolean mark = false;
            // 判断商品是否在购物车中
            for (int i = 0; i < CartCache.cartProducts.size(); i++) {
                if (CartCache.cartProducts.get(i).getGoods_id()
                        .equals(cartProduct.getGoods_id())) {
                    int num = CartCache.cartProducts.get(i).getGoods_number();
                    CartCache.cartProducts.get(i)
                            .setGoods_number(cartProduct.getGoods_number() + num);
                    break;
                }

                if (i == CartCache.cartProducts.size() - 1) {
                    mark = true;
                }
            }

            if (mark == true) {
                CartCache.cartProducts.add(cartProduct);
            }

            // An empty cache skips the loop and leaves mark false, so the first item is added here
            // instead.
            if (CartCache.cartProducts.size() == 0) {// 若未向购物车中添加商品，则执行此方法
                CartCache.cartProducts.add(cartProduct);
            }
            Toast.makeText(activityContext, R.string.sucaddcart,
                    Toast.LENGTH_SHORT).show();
        } else {// 已登录
            // Logged in: the server is asked to add one unit with buyNow "0", and the reply is
            // handled under REQ_ADDCART.
            LoadingDialog.show(activityContext, R.string.loading, true);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cmd", "cart.add");

            // 构建data参数
            HashMap<String, Object> ps = new HashMap<String, Object>();
            ps.put("uid", userId);
            ps.put("goodsId", goodsDetail.getGoodsId());
            ps.put("goodsNums", "1");
            ps.put("buyNow", "0");

            // The command goes in cmd and its arguments go in data as a JSON string; every cart
            // request in this class uses this shape.
            params.put("data", JsonUtils.toJson(ps));

            sendRequest(REQ_ADDCART, ApiUrls.CART, params);

            // TalkingData统计
            TalkingDataAppCpa.onAddItemToShoppingCart(goodsDetail.getGoodsId(),
                    "", goodsDetail.getGoods_title(), (new BigDecimal(
                            goodsDetail.getGoods_price())).multiply(
                            new BigDecimal("100")).intValue(), 1);
        }
    }

    /**
     * 刷新购物车数量显示
     */
    private void refreshCartBadge() {
        // Logged in: asks for page 1 with page_size 5, and REQ_LOAD_CART sums goods_number over
        // the returned lines.
        if (LoginManager.getInstance().isLogin()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cmd", "cart.cart");

            // 构建data参数
            HashMap<String, Object> ps = new HashMap<String, Object>();
            ps.put("uid", userId);
            ps.put("page", String.valueOf(1));
            ps.put("page_size", String.valueOf(5));

            params.put("data", JsonUtils.toJson(ps));

            sendRequest(REQ_LOAD_CART, ApiUrls.CART, params);
        } else {
            // Logged out: counts units, not lines, so [A×2, B×3] shows 5.
            ArrayList<CartProduct> list = CartCache.cartProducts;
            int cartNum = 0;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    cartNum = cartNum + list.get(i).getGoods_number();
                }
            }
            cartBadge.setBadgeCount(cartNum, 99);
        }
    }

    /**
     * 将购物车中的商品全设为未勾选状态，未登录时跳转登录页面
     *
     * @param showLoadingDialog 调用接口请求数据时是否使用loading对话框
     */
    private void uncheckAllCart(boolean showLoadingDialog) {
        // Not logged in: LoginActivity opens and the chain stops here.
        if (!LoginManager.getInstance().isLogin()) {// 判断是否登录
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        } else {
            if (showLoadingDialog) {
                LoadingDialog.show(activityContext, R.string.loading, true);
            }

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cmd", "cart.edit");

            // 构建data参数
            HashMap<String, Object> ps = new HashMap<String, Object>();
            ps.put("uid", userId);
            // The reply is stored in cartBean under REQ_UNCHECK_ALL and then triggers
            // addToCartForBuyNow, so the add always follows the uncheck.
            ps.put("checkAll", "0");

            params.put("data", JsonUtils.toJson(ps));
            sendRequest(REQ_UNCHECK_ALL, ApiUrls.CART, params);
        }
    }

    //用于立即购买 加入购物车
    private void addToCartForBuyNow() {
        // Sends the popup quantity with express "1". The reply under REQ_ADDCART_BUY_NOW decides
        // whether to open the order, update the count or delete an old line.
        CartManager.getInstance(activityContext).recordDownline(userId, goodsDetail.getGoodsId(), fromDownline);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", "cart.add");

        // 构建data参数
        HashMap<String, Object> ps = new HashMap<String, Object>();
        ps.put("uid", userId);
        ps.put("goodsId", goodsDetail.getGoodsId());
        ps.put("goodsNums", String.valueOf(quantity));
        ps.put("buyNow", "0");
        ps.put("express", "1");

        params.put("data", JsonUtils.toJson(ps));
        sendRequest(REQ_ADDCART_BUY_NOW, ApiUrls.CART, params);

        // TalkingData统计
        TalkingDataAppCpa.onAddItemToShoppingCart(goodsDetail.getGoodsId(),
                "", goodsDetail.getGoods_title(), (new BigDecimal(
                        goodsDetail.getGoods_price())).multiply(
                        new BigDecimal("100")).intValue(), quantity);
    }

    @Override
    public void onSuccess(int requestCode, String content) {
        // Handles only the HttpRequest replies for favorite and share; other codes are ignored.
        switch (requestCode) {
            case REQ_COLLECT:
                onCollectResult(content);
                break;
            case REQ_UNCOLLECT:
                onUncollectResult(content);
                break;
            case REQ_SHARE:
                onShareResult(content);
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, String errorMsg) {
        // A toast appears only when a favorite change fails; share failures are silent.
        switch (requestCode) {
            case REQ_COLLECT:
            case REQ_UNCOLLECT:
                Toast.makeText(this, R.string.requestfailed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onFinish(int requestCode) {
        // Runs for every code and closes the dialog that toggleFavorite showed.
        LoadingDialog.dismiss();
    }

    //收藏
    private void onCollectResult(String content){
        // The defaults -1 and null mean a reply that is not JSON counts as failure and shows the
        // default toast.
        int code = -1;
        String msg = null;

        try {
            JSONObject jo = new JSONObject(content);
            code = jo.optInt("code", -1);
            msg = jo.optString("msg", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only code 0 changes the stored collect_type and the icon. A non-empty server msg
        // replaces the default toast text in both outcomes.
        if ((code == 0)) {
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(this, R.string.caregoodssuc,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }

            goodsDetail.setCollect_type("1");
            favoriteText.setText(R.string.favorited);
            favoriteView.setBackgroundResource(R.drawable.favorited_icon);
        } else {
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(this, R.string.caregoodsfail,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //取消收藏
    private void onUncollectResult(String content){
        // Same handling as onCollectResult; success sets collect_type to "0" and restores the
        // unfavorited icon.
        int code = -1;
        String msg = null;

        try {
            JSONObject jo = new JSONObject(content);
            code = jo.optInt("code", -1);
            msg = jo.optString("msg", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ((code == 0)) {
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(this, R.string.uncaregoodssuc,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }

            goodsDetail.setCollect_type("0");
            favoriteText.setText(R.string.favorite);
            favoriteView.setBackgroundResource(R.drawable.favorite_icon);
        } else {
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(this, R.string.uncaregoodsfail,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //分享返回
    private void onShareResult(String content){
        try {
            JSONObject jo = new JSONObject(content);
            // optString gives an empty string when message is missing, so nothing is shown then.
            String msg = jo.optString("message");
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //计算关税显示内容
    private String computeTariffText(TextView textView, int countNum) {
        // A null or empty tariff gives the zero text. Otherwise total = tariff × count, formatted
        // "#.00": "12.5" × 3 = 37.5 becomes "37.50", struck through because it is at most 50; "20"
        // × 3 = 60 becomes "60.00" with its flags cleared.
        String guanshuiText = getString(R.string.rmb) + "0.00";
        if (goodsDetail.getTariff() != null) {
            try {
                if (!goodsDetail.getTariff().equals("")) {
                    guanshuiText = getString(R.string.rmb) + "0.00";
                    if (!TextUtils.isEmpty(goodsDetail.getTariff())) {
                        try {
                            BigDecimal b = new BigDecimal(goodsDetail
                                    .getTariff());
                            double tmpTariffSum = b.doubleValue() * countNum;
                            if (tmpTariffSum <= 50) {
                                if (textView != null) {
                                    textView.getPaint().setFlags(
                                            Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                            } else {
                                if (textView != null) {
                                    textView.getPaint().setFlags(0);
                                }
                            }
                            guanshuiText = getString(R.string.rmb)
                                    + (new DecimalFormat("#.00")).format(tmpTariffSum);
                        } catch (Exception e) {
                            // A tariff that is not a number is shown raw after the currency text.
                            guanshuiText = getString(R.string.rmb)
                                    + goodsDetail.getTariff();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The outer fallback returns the raw tariff without the currency prefix.
                guanshuiText = goodsDetail.getTariff();
            }
        }
        return guanshuiText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout://返回
                finish();
                break;
            case R.id.goods_kefu://收藏
                toggleFavorite();
                break;
            case R.id.goto_cart://购物车
                startActivity(new Intent(activityContext, CartActivity.class));
                break;
            case R.id.shopcar://加入购物车
                addToCart();
                break;
            case R.id.buynow://立即购买
                // countEdit is null when goodsDetail was null at setup, so the popup never opens
                // then.
                if (countEdit == null) {
                    break;
                }
                // Each opening resets the count to 1. The setText runs the watcher, which rechecks
                // the limits for that count.
                quantity = 1;
                countEdit.setText(String.valueOf(quantity));
                popWindow.setVisibility(View.VISIBLE);
                buyPopup.setVisibility(View.VISIBLE);
                buyPopup.startAnimation(inAnimation);
                break;
            case R.id.share_icon://分享
                share();
                break;
        }
    }

    //收藏
    private void toggleFavorite(){
        // AppUtils.checkLogin decides whether to continue. The collect_type sent is the opposite
        // of the stored one, and the reply updates the icon in onCollectResult or
        // onUncollectResult.
        if (AppUtils.checkLogin(activityContext)) {
            LoadingDialog.show(activityContext, R.string.loading, true);
            if ("1".equals(goodsDetail.getCollect_type())){//已收藏
                HashMap<String,Object> params=new HashMap<>();
                params.put("goodsId",goodsDetail.getGoodsId());
                params.put("collect_type","0");
                params.put("uid",AppUtils.getUid(activityContext));
                HttpRequest.post(REQ_UNCOLLECT, ApiCommands.COLLECT, params,this);
            }else {
                HashMap<String,Object> params=new HashMap<>();
                params.put("goodsId",goodsDetail.getGoodsId());
                params.put("collect_type","1");
                params.put("uid",AppUtils.getUid(activityContext));
                HttpRequest.post(REQ_COLLECT,ApiCommands.COLLECT, params, this);
            }
        }
    }

    @Override
    public void onRequestSuccess(int requestCode, String content) {
        super.onRequestSuccess(requestCode, content);
        // result stays null when the reply is not JSON, and then neither buy-now branch runs.
        String result = null;

        try {
            JSONObject jo = new JSONObject(content);
            result = jo.optString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (requestCode) {
            case REQ_ADDCART:
                LoadingDialog.dismiss();
                Toast.makeText(activityContext, R.string.sucaddcart,
                        Toast.LENGTH_SHORT).show();

                // Increments the badge's own text instead of reloading the cart. Text that is not
                // a number counts as 0, so the badge then shows 1.
                int cartNum = 0;
                try {
                    cartNum = Integer.valueOf(cartBadge.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cartBadge.setBadgeCount(cartNum + 1, 99);
                break;
            case REQ_LOAD_CART: {// 刷新购物车数量
                // A null parse leaves the badge unchanged.
                CartBean loadedCart = CartParser.parseCart(content);
                if (loadedCart != null) {
                    ArrayList<CartProduct> cartGoods = loadedCart.getData().getCartGoods();
                    int goodsCount = 0;
                    if (cartGoods != null) {
                        for (int i = 0; i < cartGoods.size(); i++) {
                            goodsCount = goodsCount + cartGoods.get(i).getGoods_number();
                        }
                    }
                    cartBadge.setBadgeCount(goodsCount, 99);
                }
                break;
            }
            case REQ_ADDCART_BUY_NOW:
                // Code 0: looks for the item's line whose count differs from quantity. For
                // example, a line already ×2 with quantity 3 is sent cart.update to 3. With no
                // such line, the order confirmation opens directly.
                if ("0".equals(result)) {// 加入购物车成功
                    String goodsId = goodsDetail.getGoodsId();
                    String recId = null;

                    CartBean tmpCartBean = CartParser.parseCart(content);
                    ArrayList<CartProduct> cartList = null;
                    if (tmpCartBean != null && tmpCartBean.getData() != null) {
                        cartList = tmpCartBean.getData().getCartGoods();
                    }

                    if (cartList != null) {
                        for (CartProduct cart : cartList) {
                            // 商品ID相同且数量与待购买数量不同
                            if (cart.getGoods_id().equals(goodsId)
                                    && cart.getGoods_number() != quantity) {
                                recId = cart.getRec_id();
                                break;
                            }
                        }
                    }

                    if (TextUtils.isEmpty(recId)) {
                        LoadingDialog.dismiss();

                        Intent confirmOrderIntent = new Intent(this, ConfirmOrderActivity.class);
                        startActivity(confirmOrderIntent);
                        return;
                    }

                    // 修改商品数量
                    HashMap<String, String> paramsForEdit = new HashMap<String, String>();
                    paramsForEdit.put("cmd",
                            "cart.update");

                    // 构建data参数
                    HashMap<String, Object> ps = new HashMap<String, Object>();
                    ps.put("uid", userId);
                    ps.put("recId", recId);
                    ps.put("goodsNums", String.valueOf(quantity));

                    paramsForEdit.put("data", JsonUtils.toJson(ps));
                    sendRequest(REQ_UPDATE_CART, ApiUrls.CART, paramsForEdit);
                } else if ("1".equals(result)) {// 商品已经在购物车中，删除原有购物车记录
                    if (requestCode == REQ_ADDCART_BUY_NOW
                            && "1".equals(result)) {
                        String goodsId = goodsDetail.getGoodsId();
                        String recId = null;

                        ArrayList<CartProduct> cartList = null;
                        if (cartBean != null && cartBean.getData() != null) {
                            cartList = cartBean.getData().getCartGoods();
                        }
                        if (cartList != null) {
                            for (CartProduct cartProduct : cartList) {
                                if (cartProduct.getGoods_id().equals(goodsId)) {
                                    recId = cartProduct.getRec_id();
                                    break;
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(recId)) {
                            HashMap<String, String> paramsForDel = new HashMap<String, String>();
                            paramsForDel.put("cmd",
                                    "cart.delete");

                            // 构建data参数
                            HashMap<String, Object> ps = new HashMap<String, Object>();
                            ps.put("uid", userId);
                            ps.put("recId", recId);

                            paramsForDel.put("data",
                                    JsonUtils.toJson(ps));
                            sendRequest(REQ_DELETE_OLD_CART, ApiUrls.CART,
                                    paramsForDel);
                        }
                    }
                }
                break;
            case REQ_UPDATE_CART:// 商品数量改变后
                LoadingDialog.dismiss();

                Intent confirmOrderIntent = new Intent(this, ConfirmOrderActivity.class);
                startActivity(confirmOrderIntent);
                break;
            case REQ_DELETE_OLD_CART:
                // Skipped once the activity is finishing, so no further round starts.
                if (!isFinishing()) {
                    uncheckAllCart(false);
                }
                break;
            case REQ_UNCHECK_ALL://立即购买购物车
                // cartBean must be stored before the add, because the code 1 branch reads it.
                cartBean = CartParser.parseCart(content);
                addToCartForBuyNow();
                break;
        }
    }

    // BaseActivity's request-finished hook is protected and HttpRequest.RequestCallback has a public
    // default of the same name: one public method serves both.
    @Override
    public void onRequestFinish(int requestCode) {
        super.onRequestFinish(requestCode);
    }

    @Override
    public void onRequestFailure(int requestCode, String content) {
        super.onRequestFailure(requestCode, content);
        // Dismissed for every failure before the per-code toast. A REQ_LOAD_CART failure shows
        // nothing.
        LoadingDialog.dismiss();
        switch (requestCode) {
            case REQ_ADDCART:
                Toast.makeText(activityContext, R.string.failaddcart,
                        Toast.LENGTH_SHORT).show();
                break;
            case REQ_ADDCART_BUY_NOW:
            case REQ_UPDATE_CART:
            case REQ_DELETE_OLD_CART:
            case REQ_UNCHECK_ALL:
                Toast.makeText(activityContext, R.string.requestfailed,
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 隐藏立即购买对话框
     */
    private boolean hideBuyPopup() {
        // Returns true only when the popup was visible and has just been hidden.
        boolean mark = false;
        View view = buyPopup;
        if (view != null && view.isShown()) {
            popWindow.setVisibility(View.GONE);
            buyPopup.setVisibility(View.GONE);
            mark = true;
        }
        return mark;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // Back first closes an open buy popup and is consumed. With no popup showing, it
                // falls through to the superclass.
                if (hideBuyPopup()){
                    return true;
                }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 立即购买数量文本框数值改变监听
     */
    class QuantityWatcher implements TextWatcher {
        /**
         * Views handed in from initBuyPopup: the limit tip text, the count field it watches, the
         * tip's container and the confirm button.
         */
        private TextView tipText;
        private EditText editText;
        private View tipLayout;
        private Button button;

        QuantityWatcher(TextView tipText, EditText editText, View layout,
                        Button button) {
            this.tipText = tipText;
            this.editText = editText;
            this.tipLayout = layout;
            this.button = button;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clamps the count to 1..10000. A setText here runs the watcher again, and that run
            // stops because the new text is in range: "0" becomes "1", "20000" becomes "10000".
            // Text that is not a number sets quantity to 1 but leaves the field as typed.
            String quantityStr = s.toString();

            if (quantityStr == null || quantityStr.equals("")) {
                quantity = 1;
                editText.setText(String.valueOf(quantity));
            } else {
                int typedQuantity = 1;
                try {
                    typedQuantity = Integer.parseInt(quantityStr);
                } catch (Exception e) {
                    typedQuantity = 1;
                    e.printStackTrace();
                }

                if (typedQuantity < 1) {
                    quantity = 1;
                    editText.setText(String.valueOf(quantity));
                } else if (typedQuantity > 10000) {
                    quantity = 10000;
                    editText.setText(String.valueOf(quantity));
                } else {
                    quantity = typedQuantity;
                }
            }

            // Puts the cursor back at the end after any rewrite.
            editText.setSelection(editText.getText().toString().length());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Runs before afterTextChanged, so it checks the raw typed number. Empty or
            // non-numeric text keeps the previous quantity.
            if (goodsDetail != null) {
                try {
                    quantity = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The total is quantity × price; the tariff is unit tariff × quantity, left at 0
                // if it cannot be parsed.
                Double price = Double.parseDouble(goodsDetail.getGoods_price());
                double tariff = 0.0;

                // 计算税金
                try {
                    tariff = Double.valueOf(goodsDetail.getTariff()).doubleValue() * quantity;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Price up to 1000: the confirm button is disabled once the total passes 1000,
                // e.g. 300 × 4 = 1200. At 3 (900) it is enabled, and the tip shows only if the
                // tariff exceeds 50. A negative total matches neither branch and leaves the button
                // unchanged.
                if (price <= 1000) {
                    if (quantity * price > 1000) {
                        tipText.setText(R.string.morethan1000);// 超过商品限购个数，提示信息
                        tipLayout.setVisibility(View.VISIBLE);
                        button.setEnabled(false);// 确认并购买按钮不可点击
                        button.setClickable(false);// 确认并购买按钮不可点击
                        button.setTextColor(getResources().getColor(R.color.text_pressed));
                    } else if (quantity * price <= 1000
                            && quantity * price >= 0) {
                        button.setEnabled(true);// 确认并购买按钮可点击
                        button.setClickable(true);// 确认并购买按钮可点击
                        button.setTextColor(Color.WHITE);// 设置为白色

                        // 判断税额
                        if (tariff > 50) {// 税额高于50元，提示
                            tipText.setText(R.string.traiffmorethan50);
                            tipLayout.setVisibility(View.VISIBLE);
                        } else {
                            tipLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Price above 1000: only one unit is allowed. Two or more disables the confirm
                    // button with the same over-limit tip.
                    if (quantity <= 1) {
                        button.setEnabled(true);// 确认并购买按钮可点击
                        button.setClickable(true);// 确认并购买按钮可点击
                        button.setTextColor(Color.WHITE);// 设置为白色

                        if (tariff > 50) {// 税额高于50元，提示
                            tipText.setText(R.string
                                    .traiffmorethan50);
                            tipLayout.setVisibility(View.VISIBLE);
                        } else {
                            tipLayout.setVisibility(View.GONE);
                        }
                    } else if (quantity > 1) {
                        tipText.setText(R.string.morethan1000);// 超过商品限购个数，提示信息
                        tipLayout.setVisibility(View.VISIBLE);
                        button.setEnabled(false);// 确认并购买按钮不可点击
                        button.setClickable(false);// 确认并购买按钮不可点击
                        button.setTextColor(getResources().getColor(R.color.text_pressed));
                    }
                }
            }
        }
    }

    /**
     * 立即购买+—点击监听
     */
    class QuantityClickListener implements View.OnClickListener {
        /**
         * resultText is the tariff view whose text and strike-through are refreshed; countField is
         * the quantity field.
         */
        private TextView resultText;
        private EditText countField;

        QuantityClickListener(TextView resultText, EditText countField) {
            this.resultText = resultText;
            this.countField = countField;
        }

        @Override
        public void onClick(View v) {
            String quantityStr = countField.getText().toString();

            // An empty field resets the count to 1, whichever button was pressed.
            if (quantityStr == null || quantityStr.equals("")) {
                quantity = 1;
            } else {
                if (v.getId() == R.id.plusbutton) {
                    // Promotion is checked before free tax, so only the promotion toast shows when
                    // both apply.
                    if (inPromoting) {// 促销商品不可添加商品数量
                        Toast.makeText(GoodsCommentActivity.this,
                                R.string.prompgoodstip,
                                Toast.LENGTH_SHORT).show();

                        quantity = 1;
                    } else if (goodsDetail.isHasFreeTax()) {// 试用商品不可添加商品数量
                        quantity = 1;
                        Toast.makeText(GoodsCommentActivity.this,
                                R.string.justcanbuyone,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        quantity++;
                    }
                } else if (v.getId() == R.id.cutbutton) {
                    // Minus never goes below 1.
                    quantity--;

                    if (quantity < 1) {
                        quantity = 1;
                    }
                }
            }

            // This setText runs QuantityWatcher first, which clamps the count and updates the
            // confirm button. For example, 10000 plus one becomes 10001, the watcher rewrites it
            // to 10000, and the tariff below then uses 10000.
            countField.setText(String.valueOf(quantity));

            resultText.setText(computeTariffText(resultText, quantity));
        }
    }

    /**
     * Finishes the activity it was given when clicked. NBSEventTraceEngine enter and exit calls
     * bracket the click.
     */
    static class CloseClickListener implements View.OnClickListener {
        final GoodsCommentActivity activity;

        CloseClickListener(GoodsCommentActivity goodsCommentActivity) {
            this.activity = goodsCommentActivity;
        }

        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            this.activity.finish();
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
