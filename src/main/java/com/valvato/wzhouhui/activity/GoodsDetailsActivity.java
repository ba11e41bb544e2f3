/*
 * Shows one product's detail page: it takes the goods id from the launch URI's id parameter or the
 * goodsId extra, requests the detail, then binds prices, tags, image banner, comments, promotion
 * countdown, brand and favorite state, related goods and two content tabs. Two request channels
 * report back with separate number spaces: requestData results pass through GoodsRequestCallback
 * to onDataLoaded, onDataError and onRequestFinished, while HttpRequest.sendCommand results arrive
 * at onRequestSuccess, onRequestFailure and onRequestFinish. The buy popup's listeners keep
 * quantity, which the cart requests read. Buying chains cart.edit, cart.add, then cart.update or
 * cart.delete before the order confirmation opens.
 */
package com.valvato.wzhouhui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.adapter.CommentAdapter;
import com.valvato.wzhouhui.modelCart.adapter.RecommendAdapter;
import com.valvato.wzhouhui.modelCart.data.CartParser;
import com.valvato.wzhouhui.ui.CountdownUtils;
import com.valvato.wzhouhui.ui.DescriptionFragment;
import com.valvato.wzhouhui.ui.ProductParamsFragment;
import com.valvato.wzhouhui.bean.CartBean;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;
import com.valvato.wzhouhui.modelOthers.bean.CommentBean;
import com.valvato.wzhouhui.modelCart.bean.GoodsDetail;
import com.valvato.wzhouhui.modelCart.bean.GoodsDetailBBS;
import com.valvato.wzhouhui.modelCart.bean.GoodsDetailInfo;
import com.valvato.wzhouhui.modelCart.bean.GoodsDetailNyuanNjian;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.modelCart.goodsdetail.AdvertiseBanner;
import com.valvato.wzhouhui.logic.ResponseCallback;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.api.CartCache;
import com.valvato.wzhouhui.logic.data.CartManager;
import com.valvato.wzhouhui.logic.util.ActivityHolder;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.HttpClient;
import com.valvato.wzhouhui.logic.util.HttpRequest;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.logic.util.Logger;
import com.valvato.wzhouhui.logic.util.ShareHelper;
import com.valvato.wzhouhui.logic.widget.CircleImageViewWhite;
import com.valvato.wzhouhui.logic.widget.GlobalSaleListView;
import com.valvato.wzhouhui.logic.widget.MyScrollView;
import com.valvato.wzhouhui.model.category.activity.BrandZoneActivity;
import com.valvato.wzhouhui.modelOthers.GoodsCommentActivity;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.model.cart.activity.CartActivity;
import com.valvato.wzhouhui.model.cart.activity.ConfirmOrderActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnedex.jauker.widget.BadgeView;
import com.squareup.picasso.Picasso;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements three callbacks: its own view clicks, HttpRequest.RequestCallback for sendCommand
 * results, and MyScrollView scroll changes, which drive the sticky tab row and the title divider.
 */
public class GoodsDetailsActivity extends BaseFragmentActivity
  implements View.OnClickListener, HttpRequest.RequestCallback, MyScrollView.OnScrollChangedListener
{

    /**
     * Index of the selected content tab; switchTab stores 0 or 1 here, and populateViews selects 0
     * once the detail arrives, so the initial 1 only holds before that.
     */
    public int currentTab = 1;
    /**
     * Normal and highlighted tab text colours; resetTabColors paints all four tab labels with the
     * first, then switchTab paints the chosen pair with the second.
     */
    private int textColorNormal = Color.parseColor("#2b2b2b");
    private int textColorSelected = Color.parseColor("#E61773");
    /**
     * True from the start to the end of cartAnimation; playCartAnimation will not restart the
     * flying image while it is set, though the badge count still grows.
     */
    private boolean cartAnimating;
    /**
     * Units to buy or add. The buy-now button resets it to 1, the plus and minus buttons and
     * QuantityWatcher change it, and QuantityWatcher.afterTextChanged keeps it between 1 and
     * 10000. addToCart, requestAddToCart and the cart.update step all send it, and the request-4
     * handler compares cart lines against it.
     */
    int quantity = 1;
    /**
     * Set by populateViews when the page was opened with fromType 1 or an active timed promotion;
     * while true the plus button keeps quantity at 1 and the quantity field is disabled.
     */
    boolean inPromotion;
    /**
     * Read in onCreate from the launch URI or extras; the screen finishes at once when both are
     * empty, so the later requests are built with a non-empty id.
     */
    private String goodsId;
    /**
     * Refreshed from LoginManager on every onResume; picks the local cart or the server cart in
     * addToCart and refreshCartBadge, and sends guests to LoginActivity in requestCartEdit.
     */
    private boolean loggedIn;
    private Animation cartAnimation;
    private ImageView flyAnimImage;
    private LinearLayout gotoCartLayout;
    private LinearLayout advertiseBoard;
    private Button cartButton;
    private Button buyNowButton;
    private View loadingView;
    private View cartIcon;
    private BadgeView cartBadge;
    /**
     * Number shown on the cart badge: summed from the server cart (request 3) or the local cart on
     * resume, and raised by quantity after each add.
     */
    private int cartCount;
    /**
     * Sent as uid in the cart requests; stays "0" until onResume finds a logged-in user.
     */
    private String userId = "0";
    private MyScrollView scrollView;
    private LinearLayout serviceLayout;
    private LinearLayout channelTabLayout;
    private LinearLayout tabLayout;
    private LinearLayout tabInScrollLayout;
    /**
     * Parsed detail response; besides the goods it supplies the server time that the promotion
     * window check in populateViews uses.
     */
    private GoodsDetailInfo goodsDetailInfo;
    private GlobalSaleListView commentList;
    private View commentsLayout;
    private View refreshLayout;
    private Button refreshButton;
    private View bottomLayout;
    private FragmentManager fragmentManager;
    /**
     * Looked up in bindGoodsDetail and null until then; populateViews checks it before restyling
     * it for a promotion.
     */
    TextView priceText;
    private TextView tab1Text;
    private TextView tab2Text;
    private TextView tab1HeadText;
    private TextView tab2HeadText;
    private View tab1Line;
    private View tab2Line;
    private View tab1HeadLine;
    private View lineView2Head;
    private DescriptionFragment descriptionFragment;
    private ProductParamsFragment paramsFragment;
    private View tipLayout;
    private ImageView mailTypeIcon;
    private TextView tipText;
    private TextView tipTextTwo;
    private TextView overseasOrderText;
    private TextView commentTitleText;
    private TextView commentMoreText;
    private TextView mailTypeText;
    private TextView maidianText;
    /**
     * Static, so it is shared by every instance of this screen; onResume points it back at this
     * screen's own detail. QuantityWatcher reads it through the class.
     */
    public static GoodsDetail currentGoods;
    private final int requestCartQuery = 3;
    private final int requestAddCart = 4;
    private final int requestCartUpdate = 5;
    private final int requestCartEdit = 6;
    private final int requestCartDelete = 7;
    private final int requestShare = 8;
    /**
     * Dim layer behind both popups, shown with either and hidden when one is dismissed; its own
     * clicks reach onClick but match no case.
     */
    private View popupMask;
    private View buyPopup;
    private TextView brandTitleText;
    private EditText quantityEdit;
    private Animation bottomInAnim;
    private View tariffPopup;
    private View soldOutView;
    private RelativeLayout tariffLayout;
    private RelativeLayout promptLayout;
    private TextView promptPriceText;
    private TextView promptTimeText;
    private View titleLine;
    private RelativeLayout brandLayout;
    private ImageView brandIcon;
    private RelativeLayout goodsHeadLayout;
    private RecyclerView recommendList;
    private RecommendAdapter recommendAdapter;
    private TextView discountText;
    private View bindPriceLayout;
    private View nyuanNjianLayout;
    private View nyuanNjianClick;
    private TextView nynjText;
    private View tieziLayout;
    private TextView newTagText;
    private View recommendLoadingView;
    private TextView tieziNickText;
    private TextView tieziContentText;
    private CircleImageViewWhite tieziIcon;
    private View favoriteView;
    private TextView favoriteText;
    private TextView careBrandText;
    private TextView seeWebviewText;
    private RelativeLayout careLayout;
    /**
     * Scroll offset that each tick of handler message 5 reapplies.
     */
    private int savedScrollY;
    /**
     * Progress of the message-5 scroll hold, in steps of 10 per tick; any value of 3000 or more
     * ends the loop at its next tick, which is how touches and explicit scrolls cancel it.
     */
    private long scrollElapsed;
    /**
     * Launch extras: fromDownline is passed on to cart bookkeeping and the comment screen;
     * fromType 1 makes populateViews show the promotion price from the prompPrice extra.
     */
    private String fromDownline;
    private int fromType;
    /**
     * Wall-clock millis at which the timed-promotion countdown began; remainingCountdownParts
     * subtracts the time elapsed since then.
     */
    private long startTime;
    /**
     * Loop condition of the CountdownTicker thread; set when a timed promotion starts and cleared
     * in onDestroy, after which the thread exits once its current one-second sleep ends.
     */
    private boolean countingDown;
    /**
     * Becomes true on the first touch of the scroll view or the see-details tap; afterwards
     * bindRecommendList no longer pulls the page back to the top.
     */
    private boolean userScrolling;
    /**
     * Related goods from request 7, built in handleRecommendResult and bound by bindRecommendList.
     */
    private ArrayList<GoodsDetail> recommendGoods;
    /**
     * Cart snapshot from the cart.edit response (request 6). If the following cart.add fails with
     * code "1", this snapshot supplies the rec_id of the line to delete.
     */
    private CartBean cartBean;
    /**
     * Main-thread message switch: -1 redraws the countdown text, 1 to 3 rerun the binding steps,
     * and 5 drives the scroll hold. It is created with the activity, so the CountdownTicker thread
     * posts through it to reach the views.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    GoodsDetailsActivity.this.updateCountdownText();
                    break;
                case 1:
                    GoodsDetailsActivity.this.bindGoodsDetail();
                    break;
                case 2:
                    GoodsDetailsActivity.this.addAdvertBanner(GoodsDetailsActivity.this.advertiseBoard);

                    break;
                case 3:
                    GoodsDetailsActivity.this.populateViews();
                    break;
                case 5:
                    // Scroll hold: while scrollElapsed is below 3000 the scroll view is forced
                    // back to savedScrollY and the message reposts itself 20 ms later. Starting
                    // from 0 that is 300 ticks (3000 / 10), roughly six seconds, each undoing any
                    // scroll since the previous tick.
                    if (GoodsDetailsActivity.this.scrollElapsed < 3000L) {
                        GoodsDetailsActivity.this.scrollView.scrollTo(0, GoodsDetailsActivity.this.savedScrollY);
                        GoodsDetailsActivity.this.scrollElapsed += 10L;
                        GoodsDetailsActivity.this.handler.sendEmptyMessageDelayed(5, 20L);
                    } else {
                        GoodsDetailsActivity.this.handler.removeMessages(5);
                    }
                    break;
            }
        }
    };
    private TextView shareIcon;

    /**
     * Restarts the scroll hold from zero: pending ticks are removed first so two chains do not run
     * side by side, then the first tick is posted after 20 ms.
     */
    public void restartScrollHold() {
        handler.removeMessages(5);
        scrollElapsed = 0L;
        handler.sendEmptyMessageDelayed(5, 20L);
    }

    /**
     * Finds the views, wires listeners, resolves the goods id and starts the two initial requests;
     * the content stays hidden behind the loader until the detail returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the layout fails to inflate, the screen shows the generic failure toast and closes,
        // since every later lookup would find no views.
        try {
            setContentView(R.layout.goods_details);
        } catch (Throwable t) {
            t.printStackTrace();
            Toast.makeText(this, R.string.requestfailed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        recommendLoadingView = findViewById(R.id.recyclerview_rec_loading);
        favoriteView = findViewById(R.id.v_favorite);

        // Related goods scroll horizontally in a single row; the adapter stays empty until
        // bindRecommendList fills it.
        recommendList = (RecyclerView) findViewById(R.id.recyclerview_rec);
        recommendList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recommendAdapter = new RecommendAdapter(GoodsDetailsActivity.this);
        recommendList.setAdapter(recommendAdapter);

        nyuanNjianLayout = findViewById(R.id.layout_nyuannjian);
        soldOutView = findViewById(R.id.v_sold);
        nyuanNjianClick = findViewById(R.id.layout_nynj_click);
        tieziLayout = findViewById(R.id.layout_tiezi);

        // The promotion row starts visible and the bind-price row hidden; populateViews and
        // bindGoodsDetail set both from the goods data.
        nyuanNjianLayout.setVisibility(View.VISIBLE);
        bindPriceLayout = findViewById(R.id.layout_lishengordanjia);
        bindPriceLayout.setVisibility(View.GONE);
        nynjText = (TextView) findViewById(R.id.tv_nynj);
        newTagText = (TextView) findViewById(R.id.tv_newtag);
        tieziNickText = (TextView) findViewById(R.id.tv_tiezi_nick);
        tieziContentText = (TextView) findViewById(R.id.tv_tiezi_content);
        tieziIcon = (CircleImageViewWhite) findViewById(R.id.iv_tiezi_icon);

        // The discount badge stays hidden until bindGoodsDetail finds neither bind-price type.
        discountText = (TextView) findViewById(R.id.goods_detail_zhekou);
        discountText.setVisibility(View.GONE);

        bottomLayout = findViewById(R.id.layout_bottoms);

        // 收藏
        favoriteText = (TextView) findViewById(R.id.tv_favorite);
        mailTypeText = (TextView) findViewById(R.id.goods_mailtype);
        seeWebviewText = (TextView) findViewById(R.id.tv_seewebview);
        brandTitleText = (TextView) findViewById(R.id.tv_brandtitle);
        brandLayout = (RelativeLayout) findViewById(R.id.layout_brand);
        goodsHeadLayout = (RelativeLayout) findViewById(R.id.layout_goodshead);
        mailTypeIcon = (ImageView) findViewById(R.id.iv_mailtype);
        brandIcon = (ImageView) findViewById(R.id.iv_brandicon);

        // 评论
        commentsLayout = findViewById(R.id.layout_comments);
        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        commentList = (GlobalSaleListView) findViewById(R.id.listcomment);
        commentMoreText = (TextView) findViewById(R.id.tv_comment_more);
        commentTitleText = (TextView) findViewById(R.id.tv_comment_title);
        careBrandText = (TextView) findViewById(R.id.tv_carebrand);
        loadingView = findViewById(R.id.loading_detail);
        cartIcon = findViewById(R.id.cart_icon);
        refreshLayout = findViewById(R.id.click_to_refresh_layout);
        careLayout = (RelativeLayout) findViewById(R.id.layout_care);

        // 关税
        tariffLayout = (RelativeLayout) findViewById(R.id.layout_guanshui);
        refreshButton = (Button) findViewById(R.id.click_to_refresh_button);// 重新加载

        refreshButton.setOnClickListener(this);
        seeWebviewText.setOnClickListener(this);
        maidianText = (TextView) findViewById(R.id.maidian_goodsdetails);

        titleLine = findViewById(R.id.goodsdetails_titleline);

        bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);

        // Both popups and the dim mask start hidden; their contents are filled by showTariffPopup
        // and showBuyPopup after the detail loads.
        buyPopup = findViewById(R.id.popupwindow_buyrightnow);
        tariffPopup = findViewById(R.id.popupwindow_guanshui);
        popupMask = findViewById(R.id.popwindow);

        buyPopup.setVisibility(View.GONE);
        tariffPopup.setVisibility(View.GONE);
        popupMask.setVisibility(View.GONE);
        popupMask.setOnClickListener(this);

        // Any touch ends a running scroll hold at its next tick and marks the page as
        // user-scrolled; returning false lets the scroll view handle the gesture normally.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                GoodsDetailsActivity.this.scrollElapsed = 3000L;
                GoodsDetailsActivity.this.userScrolling = true;
                return false;
            }
        });
        scrollView.setOnScrollChangedListener(this);

        // The id comes from the deep link's id query parameter first, then from the goodsId extra;
        // with neither the screen closes immediately and nothing is requested.
        Uri data = getIntent().getData();
        if (data != null) {
            goodsId = data.getQueryParameter("id");
        }

        if (TextUtils.isEmpty(goodsId)) {
            goodsId = getIntent().getStringExtra("goodsId");
        }

        if (TextUtils.isEmpty(goodsId)) {
            Toast.makeText(this, "Empty id!!!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // fromType defaults to 0, which lets populateViews check the goods' own promotion dates
        // instead of the launcher's price.
        fromType = getIntent().getIntExtra("fromType", 0);
        fromDownline = getIntent().getStringExtra("from_downline");

        // 商品图片轮播
        advertiseBoard = (LinearLayout) findViewById(R.id.llAdvertiseBoard);
        gotoCartLayout = (LinearLayout) findViewById(R.id.goto_cart);

        channelTabLayout = (LinearLayout) findViewById(R.id.layout_channeltab);
        tabLayout = (LinearLayout) findViewById(R.id.layout_tab);
        tabInScrollLayout = (LinearLayout) findViewById(R.id.layout_tabInscroll);

        serviceLayout = (LinearLayout) findViewById(R.id.goods_kefu);
        cartButton = (Button) findViewById(R.id.shopcar);
        buyNowButton = (Button) findViewById(R.id.buynow);

        tipLayout = findViewById(R.id.layoutfortishi);
        tipText = (TextView) findViewById(R.id.textviewfortishi);
        overseasOrderText = (TextView) findViewById(R.id.dingdanchaoguo);
        tipTextTwo = (TextView) findViewById(R.id.textviewfortishitwo);
        promptLayout = (RelativeLayout) findViewById(R.id.layout_promp);
        promptLayout.setVisibility(View.GONE);
        promptPriceText = (TextView) findViewById(R.id.tv_promp_price);
        promptTimeText = (TextView) findViewById(R.id.tv_promp_time);

        cartButton.setOnClickListener(this);
        buyNowButton.setOnClickListener(this);

        // Cart and buy buttons stay disabled until the detail request succeeds; onDataLoaded
        // enables them before binding.
        cartButton.setEnabled(false);
        cartButton.setClickable(false);
        buyNowButton.setEnabled(false);
        buyNowButton.setClickable(false);

        cartAnimation = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
        shareIcon = (TextView) findViewById(R.id.share_icon);
        serviceLayout.setOnClickListener(this);
        gotoCartLayout.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        tariffLayout.setOnClickListener(this);
        commentMoreText.setOnClickListener(this);
        brandLayout.setOnClickListener(this);
        careBrandText.setOnClickListener(this);
        nyuanNjianClick.setOnClickListener(this);
        tieziLayout.setOnClickListener(this);

        // While the flying image animates, cartAnimating blocks a restart; at the end the image
        // becomes invisible again.
        cartAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation anim) {
                cartAnimating = true;
            }

            public void onAnimationRepeat(Animation anim) {
            }

            public void onAnimationEnd(Animation anim) {
                flyAnimImage.setVisibility(View.INVISIBLE);

                cartAnimating = false;
            }
        });
        flyAnimImage = (ImageView) findViewById(R.id.animalimage);
        // Created without a target; refreshCartBadge attaches it to the cart icon on each resume.
        cartBadge = new BadgeView(getBaseContext());

        // Detail and related goods are requested in parallel; bindRecommendList binds the related
        // row only once both are back. bindTabViews has to run before the detail response reaches
        // switchTab. The last three lines end any hold and start at the top.
        requestGoodsInfo();
        bindTabViews();
        setupBackButton();
        requestRelatedGoods();
        scrollElapsed = 3000L;
        handler.removeMessages(5);
        scrollView.scrollTo(0, 0);
    }

    /**
     * Asks for related goods through sendCommand; the result arrives as request 7 in
     * onRequestSuccess, a number space separate from requestData. The loader stays shown and the
     * list invisible until bindRecommendList fills it.
     */
    private void requestRelatedGoods() {
        recommendLoadingView.setVisibility(View.VISIBLE);
        recommendList.setVisibility(View.INVISIBLE);
        HashMap<String, Object> params = new HashMap();
        params.put("goodsId", goodsId);
        params.put("uid", AppUtils.getUserId(context));
        HttpRequest.sendCommand(7, ApiCommands.RELATED_GOODS, params, this);
    }

    /**
     * Runs on every return to the screen: refreshes login state and uid, re-points the shared
     * goods, and redraws the cart badge and the care and favorite labels from current data.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(getApplicationContext());
        if (!TextUtils.isEmpty(goodsId)) {
            loggedIn = LoginManager.getInstance().isLoggedIn();
            if (loggedIn) {
                userId = AppUtils.getUserId(AppContext.getContext());
            }
            if (goodsDetailInfo != null && goodsDetailInfo.getGoods() != null) {
                currentGoods = goodsDetailInfo.getGoods();
            }
            refreshCartBadge();
            refreshCareAndFavorite();
        }
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
    }

    /**
     * Fills the header from currentGoods, which must already be set: HTML title and selling point,
     * prices, bind price or discount, tag, mail type and country. It also loads the goods image
     * into the flying image used by the cart animation, and stores priceText for populateViews to
     * restyle.
     */
    private void bindGoodsDetail() {
        TextView goodsTitleText = (TextView) findViewById(R.id.goods_title);
        priceText = (TextView) findViewById(R.id.goods_price);
        TextView countryPriceText = (TextView) findViewById(R.id.maket_price);
        TextView countryNameText = (TextView) findViewById(R.id.country);
        ImageView countryImage = (ImageView) findViewById(R.id.icon_goods_detail_country);
        goodsTitleText.setText(Html.fromHtml(currentGoods.getGoods_title()));
        if (TextUtils.isEmpty(currentGoods.getMaidian())) {
            maidianText.setVisibility(View.GONE);
        } else {
            maidianText.setText(Html.fromHtml(currentGoods.getMaidian()));
        }
        priceText.setText(getString(R.string.rmb) + currentGoods.getGoods_price());// 真实售价
        countryPriceText.setText("市场价:   " + getString(R.string.rmb) + currentGoods.getMarket_price());// 市场价
        discountText.setText(currentGoods.getDiscount() + "折");// 折扣
        // The discount badge is hidden first and shown again only when no bind price applies.
        discountText.setVisibility(View.GONE);

        // bindtype 2 显示单价图标，3 显示利升图标，其它显示折扣
        ImageView picLishengOrDanjia = (ImageView) findViewById(R.id.pic_lishengordanjia);// 利生or单价图标
        TextView priceLishengOrDanjia = (TextView) findViewById(R.id.price_lishengordanjia);// 利生or单价价格

        // bindtype 2 and 3 show the bind price with different icons; any other value shows the
        // discount instead.
        if ("2".equals(currentGoods.getBindtype())) {
            bindPriceLayout.setVisibility(View.VISIBLE);
            picLishengOrDanjia.setImageResource(R.drawable.danjia_new_icon);
            priceLishengOrDanjia.setText(getString(R.string.rmb) + currentGoods.getBindprice());
        } else if ("3".equals(currentGoods.getBindtype())) {
            bindPriceLayout.setVisibility(View.VISIBLE);
            picLishengOrDanjia.setImageResource(R.drawable.lisheng_new_icon);
            priceLishengOrDanjia.setText(getString(R.string.rmb) + currentGoods.getBindprice());
        } else {
            discountText.setVisibility(View.VISIBLE);
        }

        // 商品标签：app_tag 1=热销，2=清仓，否则按新品标记显示
        int app_tag = currentGoods.getApp_tag();
        int new_goods = currentGoods.getNew_goods();
        // Hot (1) wins over clearance (2), which wins over the new-goods flag; e.g. app_tag 0 with
        // new_goods 1 shows the green new tag, and app_tag 1 with new_goods 1 shows hot.
        if (app_tag == 1) {
            newTagText.setText(R.string.goodstag_hot1);
            newTagText.setVisibility(View.VISIBLE);
            newTagText.setBackgroundResource(R.drawable.xml_corner_light_red);
        } else if (app_tag == 2) {
            newTagText.setText(R.string.goodstag_sale1);
            newTagText.setVisibility(View.VISIBLE);
            newTagText.setBackgroundResource(R.drawable.xml_corner_orange_red);
        } else if (new_goods == 1) {
            newTagText.setText(R.string.goodstag_new1);
            newTagText.setVisibility(View.VISIBLE);
            newTagText.setBackgroundResource(R.drawable.xml_corner_green);
        } else {
            newTagText.setVisibility(View.GONE);
        }

        // The flying image carries the product picture, so the add-to-cart animation shows this
        // goods.
        ImageLoader.getInstance().displayImage(currentGoods.getGoods_img(), flyAnimImage);

        // 中划线
        countryPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        // 邮寄方式
        try {
            // Null or empty source leaves the mail row as laid out; 1 hides it; 3 and any other
            // number set text. A non-numeric source throws in parseInt, which is logged, leaving
            // the row visible with its layout text.
            if (!"".equals(currentGoods.getSource())
                    && currentGoods.getSource() != null) {
                mailTypeIcon.setVisibility(View.VISIBLE);
                mailTypeText.setVisibility(View.VISIBLE);
                switch (Integer.parseInt(currentGoods.getSource())) {
                    case 1:
                        mailTypeIcon.setVisibility(View.GONE);
                        mailTypeText.setVisibility(View.GONE);
                        break;
                    case 3:
                        // 直邮
                        mailTypeText.setText(R.string.zhiyou);
                        break;
                    default:
                        mailTypeText.setText(R.string.mianshui);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        countryNameText.setText("" + currentGoods.getCountry());
        ImageLoader.getInstance().displayImage(currentGoods.getCoutry_flag(), countryImage);
    }

    // 给关税那一栏赋值
    private String computeTariffPrice(TextView priceText, int quantity) {
        String tariffTotalString = getString(R.string.rmb) + "0.00";

        if (currentGoods.getTariff() != null) {
            if (!currentGoods.getTariff().equals("")) {
                try {
                    tariffTotalString = getString(R.string.rmb) + "0.00";
                    if (!TextUtils.isEmpty(currentGoods.getTariff())) {
                        try {
                            BigDecimal tariffBigDecimal = new BigDecimal(
                                    currentGoods.getTariff());

                            // Per-unit tariff times quantity: "12.5" for 3 units gives 37.5, which
                            // is at most 50 and so struck through; "20" for 3 gives 60 and keeps
                            // plain text.
                            double tariff = tariffBigDecimal.doubleValue()* quantity;

                            if (tariff <= 50) {
                                if (priceText != null) {
                                    // setFlags replaces the whole flag set, so only strike-through
                                    // remains on the paint.
                                    priceText.getPaint().setFlags(
                                            Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                            } else {
                                if (priceText != null) {
                                    priceText.getPaint().setFlags(0);
                                }
                            }

                            // DecimalFormat "#.00" keeps two decimals but drops a leading zero:
                            // 37.5 becomes "37.50" and 0.3 becomes ".30".
                            tariffTotalString = getString(R.string.rmb)
                                    + new DecimalFormat("#.00").format(tariff);
                        } catch (Exception e) {
                            // An unparsable tariff is shown as received after the currency symbol.
                            tariffTotalString = getString(R.string.rmb)
                                    + currentGoods.getTariff();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    tariffTotalString = currentGoods.getTariff();
                }
            }
        }

        return tariffTotalString;
    }

    /**
     * Loads or reloads the detail: content, bottom bar and retry page are hidden and the loader
     * shown, then cmd and JSON data go out as request 1. onDataLoaded or onDataError later choose
     * between the page and the retry page.
     */
    public void requestGoodsInfo() {
        refreshLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap();
        params.put("cmd", ApiCommands.GOODS_DETAIL);
        HashMap<String, Object> paramsData = new HashMap();
        paramsData.put("uid", AppUtils.getUserId(GoodsDetailsActivity.this));
        if (goodsId != null) {
            paramsData.put("goodsId", goodsId);
        } else {
            paramsData.put("goodsId", 170);
        }
        // Every requestData call in this class uses the same envelope: the command under cmd and
        // the JSON-encoded arguments under data.
        String jsonString = JsonUtils.toJson(paramsData);
        params.put("data", jsonString);
        requestData(1, ApiUrls.MAIN_URL, params);
    }

    /**
     * Stops the scroll hold and lets the countdown thread exit after its current sleep. When
     * ActivityHolder reports it is not initialized, the app is restarted at SplashActivity in a
     * new task, clearing the existing one.
     */
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(5);
        countingDown = false;
        if (!ActivityHolder.isInitialized()) {
            ActivityHolder.reset();
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    private void setupBackButton() {
        findViewById(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsDetailsActivity.this.finish();
            }
        });
    }

    /**
     * Adds or subtracts count from the badge total and redraws it; in this class only
     * playCartAnimation calls it, always adding quantity.
     */
    public void adjustCartCount(boolean add, int count) {
        if (add) {
            cartCount += count;
            cartBadge.setBadgeCount(cartCount, 99);
        } else {
            cartCount -= count;
            cartBadge.setBadgeCount(cartCount, 99);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The goods_kefu control toggles the goods' favorite state.
            case R.id.goods_kefu:
                toggleFavorite();
                
                break;
            case R.id.goto_cart:
                Intent cartIntent = new Intent();
                cartIntent.setClass(this, CartActivity.class);
                startActivity(cartIntent);

                break;
            case R.id.shopcar:
                addToCart();
                break;
            // Resetting the field to 1 fires QuantityWatcher, which re-enables the buy button and
            // updates the tips before the popup slides in; quantityEdit exists because
            // showBuyPopup ran when the detail loaded, which is also when this button was enabled.
            case R.id.buynow:
                quantity = 1;
                quantityEdit.setText(String.valueOf(quantity));
                popupMask.setVisibility(View.VISIBLE);
                buyPopup.setVisibility(View.VISIBLE);
                buyPopup.startAnimation(bottomInAnim);

                break;
            // Re-requests the detail; requestGoodsInfo itself hides the retry page and shows the
            // loader.
            case R.id.click_to_refresh_button:
                requestGoodsInfo();
                refreshLayout.setVisibility(View.GONE);

                break;
            // Opens the brand zone with CLEAR_TOP, so activities above an existing brand zone in
            // this task are closed; a missing brand id only toasts.
            case R.id.layout_brand:
                String brandId = null;
                if (currentGoods != null) {
                    brandId = currentGoods.getBrand_id();
                }

                if (TextUtils.isEmpty(brandId)) {
                    Toast.makeText(this, "Missing brandId!", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent brandIntent = new Intent(context, BrandZoneActivity.class);
                brandIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                brandIntent.putExtra("brandId", brandId);
                context.startActivity(brandIntent);

                break;
            case R.id.tv_carebrand:
                toggleBrandCare();
                break;
            // Ends any scroll hold and marks the page as user-scrolled so the hold cannot pull it
            // back, then scrolls smoothly to the in-page tab row.
            case R.id.tv_seewebview:// 查看图文详情
                scrollElapsed = 3000L;
                userScrolling = true;

                scrollView.smoothScrollTo(0, tabInScrollLayout.getTop());
                break;
            case R.id.layout_guanshui:
                popupMask.setVisibility(View.VISIBLE);
                tariffPopup.setVisibility(View.VISIBLE);
                tariffPopup.startAnimation(bottomInAnim);
                break;
            // Only reachable when populateViews showed the promotion row, which requires a
            // non-empty special_link.
            case R.id.layout_nynj_click:
                String link = currentGoods.getGoodsDetailNyuanNjian().getSpecial_link();
                Intent webIntent = new Intent(GoodsDetailsActivity.this, WebViewActivity.class);
                webIntent.putExtra("title", getString(R.string.app_name));
                webIntent.putExtra("url", link);
                startActivity(webIntent);

                break;
            case R.id.tv_comment_more:
                Intent commentIntent = new Intent(GoodsDetailsActivity.this,
                        GoodsCommentActivity.class);
                commentIntent.putExtra("from_downline", fromDownline);
                commentIntent.putExtra("isInProming", inPromotion);
                startActivity(commentIntent);
                break;
            // Opens the poster's personal zone with the uid and nickname from the post data; the
            // row is only shown when that data exists.
            case R.id.layout_tiezi:
                GoodsDetailBBS bbs = currentGoods.getBbs();

                Intent zoneIntent = new Intent();
                zoneIntent.putExtra("fid", bbs.getUid());
                zoneIntent.putExtra("name", bbs.getNickname());
                zoneIntent.setClass(GoodsDetailsActivity.this,
                        PersonZoneCenterActivity.class);
                startActivity(zoneIntent);

                break;
            // Tab one from either copy holds the scroll position after switching; tab two does
            // not.
            case R.id.channel1:
            case R.id.channel1_head:
                switchTab(0, true);
                break;
            case R.id.channel2:
            case R.id.channel2_head:
                switchTab(1, false);
                break;
            case R.id.share_icon:
                shareGoods();
                break;
            default:
                break;
        }
    }

    /**
     * Sends a care or uncare request for the goods' brand through sendCommand, choosing by
     * is_care: "1" sends care_type "0" as request 4, anything else care_type "1" as request 3. A
     * missing brand id toasts; a failed login check returns quietly. The loading dialog stays
     * until onRequestFinish.
     */
    private void toggleBrandCare() {
        String brandId = null;
        if (currentGoods != null) {
            brandId = currentGoods.getBrand_id();
        }

        if (TextUtils.isEmpty(brandId)) {
            Toast.makeText(this, "Missing brandId!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!AppUtils.checkLogin(context)) {
            return;
        }

        LoadingDialog.show(context, R.string.loading, true);
        if ("1".equals(currentGoods.getIs_care())) {
            //取消关注
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("brand_id", brandId);
            params.put("care_type", "0");
            params.put("uid", AppUtils.getUserId(context));

            HttpRequest.sendCommand(4, ApiCommands.CARE_BRAND, params, this);
        } else {
            //关注品牌
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("brand_id", brandId);
            params.put("care_type", "1");
            params.put("uid", AppUtils.getUserId(context));

            HttpRequest.sendCommand(3, ApiCommands.CARE_BRAND, params, this);
        }
    }

    /**
     * Same pattern for the goods itself: collect_type "1" sends "0" as request 6, otherwise "1" as
     * request 5; the matching handler flips collect_type when the server answers code 0.
     */
    private void toggleFavorite() {
        if (!AppUtils.checkLogin(context)) {
            return;
        }

        LoadingDialog.show(context, R.string.loading, true);

        if ("1".equals(currentGoods.getCollect_type())) {
            //取消收藏
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("goodsId", currentGoods.getGoodsId());
            params.put("collect_type", "0");
            params.put("uid", AppUtils.getUserId(context));

            HttpRequest.sendCommand(6, ApiCommands.COLLECT_GOODS, params, this);
        } else {
            //收藏商品
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("goodsId", currentGoods.getGoodsId());
            params.put("collect_type", "1");
            params.put("uid", AppUtils.getUserId(context));

            HttpRequest.sendCommand(5, ApiCommands.COLLECT_GOODS, params, this);
        }
    }

    /**
     * Builds the product page URL from goodsId and opens the share sheet with title, image and
     * points. A completed share by a logged-in user is reported to the rule endpoint as
     * share_goods (request 8); errors and cancels are ignored. Without loaded goods it only
     * toasts.
     */
    private void shareGoods() {
        String targetUrl = "http://m.shop.example";
        if (goodsId != null) {
            targetUrl = "http://m.shop.example/product" + goodsId + ".html";
        }

        if (currentGoods != null) {
            ShareHelper.share(this, currentGoods.getGoods_title(), currentGoods.getGoods_title(), currentGoods.getGoods_img(), targetUrl, currentGoods.getPoints(),
                    new UMShareListener() {
                        @Override
                        public void onResult(SHARE_MEDIA shareMedia) {
                            if (LoginManager.getInstance().isLoggedIn()) {
                                HashMap<String, Object> params = new HashMap<String, Object>();
                                params.put("rule_action", "share_goods");
                                params.put("uid", AppUtils.getUserId(GoodsDetailsActivity.this));
                                params.put("ext_rel_id", currentGoods.getGoodsId());

                                HttpRequest.sendToUrl(8, ApiUrls.RULE_URL, null, params, GoodsDetailsActivity.this);
                            }
                        }

                        @Override
                        public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA shareMedia) {

                        }
                    });

        } else {
            Toast.makeText(getApplicationContext(), "未获取到数据", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the tariff popup once, right after the detail loads: the one-unit tariff, the rate
     * line, buy tips and the close button. Tapping the tariff row later only makes it visible.
     */
    private void showTariffPopup() {
        View tariffView = tariffPopup;

        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_ins);
        tariffView.startAnimation(fadeIn);

        LinearLayout popup = (LinearLayout) tariffView.findViewById(R.id.ll_popup);
        tariffView.findViewById(R.id.layout_guanshuiclose).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissTariffPopup();
                    }
                });

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
        popup.startAnimation(anim);

        TextView tariffPrice = (TextView) tariffView.findViewById(R.id.tv_shuifei_price);
        TextView tariffInfo = (TextView) tariffView.findViewById(R.id.tv_shuifei_info);
        TextView buyTips = (TextView) tariffView.findViewById(R.id.tv_buytips);

        // Passing null keeps computeTariffPrice from touching a paint; the strike-through is
        // decided below from the per-unit tariff instead.
        tariffPrice.setText(computeTariffPrice(null, 1));

        try {
            // A per-unit tariff of 50 or less is struck through; a non-numeric value throws, is
            // logged, and leaves the text plain.
            double unitTariff = Double.valueOf(currentGoods.getTariff());
            if (unitTariff <= 50) {
                tariffPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String ratePercent = "0%";
        try {
            // tariff_percent is a fraction: "0.1" shows as 10.00%, while 0 or an unparsable value
            // shows 0%.
            double tariffPercentDouble = 100 * Double.valueOf(currentGoods.getTariff_percent());
            if (tariffPercentDouble == 0) {
                ratePercent = "0%";
            } else {
                ratePercent = new DecimalFormat("0.00").format(tariffPercentDouble)
                        + "%";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tariffInfo.setText("本商品试用税率为" + ratePercent
                + "，若订单总税额≤50元则免征。");


        String buy_tips = currentGoods.getBuy_tips();
        buyTips.setText(TextUtils.isEmpty(buy_tips) ? "" : buy_tips);
    }

    /**
     * Wires the buy popup once per detail load: unit price, tariff and rate lines, shipping fee
     * and the quantity controls. The bottom buy-now button later only resets quantity and reveals
     * it, relying on the quantityEdit created here.
     */
    private void showBuyPopup() {
        View popupView = buyPopup;

        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_ins);
        popupView.startAnimation(fadeIn);

        LinearLayout popup = (LinearLayout) popupView.findViewById(R.id.ll_popup);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
        popup.startAnimation(anim);

        TextView priceText = (TextView) popupView.findViewById(R.id.tv_goods_price);

        TextView cutButton = (TextView) popupView.findViewById(R.id.cutbutton);
        TextView plusButton = (TextView) popupView.findViewById(R.id.plusbutton);
        quantityEdit = (EditText) popupView.findViewById(R.id.edt);
        quantityEdit.setText(String.valueOf(quantity));

        RelativeLayout countInfoLayout = (RelativeLayout) popupView.findViewById(R.id.layout_countlimit_info);
        TextView yunFei = (TextView) popupView.findViewById(R.id.yunfei_fangshi);
        TextView countInfoText = (TextView) popupView.findViewById(R.id.tv_countlimit_info);
        TextView taxText = (TextView) popupView.findViewById(R.id.guanshui);
        TextView rateText = (TextView) popupView.findViewById(R.id.tv_shuilv_info);
        Button buyNowBtn = (Button) popupView.findViewById(R.id.buynow);

        // Reads back the field just set from quantity; a non-number leaves 1.
        int typedQuantity = 1;
        try {
            typedQuantity = Integer.valueOf(quantityEdit.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        taxText.setText(computeTariffPrice(taxText, typedQuantity));// 关税
        priceText.setText(getString(R.string.rmb) + currentGoods.getGoods_price());// 单价

        try {
            // This check uses the per-unit tariff, not the total.
            double unitTariff = Double.valueOf(currentGoods.getTariff());
            if (unitTariff <= 50) {
                taxText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String ratePercent = "0%";
        try {
            double tariffPercentDouble = 100 * Double.valueOf(currentGoods.getTariff_percent());
            if (tariffPercentDouble == 0) {
                ratePercent = "0%";
            } else {
                ratePercent = new DecimalFormat("0.00").format(tariffPercentDouble) + "%";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        rateText.setText("本商品试用税率为" + ratePercent + "，若订单总税额≤50元则免征。");

        // A fee of zero or less and a missing or empty fee are both shown as 0.00; a positive fee
        // is shown as its raw string.
        if (currentGoods.getShipping_fee() != null
                && !currentGoods.getShipping_fee().equals("")) {
            String calculatedFee = null;

            double shippingFee = Double.parseDouble(currentGoods
                    .getShipping_fee());
            if (shippingFee <= 0) {
                calculatedFee = "0.00";
            } else {
                calculatedFee = currentGoods.getShipping_fee();
            }

            yunFei.setText(getString(R.string.rmb) + calculatedFee);
        } else {
            yunFei.setText(getString(R.string.rmb) + "0.00");
        }

        // The watcher and both buttons share the quantity field; the watcher gates the popup's buy
        // button, and the buttons also rewrite the tariff line.
        quantityEdit.addTextChangedListener(new QuantityWatcher(countInfoText,
                quantityEdit, countInfoLayout, buyNowBtn));
        cutButton.setOnClickListener(new QuantityClickListener(taxText, quantityEdit));
        plusButton.setOnClickListener(new QuantityClickListener(taxText, quantityEdit));
        // Buying starts the cart chain at cart.edit (request 6) and closes the popup at once; the
        // chain continues in onDataLoaded.
        buyNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCartEdit();

                dismissBuyPopup();
            }
        });

        // Promotion and free-tax goods get a read-only field, matching the plus button's limit of
        // one.
        if (inPromotion || currentGoods.isHasFreeTax()) {
            quantityEdit.setBackgroundColor(Color.TRANSPARENT);
            quantityEdit.setEnabled(false);
        } else {
            quantityEdit.setEnabled(true);
        }

        popupView.findViewById(R.id.layout_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissBuyPopup();
                    }
                });
    }

    /**
     * Called for guests right after the local cart changes and for logged-in users on cart.add
     * success (request 2). The badge grows by quantity even when an animation is already running.
     */
    private void playCartAnimation() {
        if (!cartAnimating) {
            flyAnimImage.setVisibility(View.VISIBLE);
            flyAnimImage.startAnimation(cartAnimation);
        }

        adjustCartCount(true, quantity);
    }

    /**
     * Bottom cart button. The downline source is recorded first on both paths. Guests update
     * CartCache.localCart in memory and see the animation at once; logged-in users send cart.add
     * with buyNow "0" as request 2, and onDataLoaded plays the animation on success.
     */
    private void addToCart() {
        CartManager.getInstance(context)
                .recordDownline(userId,currentGoods.getGoodsId(), fromDownline);
        if (!loggedIn) {
            boolean isFind = true;

            CartProduct cartProduct = new CartProduct();
            cartProduct.setGoods_number(quantity);
            cartProduct.setThumbImg(currentGoods.getGoods_img());
            cartProduct.setGoods_price(Double.valueOf(currentGoods
                    .getGoods_price()));
            cartProduct.setGoods_id(currentGoods.getGoodsId());
            cartProduct.setGoods_title(currentGoods.getGoods_title());
            cartProduct.setSubtotal(Double.valueOf(currentGoods.getGoods_price()));
            // Merges by goods id: if goods A already has 2 units and quantity is 1, that entry
            // becomes 3 and nothing is appended; the first match ends the search.
            for (int i = 0; i < CartCache.localCart.size(); i++) {
                if (CartCache.localCart.get(i).getGoods_id().equals(cartProduct.getGoods_id())) {
                    int preQuantity = CartCache.localCart.get(i).getGoods_number();
                    CartCache.localCart.get(i).setGoods_number(
                            cartProduct.getGoods_number() + preQuantity);
                    isFind = false;
                    break;
                }
            }
            if (isFind) {
                CartCache.localCart.add(cartProduct);
            }
            if (CartCache.localCart.size() == 0) {
                CartCache.localCart.add(cartProduct);
            }
            playCartAnimation();
            return;
        } else {
            loadingView.setVisibility(View.VISIBLE);

            HashMap<String, String> params = new HashMap();
            params.put("cmd", "cart.add");
            HashMap<String, Object> paramsData = new HashMap();
            paramsData.put("uid", userId);
            paramsData.put("goodsId", currentGoods.getGoodsId());
            paramsData.put("goodsNums", quantity);
            paramsData.put("buyNow", "0");

            String jsonString = JsonUtils.toJson(paramsData);
            params.put("data", jsonString);
            requestData(2, ApiUrls.MAIN_URL, params);
        }

        // The price is reported in cents: "19.90" times 100 gives 1990. Guests return before this
        // line, so only logged-in adds are reported here.
        TalkingDataAppCpa.onAddItemToShoppingCart(currentGoods.getGoodsId(), "", currentGoods.getGoods_title(), new BigDecimal(currentGoods.getGoods_price()).multiply(new BigDecimal("100")).intValue(), quantity);
    }

    public long elapsedSinceStart() {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * sy_end_time is read as seconds left when the countdown started: "3600" gives 3,600,000 ms,
     * and after 1,000 ms elapsed 3,599,000 ms remain. Negative values clamp to 0. The formatted
     * text is split at colons; anything other than three parts becomes 00, 00, 00.
     */
    private String[] remainingCountdownParts() {
        long totalTime = Long.valueOf(currentGoods.getSy_end_time()) * 1000;
        long remainingTime = totalTime - elapsedSinceStart();
        String timeString = AppUtils.formatDuration(remainingTime >= 0 ? remainingTime : 0);
        String[] timeCodeArray = timeString.split(":");
        if (timeCodeArray.length != 3) {
            timeCodeArray = new String[]{"00", "00", "00"};
        }

        return timeCodeArray;
    }

    /**
     * Target of handler message -1, run on the main thread about once a second by CountdownTicker;
     * rejoins the three parts into the promotion time label.
     */
    private void updateCountdownText() {
        String[] timecodeArray = remainingCountdownParts();
        promptTimeText.setText(timecodeArray[0] + ":" + timecodeArray[1] + ":"
                + timecodeArray[2]);
    }

    /**
     * The tab pair exists twice, inside the scrolling content and as a sticky header; both pairs
     * get this activity as click listener and their labels and underlines are cached for
     * switchTab, which reads them.
     */
    private void bindTabViews() {
        findViewById(R.id.channel1).setOnClickListener(this);
        findViewById(R.id.channel2).setOnClickListener(this);
        findViewById(R.id.channel1_head).setOnClickListener(this);
        findViewById(R.id.channel2_head).setOnClickListener(this);

        tab1Text = (TextView) findViewById(R.id.textView1);
        tab2Text = (TextView) findViewById(R.id.textView2);
        tab1HeadText = (TextView) findViewById(R.id.textView1_head);
        tab2HeadText = (TextView) findViewById(R.id.textView2_head);

        tab1Line = findViewById(R.id.lineView1);
        tab2Line = findViewById(R.id.lineView2);
        tab1HeadLine = findViewById(R.id.lineView1_head);
        lineView2Head = findViewById(R.id.lineView2_head);
    }

    /**
     * Returns both copies of both tabs to the normal colour and hides every underline, so
     * switchTab only has to highlight the chosen pair.
     */
    public void resetTabColors() {
        tab1Text.setTextColor(textColorNormal);
        tab2Text.setTextColor(textColorNormal);
        tab1Line.setVisibility(View.INVISIBLE);
        tab2Line.setVisibility(View.INVISIBLE);
        tab1HeadText.setTextColor(textColorNormal);
        tab2HeadText.setTextColor(textColorNormal);
        tab1HeadLine.setVisibility(View.INVISIBLE);
        lineView2Head.setVisibility(View.INVISIBLE);
    }

    int tabState = -1;//1切换到描述tab,2切换到参数tab
    /**
     * Does nothing until populateViews has set fragmentManager. Content is switched by showing one
     * fragment and hiding the other inside one transaction, and both copies of the tab bar are
     * highlighted together.
     */
    public void switchTab(int index, boolean jump2Top) {
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The first call creates both fragments from currentGoods and adds them to the same
            // container; later calls reuse them, so neither fragment is rebuilt on a switch.
            if (paramsFragment == null) {
                descriptionFragment = new DescriptionFragment(this, currentGoods.getDescription());
                paramsFragment = new ProductParamsFragment(this, currentGoods.getProductParams(), currentGoods);

                fragmentTransaction.add(R.id.main_content, descriptionFragment);
                fragmentTransaction.add(R.id.main_content, paramsFragment);
            }
            // Captured before the transaction so the scroll hold can restore this offset
            // afterwards.
            savedScrollY = scrollView.getScrollY();

            resetTabColors();
            switch (index) {
                case 0:
                    tabState = 1;
                    tab1Text.setTextColor(textColorSelected);
                    tab1Line.setVisibility(View.VISIBLE);
                    tab1HeadText.setTextColor(textColorSelected);
                    tab1HeadLine.setVisibility(View.VISIBLE);
                    fragmentTransaction.show(descriptionFragment);
                    fragmentTransaction.hide(paramsFragment);
                    break;
                case 1:
                    tabState = 2;
                    tab2Text.setTextColor(textColorSelected);
                    tab2Line.setVisibility(View.VISIBLE);
                    tab2HeadText.setTextColor(textColorSelected);
                    lineView2Head.setVisibility(View.VISIBLE);
                    fragmentTransaction.hide(descriptionFragment);
                    fragmentTransaction.show(paramsFragment);

                    break;
            }
            // An index other than 0 or 1 still clears all highlights and is stored, but shows and
            // hides nothing.
            currentTab = index;

            // Skipped while finishing; commitAllowingStateLoss also accepts a commit after state
            // was saved, and any other throw is only logged.
            try {
                if (!isFinishing()) {
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // Starts the scroll hold at the offset captured above. It does not reset
            // scrollElapsed, so after a touch has set it to 3000 the first tick ends the loop at
            // once.
            if (jump2Top) {
                handler.sendEmptyMessage(5);
            }
        }
    }

    /**
     * Handles every requestData success by request number: 1 goods detail, 2 cart.add from the
     * cart button, 3 cart contents for the badge, 6 cart.edit, 4 cart.add for buy now, 5
     * cart.update, 7 cart.delete. Only a root code of "0" counts as success; nothing runs once the
     * activity is finishing.
     */
    @Override
    protected void onDataLoaded(int requestCode, String jsonString) {
        if (isFinishing()) {
            return;
        }

        // An empty or null body counts as a failed load for every request number: the content is
        // swapped for the retry page even when the request was a cart call.
        if ((jsonString == null) || (jsonString.equals(""))) {
            scrollView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

            return;
        }

        // Any non-empty detail response reveals the page before its code is checked; a failing
        // code hides it again further down.
        if (requestCode == 1) {
            scrollView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        }
        // optString returns an empty string when code is missing, so codeString stays null only
        // when the body is not a JSON object; that null later selects the generic failure toast.
        String codeString = null;
        try {
            JSONObject rootObject = new JSONObject(jsonString);
            codeString = rootObject.optString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.log("gdts requestCode:" + requestCode);
        Logger.log("gdts codeString:" + codeString);
        if ("0".equals(codeString)) {
            Gson gson = new Gson();
            switch (requestCode) {
                // The bottom buttons are enabled here; populateViews may disable buy-now again for
                // sold-out goods.
                case 1:
                    cartButton.setEnabled(true);
                    cartButton.setClickable(true);
                    buyNowButton.setEnabled(true);
                    buyNowButton.setClickable(true);

                    try {
                        // A parse failure of the detail closes the screen with the no-data toast.
                        goodsDetailInfo = new GoodsDetailInfo().init(jsonString);
                        try {
                            // init already read goods.fullMinusSign into a GoodsDetailNyuanNjian.
                            // Only a promotion still held as a Map would be copied here by hand;
                            // if any key is missing, toString throws, the inner catch swallows it,
                            // and the page shows no such promotion.
                            Object nyuannjianTmp = goodsDetailInfo.getGoods()
                                    .getGoodsDetailNyuanNjian();
                            if (nyuannjianTmp instanceof Map) {
                                Map nyuannjianJsonObject = (Map) nyuannjianTmp;
                                Object idTmp = nyuannjianJsonObject.get("id");
                                Object high_code_descTmp = nyuannjianJsonObject
                                        .get("high_code_desc");
                                Object code_desc_arrTmp = nyuannjianJsonObject
                                        .get("code_desc_arr");
                                Object code_descTmp = nyuannjianJsonObject.get("code_desc");
                                Object special_linkTmp = nyuannjianJsonObject
                                        .get("special_link");
                                String id = idTmp.toString();
                                String high_code_desc = high_code_descTmp.toString();
                                String code_desc_arr = code_desc_arrTmp.toString();
                                String code_desc = code_descTmp.toString();
                                String special_link = special_linkTmp.toString();

                                GoodsDetailNyuanNjian njian = new GoodsDetailNyuanNjian();
                                njian.setId(id);
                                njian.setHigh_code_desc(high_code_desc);
                                njian.setCode_desc(code_desc);
                                njian.setSpecial_link(special_link);
                                goodsDetailInfo.getGoods().setGoodsDetailNyuanNjian(njian);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        Toast.makeText(context, R.string.nodatafound, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    // Publishes the goods in the shared static field that the quantity watcher and
                    // later handlers read; a response without goods closes the screen.
                    currentGoods = goodsDetailInfo.getGoods();
                    if (currentGoods == null) {
                        Toast.makeText(context, R.string.nodatafound, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    // Order matters: bindGoodsDetail sets priceText, which populateViews restyles
                    // for promotions, and populateViews creates the fragment manager and popups
                    // that switchTab and the buy-now button depend on.
                    bindGoodsDetail();
                    addAdvertBanner(advertiseBoard);
                    populateViews();
                    break;
                case 2:
                    playCartAnimation();
                    break;
                case 3:
                    // Recounts the badge from scratch by summing goods_number over the returned
                    // cart lines; e.g. lines of 2 and 3 units show 5. A null parse result leaves
                    // the badge as it was.
                    CartBean cartBean = CartParser.parseCart(jsonString);
                    if (cartBean != null) {
                        ArrayList<CartProduct> listGoods = cartBean.getData().getCartGoods();
                        cartCount = 0;
                        if (listGoods != null) {
                            for (int i = 0; i < listGoods.size(); i++) {
                                cartCount += listGoods.get(i).getGoods_number();
                            }
                        }
                        cartBadge.setBadgeCount(cartCount, 99);
                    }
                    break;
                // Buy-now cart.add succeeded. The returned cart is searched for this goods with a
                // unit count different from quantity; e.g. a line of 5 while quantity is 2 gets a
                // cart.update to 2 (request 5) before the order screen. Without such a line the
                // order confirmation opens directly.
                case 4:
                    String goodsId = currentGoods.getGoodsId();
                    CartBean cartAfterAdd = CartParser.parseCart(jsonString);
                    ArrayList<CartProduct> soldList = null;
                    if (cartAfterAdd != null && cartAfterAdd.getData() != null) {
                        soldList = cartAfterAdd.getData().getCartGoods();
                    }

                    String recId = null;
                    if (soldList != null) {
                        for (CartProduct product : soldList) {
                            if (product.getGoods_id().equals(goodsId)
                                    && product.getGoods_number() != quantity) {
                                recId = product.getRec_id();

                                break;
                            }
                        }
                    }

                    if (TextUtils.isEmpty(recId)) {
                        Intent orderIntent = new Intent();
                        orderIntent.setClass(this, ConfirmOrderActivity.class);
                        startActivity(orderIntent);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("cmd", "cart.update");
                        HashMap<String, Object> paramsData = new HashMap<String, Object>();
                        paramsData.put("uid", userId);
                        paramsData.put("recId", recId);
                        paramsData.put("goodsNums", String.valueOf(quantity));

                        String dataJson = JsonUtils.toJson(paramsData);
                        params.put("data", dataJson);
                        requestData(5, ApiUrls.MAIN_URL, params);
                    }

                    break;
                case 5:
                    // cart.update is done and the line holds quantity, so the order confirmation
                    // opens.
                    Intent orderIntent = new Intent();
                    orderIntent.setClass(this, ConfirmOrderActivity.class);
                    startActivity(orderIntent);

                    break;
                // The cart.edit result is kept for the failure path of the following cart.add,
                // then the add is sent as request 4.
                case 6:
                    this.cartBean = CartParser.parseCart(jsonString);
                    requestAddToCart();
                    break;
                // A successful cart.delete restarts the buy chain from cart.edit, so the add is
                // attempted again on a cart without this goods' line.
                case 7:
                    requestCartEdit();
                    break;
            }
        } else {
            // Failure path. Only a buy-now cart.add answered with code "1" leads to a retry: this
            // goods' rec_id is looked up in the cart.edit snapshot and that line is deleted
            // (request 7). When no line is found, the normal error handling below runs.
            String recId = null;

            if (requestCode == 4 && "1".equals(codeString)) {
                String goodsId = currentGoods.getGoodsId();
                ArrayList<CartProduct> soldList = null;
                if (cartBean != null && cartBean.getData() != null) {
                    soldList = cartBean.getData().getCartGoods();
                }

                if (soldList != null) {
                    for (CartProduct product : soldList) {
                        if (product.getGoods_id().equals(goodsId)) {
                            recId = product.getRec_id();
                            break;
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(recId)) {
                loadingView.setVisibility(View.VISIBLE);

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("cmd", "cart.delete");
                HashMap<String, Object> paramsData = new HashMap<String, Object>();
                paramsData.put("uid", userId);
                paramsData.put("recId", recId);

                String dataJson = JsonUtils.toJson(paramsData);
                params.put("data", dataJson);
                requestData(7, ApiUrls.MAIN_URL, params);
            } else {
                // A failed detail load shows the retry page; other failures toast the server msg
                // when present, else the returned code, else the generic failure text when the
                // body was not JSON.
                if (requestCode == 1) {
                    scrollView.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                } else {
                    String errMsg = null;
                    try {
                        JSONObject rootObject = new JSONObject(jsonString);
                        errMsg = rootObject.optString("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (TextUtils.isEmpty(errMsg)) {
                        if (codeString == null) {
                            Toast.makeText(this, R.string.requestfailed, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(this, "返回失败 code=" + codeString, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }

    /**
     * Re-attaches the badge to the cart icon's top right on every resume. Logged-in users get the
     * count from the server (request 3); guests get the sum of goods_number over the in-memory
     * local cart, e.g. entries of 1 and 4 units give 5.
     */
    private void refreshCartBadge() {
        cartBadge.setTargetView(cartIcon);
        cartBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        if (loggedIn) {
            requestCartCount();
        } else {
            cartCount = 0;

            ArrayList<CartProduct> goodsBeans = CartCache.localCart;
            if (goodsBeans != null) {
                for (int i = 0; i < goodsBeans.size(); i++) {
                    cartCount += goodsBeans.get(i).getGoods_number();
                }
            }

            cartBadge.setBadgeCount(cartCount, 99);
        }
    }

    /**
     * Asks cart.cart for page 1 with page_size 5; the request-3 handler sums only the lines that
     * come back in that response.
     */
    private void requestCartCount() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", "cart.cart");
        HashMap<String, Object> paramsData = new HashMap<String, Object>();
        paramsData.put("uid", userId);
        paramsData.put("page", "1");
        paramsData.put("page_size", "5");

        String jsonString = JsonUtils.toJson(paramsData);
        params.put("data", jsonString);
        requestData(3, ApiUrls.MAIN_URL, params);
    }

    /**
     * First step of the buy chain. Guests are sent to login instead and nothing is requested;
     * otherwise cart.edit is sent with checkAll "0" as request 6, whose result feeds
     * requestAddToCart.
     */
    private void requestCartEdit() {
        if (!loggedIn) {
            Intent loginIntent = new Intent();
            loginIntent.setClass(this, LoginActivity.class);
            startActivity(loginIntent);
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", "cart.edit");
        HashMap<String, Object> paramsData = new HashMap<String, Object>();
        paramsData.put("uid", userId);
        paramsData.put("checkAll", "0");

        String jsonString = JsonUtils.toJson(paramsData);
        params.put("data", jsonString);
        requestData(6, ApiUrls.MAIN_URL, params);
    }

    /**
     * Second step of the buy chain: records the downline source and sends cart.add with buyNow "0"
     * and express "1" as request 4, then reports the add to analytics with the price in cents.
     * quantity goes out as a string here, unlike the cart-button add.
     */
    private void requestAddToCart() {
        CartManager.getInstance(context)
                .recordDownline(userId, currentGoods.getGoodsId(), fromDownline);

        loadingView.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", "cart.add");
        HashMap<String, Object> paramsData = new HashMap<String, Object>();
        paramsData.put("uid", userId);
        paramsData.put("goodsId", currentGoods.getGoodsId());
        paramsData.put("goodsNums", String.valueOf(quantity));
        paramsData.put("buyNow", "0");
        paramsData.put("express", "1");
        String jsonString = JsonUtils.toJson(paramsData);
        params.put("data", jsonString);
        requestData(4, ApiUrls.MAIN_URL, params);
        TalkingDataAppCpa.onAddItemToShoppingCart(currentGoods.getGoodsId(), "", currentGoods.getGoods_title(),
                new BigDecimal(currentGoods.getGoods_price()).multiply(new BigDecimal("100")).intValue(), quantity);
    }

    /**
     * Transport failure of a requestData call: the inline loader is hidden, the detail request
     * shows the retry page, and buy-chain steps 4 to 7 toast the generic failure; failures of
     * requests 2 and 3 stay silent.
     */
    @Override
    protected void onDataError(int requestCode, String jsonString) {
        if (isFinishing()) {
            return;
        }

        loadingView.setVisibility(View.GONE);
        switch (requestCode) {
            case 1:
                scrollView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);

                break;
            case 4:
            case 5:
            case 6:
            case 7:
                Toast.makeText(this, R.string.requestfailed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Reached through GoodsRequestCallback.onFinish for each requestData call; it closes the
     * loading dialog and hides the inline loader whichever request ended.
     */
    @Override
    public void onRequestFinished(int requestCode) {
        if (isFinishing()) {
            return;
        }

        LoadingDialog.dismiss();

        loadingView.setVisibility(View.GONE);
    }

    /**
     * Common sender for the cmd/data envelope; the request number travels in GoodsRequestCallback
     * and comes back to onDataLoaded, onDataError and onRequestFinished.
     */
    @Override
    public void requestData(int requestCode, String url, HashMap<String, String> params) {
        MyTextRequestParams requestParams = new MyTextRequestParams(params);
        HttpClient.send(url, requestParams, new GoodsRequestCallback(requestCode));
    }

    /**
     * Wraps each picture URL as a head_img object and builds the image banner into the given board
     * after clearing it, so a reload does not stack banners. A null picture array throws inside
     * the try and is logged; with no pictures the board is left empty.
     */
    public void addAdvertBanner(LinearLayout advertiseBoard) {
        String[] arrPicture = currentGoods.getPic();
        // 商品图片
        JSONObject imageJsonObject;
        JSONArray arrAllShowImage = new JSONArray();
        try {
            for (int i = 0; i < arrPicture.length; i++) {
                String pictureUrl = arrPicture[i];
                imageJsonObject = new JSONObject();

                imageJsonObject.put("head_img", pictureUrl);

                arrAllShowImage.put(imageJsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        advertiseBoard.removeAllViews();
        if (arrAllShowImage.length() > 0) {
            AdvertiseBanner imagePagerView =
                    new AdvertiseBanner(GoodsDetailsActivity.this, advertiseBoard, true, 3000, arrPicture);

            advertiseBoard.addView(imagePagerView.createView(arrAllShowImage));// 将生成的轮播视图添加
        }
    }

    /**
     * 给视图填充数据
     */
    private void populateViews() {
        // Analytics view event with the price in cents, e.g. "59.00" reports 5900.
        if (currentGoods != null) {
            TalkingDataAppCpa.onViewItem(goodsId, "", currentGoods.getGoods_title(), new BigDecimal(currentGoods.getGoods_price()).multiply(new BigDecimal("100")).intValue());
        }
        // Reset before re-evaluating, so a reload without an active promotion lifts the one-unit
        // lock.
        inPromotion = false;

        // Setting the fragment manager here is what enables switchTab, which returns early while
        // it is null.
        this.fragmentManager = GoodsDetailsActivity.this.getSupportFragmentManager();

        // fromType 1 takes the promotion price from the prompPrice extra and hands the time label
        // to CountdownUtils instead of starting this screen's own ticker.
        if (fromType == 1) {
            promptLayout.setVisibility(View.VISIBLE);
            promptPriceText.setText(getString(R.string.rmb)
                    + getIntent().getStringExtra("prompPrice"));
            promptTimeText.setText(CountdownUtils.getTimeParts()[0] + ":"
                    + CountdownUtils.getTimeParts()[1] + ":" + CountdownUtils.getTimeParts()[2]);
            CountdownUtils.timeView = promptTimeText;
            if (priceText != null) {
                priceText.setTextColor(Color.parseColor("#a0a0a0"));
                priceText.getPaint()
                        .setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                                | Paint.ANTI_ALIAS_FLAG);
            }
            inPromotion = true;
        } else if (currentGoods != null) {
            String startTime = currentGoods.getPromote_start_date();
            String endTime = currentGoods.getPromote_end_date();
            String promotePrice = currentGoods.getPromote_price();

            // The response's server time, in seconds, is turned into millis for the promotion
            // window check against the start and end dates.
            boolean isActive = AppUtils.isPromotionActive(startTime,endTime, promotePrice, Long.valueOf(goodsDetailInfo.getTime()) * 1000);

            if (isActive) {
                if (!isFinishing()) {
                    if (priceText != null) {
                        priceText.setTextColor(Color.parseColor("#a0a0a0"));
                        priceText.getPaint()
                                .setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                                        | Paint.ANTI_ALIAS_FLAG);
                    }

                    // Starts the local countdown: startTime anchors remainingCountdownParts, and a
                    // CountdownTicker thread posts a redraw every second while countingDown stays
                    // true.
                    countingDown = true;
                    this.startTime = System.currentTimeMillis();
                    promptLayout.setVisibility(View.VISIBLE);// 限时商品，有倒计时
                    promptPriceText.setText(getString(R.string.rmb)
                            + promotePrice);// 商品限时价格
                    // 启动倒计时线程
                    new Thread(new CountdownTicker()).start();
                    inPromotion = true;
                }
            }
        }
        // reviewCount is parsed as an int; an unparsable value counts as 0 and hides the comment
        // block. Counts above 99 show as 99+, e.g. 150.
        int commentCount = 0;
        try {
            commentCount = Integer.valueOf(currentGoods.getReviewCount());// 评价数量int类型
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (commentCount > 0) {

            String comments_countStr = "";
            if (commentCount > 99) {
                comments_countStr = "99+";
            } else {
                comments_countStr = String.valueOf(commentCount);
            }

            commentTitleText.setText("买家点评（" + comments_countStr + "）");
            commentMoreText.setText("查看更多评论（" + comments_countStr + "）");
            commentsLayout.setVisibility(View.VISIBLE);
        } else {
            // 没有数据时隐藏掉所有评论有关的元素
            commentsLayout.setVisibility(View.GONE);
        }

        // Comments are bound only when the count is positive, so the review list is not read for
        // goods without reviews.
        if (currentGoods != null) {
            if (commentCount > 0) {
                ArrayList<CommentBean> list = currentGoods.getReviews()
                        .getList();
                CommentAdapter adapter = new CommentAdapter(this, 1);
                adapter.setComments(list);
                commentList.setAdapter(adapter);
            }
        }

        // Selects the description tab without holding the scroll position, creating both fragments
        // on the first load.
        switchTab(0, false);

        // Both popups are filled now while hidden; the tariff row and buy-now button later only
        // reveal them.
        if (currentGoods != null) {
            showTariffPopup();
            showBuyPopup();

            // A logo shows the brand row; without one the brand and care rows are hidden and the
            // header shrinks to 280 dp.
            String brand_logo = currentGoods.getBrand_logo();
            if (!TextUtils.isEmpty(brand_logo)) {
                Picasso.with(this).load(brand_logo).config(CartCache.bitmapConfig)
                        .placeholder(R.drawable.empty_photo).into(brandIcon);

                brandTitleText.setText(currentGoods.getBrand_name());
            } else {
                brandLayout.setVisibility(View.GONE);

                showBrandCareState(false);

                ViewGroup.LayoutParams layoutParams = goodsHeadLayout.getLayoutParams();
                layoutParams.height = AppUtils.dp2px(GoodsDetailsActivity.this, 280.0F);
                goodsHeadLayout.setLayoutParams(layoutParams);
            }

            // A brand already cared for hides the care row immediately.
            if ("1".equals(currentGoods.getIs_care())) {
                careBrandText.setText(R.string.caredthisbrand);
                showBrandCareState(false);
            } else {
                careBrandText.setText(R.string.carethisbrand);
            }

            if ("1".equals(currentGoods.getCollect_type())) {
                favoriteView.setBackgroundResource(R.drawable.favorited_icon);
                favoriteText.setText(R.string.favorited);
            } else {
                favoriteView.setBackgroundResource(R.drawable.favorite_icon);
                favoriteText.setText(R.string.favorite);
            }

            // The promotion row needs both a description and a link, since its click opens that
            // link in WebViewActivity.
            GoodsDetailNyuanNjian goodsDetailNyuanNjian = currentGoods.getGoodsDetailNyuanNjian();

            String code_desc = null;
            String special_link = null;
            if (goodsDetailNyuanNjian != null) {
                code_desc = goodsDetailNyuanNjian.getCode_desc();
                special_link = goodsDetailNyuanNjian.getSpecial_link();
            }

            if (!TextUtils.isEmpty(code_desc) && !TextUtils.isEmpty(special_link)) {
                nyuanNjianLayout.setVisibility(View.VISIBLE);
                nynjText.setText("促销：" + code_desc);
            } else {
                nyuanNjianLayout.setVisibility(View.GONE);
            }

            // The post row is shown only with post data, which its click handler reads for the
            // poster's uid and nickname.
            GoodsDetailBBS bbs = currentGoods.getBbs();
            if (bbs != null) {
                tieziLayout.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(bbs.getHead_img())) {
                    Picasso.with(this).load(bbs.getHead_img()).config(CartCache.bitmapConfig).placeholder(R.drawable.empty_photo).into(tieziIcon);
                }
                tieziNickText.setText(bbs.getNickname());
                tieziContentText.setText(TextUtils.isEmpty(bbs.getMessage()) ? "" : Html.fromHtml(bbs.getMessage()));
            } else {
                tieziLayout.setVisibility(View.GONE);
            }

            // The cart button is hidden for free-tax goods, when addToCart is "0", or when
            // goods_num is "0".
            if (currentGoods.isHasFreeTax() || "0".equalsIgnoreCase(currentGoods.getAddToCart()) || "0".equals(currentGoods.getGoods_num())) {
                cartButton.setVisibility(View.GONE);
            } else {
                cartButton.setVisibility(View.VISIBLE);
            }

            // goods_num "0" turns buy-now into a grey disabled sold-out button and shows the sold
            // overlay; otherwise the normal button is restored.
            if ("0".equals(currentGoods.getGoods_num())) {
                buyNowButton.setEnabled(false);
                buyNowButton.setBackgroundColor(Color.parseColor("#b3b3b3"));
                buyNowButton.setText(R.string.soldout);
                soldOutView.setVisibility(View.VISIBLE);
            } else {
                buyNowButton.setEnabled(true);
                buyNowButton.setBackgroundResource(R.drawable.button_selector_shopcar_rect_two);
                soldOutView.setVisibility(View.GONE);
                buyNowButton.setText(R.string.buyrightnow);
            }

            // Related goods may have arrived before the detail; this call binds them now that
            // currentGoods is set.
            bindRecommendList();
        } else {
            nyuanNjianLayout.setVisibility(View.GONE);
            tieziLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With withAnim, the label changes at once, after 1 s the hold stops and the page scrolls to
     * the goods header, and 300 ms later the care row hides and the title divider shows. Without
     * it the last step happens immediately.
     */
    private void showBrandCareState(boolean withAnim) {
        if (withAnim) {
            careBrandText.setText(R.string.caredthisbrand);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GoodsDetailsActivity.this.scrollElapsed = 3000L;

                    GoodsDetailsActivity.this.scrollView.smoothScrollTo(0, GoodsDetailsActivity.this.goodsHeadLayout.getTop());

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            GoodsDetailsActivity.this.careLayout.setVisibility(View.GONE);
                            GoodsDetailsActivity.this.titleLine.setVisibility(View.VISIBLE);
                        }
                    }, 300L);
                }
            }, 1000L);
        } else {
            careLayout.setVisibility(View.GONE);
            titleLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the care and favorite flags of currentGoods into the labels and icon on resume;
     * before the detail loads there is nothing to copy.
     */
    private void refreshCareAndFavorite() {
        if (currentGoods != null) {
            if ("1".equals(currentGoods.getIs_care())) {
                careBrandText.setText(R.string.caredthisbrand);
            } else {
                careBrandText.setText(R.string.carethisbrand);
            }

            if ("1".equals(currentGoods.getCollect_type())) {
                favoriteText.setText(R.string.favorited);
                favoriteView.setBackgroundResource(R.drawable.favorited_icon);
            } else {
                favoriteText.setText(R.string.favorite);
                favoriteView.setBackgroundResource(R.drawable.favorite_icon);
            }
        }
    }

    /**
     * Runs on its own thread and posts message -1 about once a second while countingDown holds;
     * the handler redraws the label on the main thread. Exceptions during the sleep are ignored,
     * so only countingDown stops the loop.
     */
    public class CountdownTicker implements Runnable {
        public void run() {
            while (GoodsDetailsActivity.this.countingDown) {
                handler.sendEmptyMessage(-1);
                try {
                    Thread.sleep(1000L);
                } catch (Exception ignored) {
                }
            }
        }

    }

    /**
     * Click handler shared by the buy popup's plus and minus buttons; it changes quantity
     * directly, then writes it into the field and recomputes the tariff text shown in priceView.
     */
    class QuantityClickListener implements View.OnClickListener {
        private TextView priceView;
        private EditText quantityEdit;

        QuantityClickListener(TextView priceView, EditText quantityEdit) {
            this.priceView = priceView;
            this.quantityEdit = quantityEdit;
        }

        public void onClick(View v) {
            String strGoodsNumber = quantityEdit.getText().toString();
            // An empty field resets quantity to 1 whichever button was pressed.
            if ((strGoodsNumber == null) || (strGoodsNumber.equals(""))) {
                quantity = 1;
            } else {
                if (v.getId() == R.id.plusbutton) {
                    // Plus is refused with a toast in a promotion or for free-tax goods, keeping
                    // those purchases to one unit.
                    if (inPromotion) {
                        Toast.makeText(GoodsDetailsActivity.this, R.string.prompgoodstip, Toast.LENGTH_SHORT).show();
                        quantity = 1;
                    } else if (currentGoods.isHasFreeTax()) {
                        quantity = 1;
                        Toast.makeText(GoodsDetailsActivity.this, R.string.justcanbuyone, Toast.LENGTH_SHORT).show();
                    } else {
                        quantity += 1;
                    }
                } else if (v.getId() == R.id.cutbutton) {
                    // Minus floors at 1: quantity 1 stays 1.
                    quantity -= 1;
                    if (quantity < 1) {
                        quantity = 1;
                    }
                    quantityEdit.setText(String.valueOf(quantity));
                }
            }

            Logger.log("goodsNumber2:" + quantity);
            // Setting the text fires QuantityWatcher on the same field, which clamps the value and
            // updates the tips and buy button; the tariff line is then recomputed for the final
            // quantity.
            quantityEdit.setText(String.valueOf(quantity));
            String tariffTotalString = computeTariffPrice(priceView, quantity);
            priceView.setText(tariffTotalString);
        }
    }

    /**
     * Watches the buy popup's quantity field, clamps it, and gates the popup's buy button by order
     * total while toggling the over-1000 and tariff tips in tipLayout.
     */
    class QuantityWatcher implements TextWatcher {
        private TextView tipText;
        private EditText quantityEdit;
        private View tipLayout;
        private Button buyButton;

        QuantityWatcher(TextView tipText, EditText quantityEdit, View tipLayout,
                        Button buyButton) {
            this.tipText = tipText;
            this.quantityEdit = quantityEdit;
            this.tipLayout = tipLayout;
            this.buyButton = buyButton;
        }

        /**
         * onTextChanged runs before afterTextChanged stores the new value, so afterTextChanged
         * runs this check again once quantity holds the new count.
         */
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Reads the shared static goods; before any detail load it does nothing.
            if (GoodsDetailsActivity.currentGoods != null) {
                Double goodsPrice = Double.parseDouble(GoodsDetailsActivity.currentGoods.getGoods_price());

                // Total tariff for the current quantity; an unparsable tariff leaves 0, so no
                // tariff tip appears.
                double tariffValue = 0;
                try {
                    tariffValue = Double.valueOf(GoodsDetailsActivity.currentGoods.getTariff());
                    tariffValue = tariffValue * quantity;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // At or below 1000 per unit the order total decides: price 300 with quantity 4
                // gives 1200 and disables the buy button with the over-1000 tip, quantity 3 gives
                // 900 and enables it; with a tariff of 20 per unit, 3 units make 60, above 50, so
                // the tariff tip shows.
                if (goodsPrice <= 1000) {
                    if (quantity * goodsPrice > 1000) {
                        tipText.setText(R.string.morethan1000);
                        tipLayout.setVisibility(View.VISIBLE);
                        buyButton.setEnabled(false);
                        buyButton.setClickable(false);
                        buyButton.setTextColor(
                                GoodsDetailsActivity.this.getResources().getColor(R.color.text_pressed));
                    } else if (quantity * goodsPrice <= 1000 && quantity
                            * goodsPrice >= 0) {
                        buyButton.setEnabled(true);
                        buyButton.setClickable(true);
                        buyButton.setTextColor(Color.WHITE);
                        if (tariffValue > 50) {
                            tipText.setText(R.string.traiffmorethan50);
                            tipLayout.setVisibility(View.VISIBLE);
                        } else {
                            tipLayout.setVisibility(View.GONE);
                        }
                    }
                } else if (quantity <= 1) {
                    buyButton.setEnabled(true);
                    buyButton.setClickable(true);
                    buyButton.setTextColor(Color.WHITE);
                    if (tariffValue > 50) {
                        tipText.setText(R.string.traiffmorethan50);
                        tipLayout.setVisibility(View.VISIBLE);
                    } else {
                        tipLayout.setVisibility(View.GONE);
                    }

                } else if (quantity > 1) {
                    tipText.setText(R.string.morethan1000);
                    tipLayout.setVisibility(View.VISIBLE);
                    buyButton.setEnabled(false);
                    buyButton.setClickable(false);
                    buyButton.setTextColor(
                            GoodsDetailsActivity.this.getResources().getColor(R.color.text_pressed));
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        /**
         * Stores the typed count in quantity, clamped to 1..10000: "0" and an empty field become
         * "1", "25000" becomes "10000". Rewriting the text re-enters this watcher with a valid
         * value, which is stored without another rewrite, so the nesting ends after one level.
         */
        public void afterTextChanged(Editable s) {
            String strQuantity = s.toString();
            if ((strQuantity == null) || (strQuantity.equals(""))) {
                quantity = 1;
                quantityEdit.setText(String.valueOf(quantity));
            } else {
                int newQuantity = 1;
                try {
                    newQuantity = Integer.parseInt(strQuantity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (newQuantity < 1) {
                    quantity = 1;
                    quantityEdit.setText(String.valueOf(quantity));
                } else if (newQuantity > 10000) {
                    quantity = 10000;
                    quantityEdit.setText(String.valueOf(quantity));
                } else {
                    quantity = newQuantity;
                }
            }
            // Keeps the cursor after the last digit after any rewrite.
            quantityEdit.setSelection(quantityEdit.getText().toString().length());
            // onTextChanged ignores its arguments and reads only quantity and the shared goods, so
            // zeros are passed.
            onTextChanged(s, 0, 0, 0);
            Logger.log("goodsnumber1:" + quantity);
        }
    }

    /**
     * Binds one requestData number to one HTTP call and forwards the library callbacks to the
     * activity with it, so each response lands in the matching case of onDataLoaded or
     * onDataError, and onFinish reaches onRequestFinished.
     */
    class GoodsRequestCallback extends ResponseCallback {
        private int requestId;

        public GoodsRequestCallback(int requestCode) {
            requestId = requestCode;
        }

        @Override
        public void onFinish() {
            GoodsDetailsActivity.this.onRequestFinished(requestId);
        }

        @Override
        public void onSuccess(String jsonString) {
            GoodsDetailsActivity.this.onDataLoaded(requestId, jsonString);
        }

        @Override
        public void onFailure(Throwable throwable, String jsonString) {
            GoodsDetailsActivity.this.onDataError(requestId, jsonString);
        }
    }

    /**
     * t is the new vertical offset. The sticky tab row appears once the page scrolls past the
     * in-page tab row; if that row's top is 900 px, offset 901 shows it and 900 hides it.
     */
    @Override
    public void onScrollChanged(int t) {
        if (t > tabInScrollLayout.getTop()) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        String brandLogo = currentGoods == null ? null : currentGoods.getBrand_logo();

        // Beyond 20 dp of scroll the title divider shows; above that it is hidden only for goods
        // with a brand logo, so pages without one keep the divider that showBrandCareState(false)
        // turned on.
        if (t > AppUtils.dp2px(this, 20.0F)) {
            titleLine.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(brandLogo)) {
            titleLine.setVisibility(View.GONE);
        }
    }

    /**
     * Results of HttpRequest.sendCommand use their own numbers, unrelated to those in
     * onDataLoaded: 3 and 4 are brand care and uncare, 5 and 6 favorite and unfavorite, 7 related
     * goods, 8 the share reward report.
     */
    @Override
    public void onRequestSuccess(int requestCode, String jsonString) {
        switch (requestCode) {
            case 3:
                handleCareBrandResult(jsonString);

                break;
            case 4:
                handleUncareBrandResult(jsonString);

                break;
            case 5:
                handleCollectResult(jsonString);

                break;
            case 6:
                handleUncollectResult(jsonString);

                break;
            case 7:
                handleRecommendResult(jsonString);

                break;
            case 8:
                handleMessageResult(jsonString);

                break;
        }
    }

    /**
     * Only the four toggle requests report failure; failed related-goods (7) or share (8) calls
     * show nothing.
     */
    @Override
    public void onRequestFailure(int requestCode, String jsonString) {
        switch (requestCode) {
            case 3:
            case 4:
            case 5:
            case 6:
                Toast.makeText(this, R.string.requestfailed, Toast.LENGTH_SHORT).show();

                break;
        }
    }

    /**
     * Closes the loading dialog opened by toggleBrandCare or toggleFavorite; it is also called for
     * sendCommand requests that never opened one.
     */
    @Override
    public void onRequestFinish(int requestCode) {
        LoadingDialog.dismiss();
    }

    /**
     * optInt falls back to -1 when the body cannot be parsed or lacks code, so only an explicit
     * code 0 counts as success, and a server msg replaces the default toast text. On success
     * is_care becomes "1", so the next tap sends uncare, and the care row is hidden after the
     * delayed scroll.
     */
    private void handleCareBrandResult(String jsonString) {
        int code = -1;
        String msg = null;

        try {
            JSONObject rootObject = new JSONObject(jsonString);
            code = rootObject.optInt("code", -1);
            msg = rootObject.optString("msg", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (code == 0) {
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(this, R.string.carebrandsuc, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }

            currentGoods.setIs_care("1");
            careBrandText.setText(R.string.caredthisbrand);
            showBrandCareState(true);
        } else {
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(this, R.string.carebrandfail, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Mirror of the care handler with is_care "0"; only the label changes, and a care row hidden
     * earlier stays hidden.
     */
    private void handleUncareBrandResult(String jsonString) {
        int code = -1;
        String msg = null;

        try {
            JSONObject rootObject = new JSONObject(jsonString);
            code = rootObject.optInt("code", -1);
            msg = rootObject.optString("msg", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (code == 0) {
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(this, R.string.uncarebrandsuc, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }

            currentGoods.setIs_care("0");
            careBrandText.setText(R.string.carethisbrand);
        } else {
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(this, R.string.uncarebrandfail, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same parsing rule as the care handlers; success sets collect_type "1", so the next tap
     * unfavorites, and switches the label and icon.
     */
    private void handleCollectResult(String jsonString) {
        int code = -1;
        String msg = null;

        try {
            JSONObject rootObject = new JSONObject(jsonString);
            code = rootObject.optInt("code", -1);
            msg = rootObject.optString("msg", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (code == 0) {
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(this, R.string.caregoodssuc, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }

            currentGoods.setCollect_type("1");
            favoriteText.setText(R.string.favorited);
            favoriteView.setBackgroundResource(R.drawable.favorited_icon);
        } else {
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(this, R.string.caregoodsfail, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Success sets collect_type "0" and restores the plain favorite label and icon; a failure
     * leaves the state unchanged.
     */
    private void handleUncollectResult(String jsonString) {
        int code = -1;
        String msg = null;

        try {
            JSONObject rootObject = new JSONObject(jsonString);
            code = rootObject.optInt("code", -1);
            msg = rootObject.optString("msg", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (code == 0) {
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(this, R.string.uncaregoodssuc, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }

            currentGoods.setCollect_type("0");
            favoriteText.setText(R.string.favorite);
            favoriteView.setBackgroundResource(R.drawable.favorite_icon);
        } else {
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(this, R.string.uncaregoodsfail, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies five fields per entry of the data array into new GoodsDetail objects, skipping null
     * entries, then tries to bind the row.
     */
    private void handleRecommendResult(String jsonString) {
        recommendGoods = new ArrayList<>();
        try {
            JSONObject rootObject = new JSONObject(jsonString);
            JSONArray dataArray = rootObject.optJSONArray("data");

            // When data is missing, dataArray is null and this loop throws; the catch leaves an
            // empty list, so bindRecommendList does nothing and the loading view is left as it
            // was.
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonobject = dataArray.optJSONObject(i);
                if (jsonobject != null) {
                    GoodsDetail goodsDetail = new GoodsDetail();

                    String goodsId = jsonobject.optString("goodsId");
                    String goods_img = jsonobject.optString("goods_img");
                    String goods_title = jsonobject.optString("goods_title");
                    String goods_price = jsonobject.optString("goods_price");
                    String market_price = jsonobject.optString("market_price");

                    goodsDetail.setGoodsId(goodsId);
                    goodsDetail.setGoods_img(goods_img);
                    goodsDetail.setGoods_title(goods_title);
                    goodsDetail.setGoods_price(goods_price);
                    goodsDetail.setMarket_price(market_price);

                    recommendGoods.add(goodsDetail);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        bindRecommendList();
    }

    /**
     * Toasts the message field of the share reward response when present; other fields are
     * ignored.
     */
    private void handleMessageResult(String jsonString) {
        String msg = null;

        try {
            JSONObject rootObject = new JSONObject(jsonString);
            msg = rootObject.optString("message");
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from both handleRecommendResult and populateViews; it binds only when related goods
     * and the detail are both present, so whichever result arrives second completes the row.
     */
    private void bindRecommendList() {
        if (recommendGoods != null && recommendGoods.size() > 0 && currentGoods != null) {
            // isShown is true only while the loader and every ancestor are visible; the loader is
            // hidden right after binding, so later calls do not rebind the list.
            if (recommendLoadingView.isShown()) {
                recommendAdapter.setGoodsList(recommendGoods);
                recommendList.setVisibility(View.VISIBLE);
                recommendLoadingView.setVisibility(View.GONE);

                // Unless the user has touched the page, the hold restarts at offset 0 for its 300
                // ticks, forcing the page back to the top on each one.
                if (!userScrolling) {
                    savedScrollY = 0;
                    scrollElapsed = 0;
                    handler.sendEmptyMessage(5);
                }
            }
        }
    }

    /**
     * Hides the buy popup and the dim mask when the popup is on screen; the return value tells
     * onKeyDown whether back was consumed.
     */
    private boolean dismissBuyPopup() {
        if (buyPopup != null && buyPopup.isShown()) {
            popupMask.setVisibility(View.GONE);
            buyPopup.setVisibility(View.GONE);

            return true;
        }

        return false;
    }

    /**
     * Same for the tariff popup, also called from its close button.
     */
    private boolean dismissTariffPopup() {
        if (tariffPopup != null && tariffPopup.isShown()) {
            popupMask.setVisibility(View.GONE);
            tariffPopup.setVisibility(View.GONE);

            return true;
        }

        return false;
    }

    /**
     * Back first closes an open buy popup, otherwise an open tariff popup; the short-circuit means
     * one press closes at most one popup, and only when neither was showing does normal back
     * handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dismissBuyPopup() || dismissTariffPopup()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same effect as the touch listener set in onCreate: ends the scroll hold at its next tick and
     * marks the page as user-scrolled, returning false so the scroll view still receives the
     * event.
     */
    static class ScrollTouchListener implements View.OnTouchListener {
        final GoodsDetailsActivity activity;

        ScrollTouchListener(GoodsDetailsActivity activity) {
            this.activity = activity;
        }

        public boolean onTouch(View v, MotionEvent event) {
            this.activity.scrollElapsed = 3000L;
            this.activity.userScrolling = true;
            return false;
        }
    }

    /**
     * Holds the activity explicitly and does what the inline listener in onCreate does with the
     * cart animation's start and end.
     */
    static class CartAnimationListener implements Animation.AnimationListener {
        final GoodsDetailsActivity activity;

        CartAnimationListener(GoodsDetailsActivity activity) {
            this.activity = activity;
        }

        public void onAnimationStart(Animation animation) {
            // cartAnimating stays true from start to end of the animation.
            this.activity.cartAnimating = true;
        }

        public void onAnimationEnd(Animation animation) {
            // View.INVISIBLE hides the view but keeps its space in the layout.
            this.activity.flyAnimImage.setVisibility(View.INVISIBLE);
            this.activity.cartAnimating = false;
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }
}
