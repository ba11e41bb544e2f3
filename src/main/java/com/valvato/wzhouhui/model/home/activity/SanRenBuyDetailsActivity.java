/*
 * Shows one three-person group-buy offer for the product whose id arrives in the intent. The
 * layout is bound in initViews, then loadDetail requests the detail, and parseDetail fills a
 * TuanDetail held in tuanInfo. It then picks bindDetail when the response carries a group id, or
 * bindEndedDetail when it does not. Both binders start a countdown that timerHandler drives, and
 * it triggers a fresh detail load once time runs out. The bottom buttons read tuanInfo to join by
 * secret, open a group, add to cart, open orders or share. Every server reply returns through
 * onRequestSuccess or onRequestError, keyed by the request codes.
 */
package com.valvato.wzhouhui.model.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.cart.activity.ConfirmOrderActivity;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.model.home.bean.TuanDetail;
import com.valvato.wzhouhui.model.home.bean.TuanMember;
import com.valvato.wzhouhui.model.home.manager.WebViewHelper;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.model.mine.activity.OrdersActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.ShareHelper;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class SanRenBuyDetailsActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {
    /**
     * Tags passed to ApiClient.request and switched on in both callbacks, so each must stay
     * distinct or a reply would reach the wrong handler.
     */
    private final int requestDetail = 1, requestJoin = 2, requestCart = 3, requestOpen = 4;

    private CustomTitleBar titleBar;

    private View bottomLeftLayout;
    private View bottomRightLayout;
    private View iconLayout;
    private View flashSaleView;
    private View joinedTuanLayout;
    private View headLayout;
    private View buyOldPriceView;
    private View bottomSettleLayout;

    private TextView goodsTitleText;
    private TextView goodsContentText;
    private TextView oldPriceText;
    private TextView nowPriceText;
    private TextView tuanCountText;
    private TextView joinedNumText;
    private TextView leftTimeText;
    private TextView savePriceText;
    private TextView bottomLeftTopText;
    private TextView bottomLeftBottomText;
    private TextView bottomRightTopText;
    private TextView bottomRightBottomText;
    private TextView settleText;
    private TextView joinedTuanText;
    private ImageView statusIcon;

    private CustomDraweeView goodsImage;
    private CustomDraweeView personIconOne;
    private CustomDraweeView personIconTwo;
    private CustomDraweeView personIconThree;
    private CustomDraweeView bottomIcon;

    private WebView webView;

    /**
     * Read once in initData and sent as goods_id by both the detail request and the open-group
     * request.
     */
    private String goodsId;
    /**
     * Null until the first successful parse, so the click and tick paths check it before use;
     * handleOpenResult later writes the new group id and secret into it.
     */
    private TuanDetail tuanInfo;
    /**
     * Built during construction on the main thread, so it posts to the UI looper. Message 0 is the
     * countdown tick and message 1 is the reload that follows an expired countdown.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tickCountdown();
                    break;
                // Posted two seconds after the countdown hits zero; it closes the loading dialog
                // that tickCountdown opened and asks for fresh detail.
                case 1:
                    LoadingDialog.dismiss();
                    loadDetail();
                    break;
            }
        }
    };
    /**
     * Clock time when the current detail was bound, so the shown remainder is the server's
     * left_time minus the time elapsed since then.
     */
    private long lastRefreshTime;
    /**
     * Becomes true only after a positive remainder has been seen, so a detail that arrives already
     * at zero never triggers the delayed reload and cannot reload in a loop.
     */
    private boolean countdownRunning;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_sanrenbuy_details;
    }

    @Override
    protected void initData() {
        // May be null when the extra is missing; it is passed into the request map unchanged.
        goodsId = getIntent().getStringExtra("goods_id");
    }

    @Override
    protected void initViews() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);

        titleBar.setTextCenter(R.string.goods_details);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iconLayout = findViewById(R.id.layout_icon);
        bottomLeftLayout = findViewById(R.id.layout_bottom_left);
        bottomRightLayout = findViewById(R.id.layout_bottom_right);
        goodsImage = (CustomDraweeView) findViewById(R.id.icon);
        flashSaleView = findViewById(R.id.baokuan);
        goodsTitleText = (TextView) findViewById(R.id.tv_goodstitle);
        goodsContentText = (TextView) findViewById(R.id.tv_goodscontent);
        oldPriceText = (TextView) findViewById(R.id.oldprice);
        nowPriceText = (TextView) findViewById(R.id.nowprice);
        tuanCountText = (TextView) findViewById(R.id.tv_tuan);
        leftTimeText = (TextView) findViewById(R.id.tv_lefttime);
        savePriceText = (TextView) findViewById(R.id.zaishengprice);
        statusIcon = (ImageView) findViewById(R.id.zhuangtai_image_icon);
        joinedNumText = (TextView) findViewById(R.id.baotuan_num);
        joinedTuanLayout = findViewById(R.id.yichengtuan_layout);
        headLayout = findViewById(R.id.head_layout);
        personIconOne = (CustomDraweeView) findViewById(R.id.person_icon_one);
        personIconTwo = (CustomDraweeView) findViewById(R.id.person_icon_two);
        personIconThree = (CustomDraweeView) findViewById(R.id.person_icon_three);
        bottomLeftTopText = (TextView) findViewById(R.id.tv_bottom_left_top);
        bottomLeftBottomText = (TextView) findViewById(R.id.tv_bottom_left_bottom);
        bottomRightTopText = (TextView) findViewById(R.id.tv_bottom_right_top);
        bottomRightBottomText = (TextView) findViewById(R.id.tv_bottom_right_bottom);
        buyOldPriceView = findViewById(R.id.goumai_oldprice);
        buyOldPriceView.setOnClickListener(this);
        bottomSettleLayout = findViewById(R.id.layout_bottom_jiesu);
        settleText = (TextView) findViewById(R.id.text_botton_jiesu);
        joinedTuanText = (TextView) findViewById(R.id.chengtuan_botton_text);
        bottomIcon = (CustomDraweeView) findViewById(R.id.icon_bottom);
        webView = (WebView) findViewById(R.id.webview);
        // The helper setup runs first, and the settings after it set JavaScript, wide viewport,
        // overview mode, single-column layout and zoom on the same WebView.
        WebViewHelper.setupWebView(webView);
        WebViewHelper.setupCache(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollbarOverlay(true);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置可以支持缩放
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load instead of going on with it.
                handler.cancel();
            }
        });

        bottomLeftLayout.setOnClickListener(this);
        bottomRightLayout.setOnClickListener(this);

        // The retry view repeats the same detail request that onRequestError falls back to.
        ActivityBinder.bind(this).setRetryListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });

        // Called only after every view field is assigned, because the reply binds straight into
        // them.
        loadDetail();
    }

    /**
     * Shows the loading state over the page; parseDetail or onRequestError then replaces it with
     * content, error or retry.
     */
    private void loadDetail() {
        ActivityBinder.bind(this).showLoading();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("goods_id", goodsId);
        ApiClient.request(requestDetail, "three.detail", params, this);
    }

    /**
     * Turns the detail JSON into a TuanDetail and picks a binder. Any exception, including number
     * parsing inside the binders, ends in the catch block and shows the error state.
     */
    private void parseDetail(String response) {
        if (isFinishing())
            return;
        try {
            JSONObject object = new JSONObject(response);
            String code = object.optString("code");
            // Only code "0" binds data. Any other code shows the error state, which offers a
            // retry. A missing "data" or "goods" object throws and shows the error state too.
            if ("0".equals(code)) {
                JSONObject data = object.optJSONObject("data");
                JSONObject goodsJson = data.optJSONObject("goods");
                TuanDetail tuanDetail = new TuanDetail();
                tuanDetail.setGoodsId(goodsJson.optString("goods_id"));
                tuanDetail.setGoodsTitle(goodsJson.optString("goods_title"));
                tuanDetail.setShopPrice(goodsJson.optString("shop_price"));
                tuanDetail.setActivityPrice(goodsJson.optString("activity_price"));
                tuanDetail.setGoodsImg(goodsJson.optString("goods_img"));
                tuanDetail.setGoodsImage(goodsJson.optString("goods_img"));
                tuanDetail.setShortDesc(goodsJson.optString("short_desc"));
                tuanDetail.setGoodsDesc(goodsJson.optString("goods_desc"));
                tuanDetail.setStatus(goodsJson.optString("status"));
                tuanDetail.setStatusRemark(goodsJson.optString("status_remark"));
                tuanDetail.setLeftTime(goodsJson.optString("left_time"));
                tuanDetail.setJoinCount(goodsJson.optString("join_count"));
                tuanDetail.setTotal(goodsJson.optString("total"));

                tuanDetail.setTuanId(goodsJson.optString("tuan_id"));
                tuanDetail.setSecret(goodsJson.optString("secret"));

                // Users are set only when the array is present; with no array, setUsers is never
                // called here.
                JSONArray usersJson = goodsJson.optJSONArray("users");
                ArrayList<TuanMember> user = new ArrayList<TuanMember>();
                if (usersJson != null) {
                    for (int i = 0; i < usersJson.length(); i++) {
                        // A non-object entry gives null here, and the next line then throws into
                        // the catch below.
                        JSONObject userJson = usersJson.optJSONObject(i);
                        TuanMember teamUser = new TuanMember();
                        teamUser.setAvatar(userJson.optString("avatar"));
                        teamUser.setNickname(userJson.optString("nickname"));
                        teamUser.setUserId(userJson.optString("user_id"));
                        user.add(teamUser);
                    }
                    tuanDetail.setUsers(user);
                }
                // Stored before binding so the countdown and click handlers see this detail even
                // if a binder throws midway.
                tuanInfo = tuanDetail;
                // The detail was just constructed, so only the group id decides: an empty id takes
                // the layout without the member header, any other id the full group layout.
                if (tuanDetail == null || StringUtils.isEmpty(tuanDetail.getTuanId())) {
                    bindEndedDetail(tuanDetail);
                } else {
                    bindDetail(tuanDetail);
                }
            } else {
                ActivityBinder.bind(this).showError();
                return;
            }
            // Reached only when binding finished without throwing, so partly bound data stays
            // behind the error state.
            ActivityBinder.bind(this).showContent();
        } catch (Exception e) {
            e.printStackTrace();
            ActivityBinder.bind(this).showError();
        }
    }

    /**
     * The secret is the group passphrase typed into showPasswordDialog; the reply comes back as
     * requestJoin.
     */
    private void joinTeam(String secret) {
        LoadingDialog.show(this, R.string.loading, true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("secret", secret);
        ApiClient.request(requestJoin, "three.join", params, this);
    }

    /**
     * On success it reloads the detail so the bottom buttons reflect membership, and it shows a
     * local success text in place of the server message.
     */
    private void handleJoinResult(String response) {
        if (isFinishing())
            return;
        LoadingDialog.dismiss();
        try {
            JSONObject object = new JSONObject(response);
            String code = object.optString("code");
            String msg = object.optString("msg");
            if ("0".equals(code)) {
                loadDetail();
                msg = getString(R.string.sucjointeam);
            }
            // Shown in both cases, so a failed join still shows the server's msg in a dialog.
            new AlertDialogBuilder(this).setMessage(msg).setPositiveButton(R.string.dialog_ok, null).show();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, R.string.requestfailed);
        }
    }

    /**
     * Buys one unit at once; the reply in handleCartResult opens order confirmation.
     */
    private void addToCart() {
        LoadingDialog.show(this, R.string.loading, true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("goodsId", tuanInfo.getGoodsId());
        params.put("goodsNums", "1");
        params.put("buyNow", "1");
        ApiClient.request(requestCart, "cart.add", params, this);
        // The activity price is converted to cents for the analytics call, e.g. "59.9" × 100 =
        // 5990.0, and intValue gives 5990.
        BigDecimal price = new BigDecimal(tuanInfo.getActivityPrice()).multiply(new BigDecimal("100"));
        TalkingDataAppCpa.onAddItemToShoppingCart(tuanInfo.getGoodsId(), "", tuanInfo.getGoodsTitle(), price.intValue(), 1);
    }

    /**
     * Only code "0" moves on; any other code shows the server's message as a toast and stays on
     * this page.
     */
    private void handleCartResult(String response) {
        if (isFinishing())
            return;
        LoadingDialog.dismiss();
        try {
            JSONObject object = new JSONObject(response);
            String code = object.optString("code");
            String msg = object.optString("msg");
            if ("0".equals(code)) {// 进入订单确认
                Intent intent = new Intent();
                // Clears activities above an existing confirmation screen in the task, so
                // returning lands on a single instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, ConfirmOrderActivity.class);
                startActivity(intent);
            } else {
                ToastUtil.show(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, R.string.requestfailed);
        }
    }

    /**
     * Binds the layout used when a group id exists: header with member avatars, status icon and
     * bottom buttons chosen by the numeric status.
     */
    private void bindDetail(TuanDetail tuanDetail) {
        iconLayout.setBackgroundColor(getResources().getColor(R.color.background_quanju));
        // The image area keeps the placeholder background until the final image arrives; on
        // failure or for intermediate images nothing changes.
        BaseControllerListener controllerListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable final Animatable anim) {
                this.onImageLoaded(id, (ImageInfo) imageInfo, anim);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                this.onImageIntermediate(id, (ImageInfo) imageInfo);
            }

            public void onImageLoaded(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                iconLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }

            public void onImageIntermediate(String id, @Nullable ImageInfo imageInfo) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }
        };
        goodsImage.loadImage(tuanDetail.getGoodsImage(), controllerListener);
        // The shown price is truncated, not rounded, e.g. "59.9" gives 59; a non-numeric price
        // throws out to parseDetail's error state.
        String tempNowPrice = (int) Double.parseDouble(tuanDetail.getNowPrice()) + "";
        goodsTitleText.setText(tuanDetail.getGoodsTitle());
        goodsContentText.setText(tuanDetail.getShortDesc());
        // Here the old price gets the currency prefix; bindEndedDetail shows it without one.
        oldPriceText.setText(getString(R.string.rmb) + tuanDetail.getShopPrice());
        nowPriceText.setText(tempNowPrice);
        tuanCountText.setText("已有" + tuanDetail.getTotal() + "人参团");
        // The saving is the shop price minus the now price, truncated. For example, 99.0 -
        // 59.9 = 39.1 is shown as 39.
        double savePrice = Double.parseDouble(tuanDetail.getShopPrice()) - Double.parseDouble(tuanDetail.getNowPrice());
        savePriceText.setText("再省" + getString(R.string.rmb) + (int) savePrice + "");
        joinedNumText.setText("已有" + tuanDetail.getJoinCount() + "人参团");

        headLayout.setVisibility(View.VISIBLE);
        // Parsed once and used for both icon and button choice; a non-numeric status throws to the
        // error state.
        int tuanStatus = Integer.parseInt(tuanDetail.getStatus());

        // These views are reset to their default look first, and the switch below then changes
        // only what differs for each status.
        buyOldPriceView.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        bottomLeftLayout.setBackgroundColor(getResources().getColor(R.color.light_blue));
        bottomRightLayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        switch (tuanStatus) {
            // Statuses 1 and 2 hide the right button and show the settle bar; they differ only in
            // icon and settle text.
            case 1:
                statusIcon.setImageResource(R.drawable.jiesu_icon);
                bottomRightLayout.setVisibility(View.GONE);
                bottomSettleLayout.setVisibility(View.VISIBLE);
                bottomLeftTopText.setVisibility(View.GONE);
                bottomLeftBottomText.setText("逛逛其它团");
                settleText.setText("团购已结束");
                break;
            case 2:
                statusIcon.setImageResource(R.drawable.qiangguang_icon);
                bottomRightLayout.setVisibility(View.GONE);
                bottomSettleLayout.setVisibility(View.VISIBLE);
                bottomLeftTopText.setVisibility(View.GONE);
                bottomLeftBottomText.setText("逛逛其它团");
                settleText.setText("团购已抢光");
                break;
            // Status 3 shows the secret on the right button, so the right tap path shares the
            // group.
            case 3:
                bottomLeftTopText.setVisibility(View.GONE);
                bottomLeftBottomText.setText("逛逛其它团");
                bottomRightTopText.setText("本团口令" + tuanDetail.getSecret());
                bottomRightBottomText.setText("告诉更多人");
                statusIcon.setImageResource(R.drawable.dengdai_icon);
                joinedTuanLayout.setVisibility(View.VISIBLE);
                // The group needs three members, e.g. join_count "1" leaves 3 − 1 = 2 still
                // needed.
                int remainTuanCount = 3 - Integer.parseInt(tuanDetail.getJoinCount());
                joinedTuanText.setText("还差" + remainTuanCount + "人成团，大家赶紧拉朋友过来");
                break;
            // Status 4 hides the old-price link, and the right button leads to addToCart in
            // onClick.
            case 4:
                bottomLeftTopText.setVisibility(View.GONE);
                bottomLeftBottomText.setText("逛逛其它团");
                statusIcon.setImageResource(R.drawable.chengtuanok_icon);
                joinedTuanLayout.setVisibility(View.VISIBLE);
                bottomRightTopText.setText("参团成功");
                bottomRightBottomText.setText("立即购买");
                buyOldPriceView.setVisibility(View.INVISIBLE);
                break;
            // Status 5 sets the completed look only when three have joined; otherwise it just
            // hides the joined layout and keeps the defaults.
            case 5:
                if (Integer.parseInt(tuanDetail.getJoinCount()) == 3) {// 已成团，已完成
                    bottomLeftTopText.setVisibility(View.GONE);
                    bottomLeftBottomText.setText("逛逛其它团");
                    statusIcon.setImageResource(R.drawable.chengtuanok_icon);
                    joinedTuanLayout.setVisibility(View.VISIBLE);
                    bottomRightTopText.setText("我已购买");
                    bottomRightBottomText.setText("查看订单");
                } else {
                    joinedTuanLayout.setVisibility(View.GONE);
                }
                break;
            // Any other status hides the status icon and the joined layout.
            default:
                statusIcon.setVisibility(View.GONE);
                joinedTuanLayout.setVisibility(View.GONE);
                break;
        }

        if (tuanDetail.getUsers() != null) {
            // Avatars fill the three slots in list order for sizes 1 to 3; an empty list or one
            // longer than three fills no slot, and empty avatar strings are skipped.
            switch (tuanDetail.getUsers().size()) {
                case 1:
                    if (!StringUtils.isEmpty(tuanDetail.getUsers().get(0).getAvatar())) {
                        personIconOne.setImage(tuanDetail.getUsers().get(0).getAvatar());
                    }

                    break;
                case 2:
                    if (!StringUtils.isEmpty(tuanDetail.getUsers().get(0).getAvatar())) {
                        personIconOne.setImage(tuanDetail.getUsers().get(0).getAvatar());
                    }
                    if (!StringUtils.isEmpty(tuanDetail.getUsers().get(1).getAvatar())) {
                        personIconTwo.setImage(tuanDetail.getUsers().get(1).getAvatar());
                    }
                    break;
                case 3:
                    if (!StringUtils.isEmpty(tuanDetail.getUsers().get(0).getAvatar())) {
                        personIconOne.setImage(tuanDetail.getUsers().get(0).getAvatar());
                    }
                    if (!StringUtils.isEmpty(tuanDetail.getUsers().get(1).getAvatar())) {
                        personIconTwo.setImage(tuanDetail.getUsers().get(1).getAvatar());
                    }
                    if (!StringUtils.isEmpty(tuanDetail.getUsers().get(2).getAvatar())) {
                        personIconThree.setImage(tuanDetail.getUsers().get(2).getAvatar());
                    }
                    break;
            }
            // The bottom icon uses the first member whenever the list is not empty.
            if (!tuanDetail.getUsers().isEmpty() && !StringUtils.isEmpty(tuanDetail.getUsers().get(0).getAvatar())) {
                bottomIcon.setImage(tuanDetail.getUsers().get(0).getAvatar());
            }
        }

        // The countdown starts before the description loads, so the timer runs while the WebView
        // renders.
        startCountdown();
        loadHtmlContent(tuanDetail.getGoodsDesc());
    }

    /**
     * Binds the layout used when there is no group id: the member header is hidden and only
     * statuses 0 to 2 change the buttons.
     */
    private void bindEndedDetail(TuanDetail tuanDetail) {
        iconLayout.setBackgroundColor(getResources().getColor(R.color.background_quanju));
        BaseControllerListener controllerListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable final Animatable anim) {
                this.onImageLoaded(id, (ImageInfo) imageInfo, anim);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                this.onImageIntermediate(id, (ImageInfo) imageInfo);
            }

            public void onImageLoaded(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                iconLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }

            public void onImageIntermediate(String id, @Nullable ImageInfo imageInfo) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }
        };
        goodsImage.loadImage(tuanDetail.getGoodsImage(), controllerListener);
        String tempNowPrice = (int) Double.parseDouble(tuanDetail.getNowPrice()) + "";
        // Hidden because there are no members to show without a group.
        headLayout.setVisibility(View.GONE);
        goodsTitleText.setText(tuanDetail.getGoodsTitle());
        goodsContentText.setText(tuanDetail.getShortDesc());
        oldPriceText.setText(tuanDetail.getShopPrice());
        nowPriceText.setText(tempNowPrice);
        tuanCountText.setText("已有" + tuanDetail.getTotal() + "人参团");
        double savePrice = Double.parseDouble(tuanDetail.getShopPrice()) - Double.parseDouble(tuanDetail.getNowPrice());
        savePriceText.setText("再省" + getString(R.string.rmb) + (int) savePrice + "");
        // Both are hidden up front, and only statuses 1 and 2 show the icon again.
        statusIcon.setVisibility(View.GONE);
        joinedTuanLayout.setVisibility(View.GONE);
        int tuanStatus = Integer.parseInt(tuanDetail.getStatus());
        switch (tuanStatus) {
            // Status 0 reverses the bindDetail colours: the left button takes the accent and the
            // right the light blue.
            case 0:
                bottomLeftLayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                bottomRightLayout.setBackgroundColor(getResources().getColor(R.color.light_blue));
                break;
            case 1:
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.jiesu_icon);
                bottomRightLayout.setVisibility(View.GONE);
                bottomSettleLayout.setVisibility(View.VISIBLE);
                bottomLeftTopText.setVisibility(View.GONE);
                bottomLeftBottomText.setText("逛逛其它团");
                settleText.setText("团购已结束");
                break;
            case 2:
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.qiangguang_icon);
                bottomRightLayout.setVisibility(View.GONE);
                bottomSettleLayout.setVisibility(View.VISIBLE);
                bottomLeftTopText.setVisibility(View.GONE);
                bottomLeftBottomText.setText("逛逛其它团");
                settleText.setText("团购已抢光");
                break;
            default:
                break;
        }
        // Both binders end the same way, so a reload from either layout restarts the timer from
        // the new left_time.
        startCountdown();
        loadHtmlContent(tuanDetail.getGoodsDesc());
    }

    /**
     * Marks the new reference time and replaces any queued tick, so only one tick chain runs even
     * after repeated reloads.
     */
    private void startCountdown() {
        if (isFinishing())
            return;
        lastRefreshTime = System.currentTimeMillis();
        // Must follow the time update: a tick already queued would otherwise run once more against
        // the old reference.
        stopCountdown();
        timerHandler.sendEmptyMessage(0);
    }

    private void stopCountdown() {
        timerHandler.removeMessages(0);
    }

    /**
     * Runs every 100 ms for the life of the screen, even while tuanInfo is null, because the
     * reschedule at the end sits outside the null check.
     */
    private void tickCountdown() {
        if (tuanInfo != null) {
            long remain = 0;
            try {
                // left_time is in seconds, e.g. "90" with 500 ms elapsed gives 90000 − 500 = 89500
                // ms; a value that does not parse leaves remain at 0.
                remain = Long.valueOf(tuanInfo.getLeftTime()) * 1000 - (System.currentTimeMillis() - lastRefreshTime);
                if (!countdownRunning && remain > 0) {
                    countdownRunning = true;
                }
                // 倒计时结束后延迟刷新详情
                if (countdownRunning && remain <= 0) {
                    countdownRunning = false;
                    if (!isFinishing()) {
                        LoadingDialog.show(this, R.string.loading, true);
                        // Opens a loading dialog and waits two seconds before message 1 reloads;
                        // the reset flag above keeps this from firing again on the next ticks.
                        timerHandler.sendEmptyMessageDelayed(1, 2000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Formatted even when parsing failed, in which case the text shows all zeros.
            String sb = formatRemainTime(remain);
            leftTimeText.setText(sb);
        }
        timerHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds, e.g. 90061000 gives 1 day, 1 h, 1
     * min, 1 s.
     */
    private String formatRemainTime(long remain) {
        // Negative remainders, seen right after expiry, are shown as zero rather than negative
        // parts.
        if (remain < 0) {
            remain = 0;
        }
        // Each unit subtracts the larger ones before dividing, and the long operand keeps the
        // products from overflowing int.
        long day = remain / (24 * 60 * 60 * 1000);
        long hour = (remain - day * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
        long min = ((remain - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000) / (60 * 1000));
        long s = (remain - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000 - min * 60 * 1000) / 1000;
        String hs = hour + "";
        if (hs.length() < 2) {
            hs = "0" + hs;
        }
        String ms = min + "";
        if (ms.length() < 2) {
            ms = "0" + ms;
        }
        String ss = s + "";
        if (ss.length() < 2) {
            ss = "0" + ss;
        }
        // Hours, minutes and seconds are padded to two digits and days are not, e.g.
        // "1天01时01分01秒".
        return day + "天" + hs + "时" + ms + "分" + ss + "秒";
    }

    /**
     * Wraps the server's escaped description in a page whose viewport and image style fit content
     * to the screen width.
     */
    private void loadHtmlContent(String content) {
        if (content != null) {
            // "&lt;br /&gt;" is removed before "&lt;" is turned into "<". In the reverse order the
            // br sequence would no longer match. "&amp;" is dropped entirely, not turned into "&".
            content = content.replaceAll("&amp;", "").replaceAll("&quot;", "\"").replaceAll("&lt;br /&gt;", "").replaceAll("&lt;", "<")
                    .replaceAll("&gt;", ">");
        }
        // A null description is concatenated as the text "null" inside the body.
        content = "<html><head><meta name='viewport' content='width=device-width,user-scalable=yes  initial-scale=1.0, maximum-scale=3.0'><style>" + "img{max-width:100%;width:auto;height:auto;align:middle}</style></head><body>" + content
                + "</body></html>";
        // Since webView is declared as WebView, the instanceof test holds whenever it is non-null,
        // and the load goes through the instrumentation wrapper.
        if (!(webView instanceof WebView)) {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else {
            WebviewInstrumentation.loadDataWithBaseURL(webView, null, content, "text/html", "utf-8", null);
        }
    }

    /**
     * Routes each raw reply by request tag; the isFinishing check drops replies that arrive after
     * the screen closes.
     */
    @Override
    public void onRequestSuccess(int reqType, Object successObj, String resultStr) {
        if (isFinishing())
            return;
        switch (reqType) {
            case requestDetail:
                parseDetail(resultStr);
                break;
            case requestJoin:
                handleJoinResult(resultStr);
                break;
            case requestCart:
                handleCartResult(resultStr);
                break;
            case requestOpen:
                handleOpenResult(resultStr);
                break;
        }
    }

    /**
     * Transport failures: the detail request shows the retry view, and the other three close their
     * loading dialog and toast a network error.
     */
    @Override
    public void onRequestError(int reqType, Object dataObj) {
        if (isFinishing())
            return;
        switch (reqType) {
            case requestDetail:
                ActivityBinder.bind(this).showRetry();
                break;
            case requestJoin:
                LoadingDialog.dismiss();
                ToastUtil.show(this, R.string.network_error);
                break;
            case requestCart:
                LoadingDialog.dismiss();
                ToastUtil.show(this, R.string.network_error);
                break;
            case requestOpen:
                LoadingDialog.dismiss();
                ToastUtil.show(this, R.string.network_error);
                break;
        }
    }

    /**
     * Nothing runs after a request ends; each result handler cleans up on its own path.
     */
    @Override
    public void onRequestFinished(int reqType, Object dataObj) {

    }

    /**
     * Asks for the group passphrase. An empty entry only shows a toast, and because the positive
     * button closes the dialog, the user must tap again.
     */
    private void showPasswordDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_edittext, null);
        final EditText edittext = (EditText) view.findViewById(R.id.edittext);
        dialog.setView(view);

        dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimmed so input of only spaces counts as empty and is never sent.
                String passport = edittext.getText().toString().trim();
                if (passport.length() == 0) {
                    ToastUtil.show(context, R.string.inputpassport);
                } else {
                    joinTeam(passport);
                }
            }
        }).setNegativeButton(R.string.dialog_cancel, null).create().show();
    }

    /**
     * Handles the open-group reply: on success it stores the new group, starts a share, and
     * refreshes the list screen; on failure the dialog's OK reloads the detail.
     */
    private void handleOpenResult(String response) {
        if (isFinishing())
            return;
        LoadingDialog.dismiss();
        try {
            JSONObject object = new JSONObject(response);
            String code = object.optString("code");
            String msg = object.optString("msg");
            if ("0".equals(code)) {
                // A missing data object throws here and falls to the catch, which shows a
                // request-failed toast.
                String secret = object.optJSONObject("data").optString("secret");
                String tuanId = object.optJSONObject("data").optString("tuan_id");
                // Writing the id into tuanInfo makes the next right-button tap take the branch
                // with a group id even before the reload.
                tuanInfo.setTuanId(tuanId);
                tuanInfo.setSecret(secret);
                // The share link is the configured base plus the new group id and the current user
                // id as from.
                String url = AppConfig.shareUrl + tuanInfo.getTuanId() + "&from=" + UserSession.getUserId();
                tuanInfo.getShortDesc();
                String title = getString(R.string.sanrenbuysharedesc);
                // The saving is truncated to whole units, e.g. 99.0 − 59.9 = 39.1 gives 39; a
                // parse failure leaves 0, and the desc prefix is then omitted.
                int savePrice = 0;
                try {
                    savePrice = (int) (Double.parseDouble(tuanInfo.getShopPrice()) - Double.parseDouble(tuanInfo.getNowPrice()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String desc = savePrice > 0 ? "一起抱团儿，立省" + savePrice + "元。" : "";

                // Only a share result reloads the detail; errors and cancels leave the page as it
                // is.
                ShareHelper.share(this, desc + tuanInfo.getGoodsTitle(), title, tuanInfo.getGoodsImage(), url, secret, new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        loadDetail();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                    }
                }, 1);
                // If the group list screen is alive, it is refreshed so the new group shows there.
                SanRenBuyActivity activity = ActivityTracker.getSanRenBuyActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.refreshCurrentList();
                }
            } else {
                new AlertDialogBuilder(this).setMessage(msg).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadDetail();
                    }
                }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, R.string.requestfailed);
        }
    }

    /**
     * Confirms first; opening runs only after OK and replies through requestOpen.
     */
    private void showCreateTeamDialog() {
        new AlertDialogBuilder(this).setMessage(R.string.surecreateteam).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoadingDialog.show(SanRenBuyDetailsActivity.this, R.string.loading, true);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("goods_id", goodsId);
                ApiClient.request(requestOpen, "three.open", params, SanRenBuyDetailsActivity.this);
            }
        }).setNegativeButton(R.string.dialog_cancel, null).show();
    }

    /**
     * Shares an existing group with the stored secret, passing no listener, so nothing reloads
     * afterwards.
     */
    private void shareTuan(String tuanId, String from, String image, String title, String desc) {
        String url = AppConfig.shareUrl + tuanId + "&from=" + from;
        tuanInfo.getShortDesc();
        String sharedesc = getString(R.string.sanrenbuysharedesc);
        ShareHelper.share(this, title, sharedesc, image, url, tuanInfo.getSecret(), null, 0);
    }

    /**
     * Both bottom buttons go to login first when no user is signed in; the old-price link needs no
     * login.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.goumai_oldprice:
                if (tuanInfo != null) {
                    intent = new Intent(this, GoodsDetailsActivity.class);
                    intent.putExtra("goodsId", tuanInfo.getGoodsId());
                    startActivity(intent);
                }
                break;
            case R.id.layout_bottom_left:
                if (!LoginManager.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, LoginActivity.class));
                    break;
                }
                if (tuanInfo != null) {
                    int tuanStatus = Integer.parseInt(tuanInfo.getStatus());
                    // Without a group id, statuses 1 and 2 close the screen and any other status
                    // asks for a passphrase; with a group id, the left button always closes.
                    if (StringUtils.isEmpty(tuanInfo.getTuanId())) {
                        switch (tuanStatus) {
                            case 1:// 已结束
                                finish();
                                break;
                            case 2:// 已抢光
                                finish();
                                break;
                            default:
                                showPasswordDialog();
                                break;
                        }
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.layout_bottom_right:
                if (!LoginManager.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, LoginActivity.class));
                    break;
                }
                if (tuanInfo != null) {
                    // Without a group id the right button opens a new group; with one, status 4
                    // buys, status 5 opens orders, and every other status shares.
                    if (StringUtils.isEmpty(tuanInfo.getTuanId())) {
                        showCreateTeamDialog();
                    } else {
                        int tuanStatus = Integer.parseInt(tuanInfo.getStatus());
                        switch (tuanStatus) {
                            case 4:// 已参团
                                addToCart();
                                break;
                            case 5:// 已完成
                                // Opens the order list with filter "0".
                                OrdersActivity.launch(this, "0");
                                break;
                            default:
                                tuanInfo.getShortDesc();
                                String title = getString(R.string.sanrenbuysharedesc);
                                int savePrice = 0;
                                try {
                                    savePrice = (int) (Double.parseDouble(tuanInfo.getShopPrice()) - Double.parseDouble(tuanInfo.getNowPrice()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String desc = savePrice > 0 ? "一起抱团儿，立省" + savePrice + "元。" : "";
                                shareTuan(tuanInfo.getTuanId(), UserSession.getUserId(), tuanInfo.getGoodsImage(), desc + tuanInfo.getGoodsTitle(), title);
                                break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share API, whose share callbacks depend on it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the WebView and stops all handler work before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        webView.clearHistory();
        webView.clearCache(true);
        stopCountdown();
        // Removing every callback and message also drops a pending message 1, so no reload runs
        // after destruction.
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
