/*
 * Fills the header of a goods detail page from a GoodsDetail and from the hosting
 * GoodsDetailsActivity's goodsDetailInfo: prices, tariff, tags, coupon, advert, picture banner and
 * brand block are all bound once inside the constructor through bindViews. An active miaosha
 * starts a background thread that posts message 101 every second to the handler, and each tick
 * recomputes the remaining time from startTimeMillis; the loop lives only while the activity's
 * static countdownRunning flag is true. Tapping the care text sends a care or uncare request whose
 * results come back through the ResponseListener callbacks and change is_care, the label and the
 * brand layouts. The context must be a GoodsDetailsActivity, because most methods cast it.
 */
package com.valvato.wzhouhui.modelCart.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.config.ApiPaths;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.logic.widget.ProgressHelper;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelCart.bean.GoodsDetail;
import com.valvato.wzhouhui.modelCart.bean.GoodsDetailInfo;
import com.valvato.wzhouhui.modelCart.bean.GoodsTitleTag;
import com.valvato.wzhouhui.modelCart.goodsdetail.AdvertiseBanner;
import com.valvato.wzhouhui.model.category.activity.BrandZoneActivity;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every tappable view and as the response listener for brand
 * care requests; the request code tells the callbacks whether a care or an uncare request
 * finished.
 */
public class GoodsDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RequestHelper.ResponseListener {

    private TextView nynjText;
    private ImageView brandIcon;
    /**
     * Built in the constructor before bindViews, because showMiaosha may start the countdown
     * during binding and the countdown thread posts its ticks here.
     */
    public Handler handler;
    /**
     * Result of the last login check made in requestCare.
     */
    private boolean loggedIn;
    private View manbipeiLayout;
    private LinearLayout tagContainer;
    private TextView marketPriceText;
    /**
     * Wall-clock time at which the countdown started; the server's left times are treated as
     * counted from this moment, and getElapsedMillis subtracts it from now.
     */
    private long startTimeMillis; // 倒计时开始时间
    private TextView brandNameText, bindPriceText;
    private LinearLayout advertiseBoard;
    private RelativeLayout brandLayout, careLayout;
    private ImageView bindIcon, countryIcon;
    private RelativeLayout couponLayout;
    public TextView couponTitleText;
    private TextView promptIcons;
    private View discountThreeLayout;
    private TextView discountText;
    private TextView tariffTipText, manbipeiTitleText;
    private RelativeLayout guanshuiLayout;
    private TextView promptTimeTipText; // 促销时间标签 再开始 结束
    private TextView promptPriceText, promptTimeText; // 促销价格 促销时间倒计时
    private TextView maidianText, priceText, goodsTitleText, countryText, soldText;

    /**
     * Value 101 serves both as the Handler message for a countdown tick and as the request code of
     * the care request; onSuccess maps 101 to toCare true.
     */
    private final int countdownWhat = 101; // 商品倒计时Handler What变量的值
    private Context context;
    private View itemView, bindLayout;
    private RelativeLayout goodsHeadLayout, promptLayout;
    private TextView priceMinText, seeWebviewText, careText, mailTypeText;
    private GoodsDetail goodsDetail;
    private TranslateAnimation translateAnimation;
    private ScaleAnimation scaleAnimation;
    private AnimationSet animationSet;
    /**
     * At most one countdown thread is kept; startCountdown joins the old one before it creates a
     * new one.
     */
    private Thread countdownThread;// 倒计时线程
    /**
     * Request code of the uncare request; onSuccess maps 102 to toCare false.
     */
    private final int careWhat = 102;
    private DraweeView adverView;
    private ImageView mailTypeIcon;
    private View nynjClickLayout;

    public GoodsDetailViewHolder(Context context, View itemView, GoodsDetail goodsDetail) {
        super(itemView);
        // Built without a Looper argument, so it runs on the Looper of the thread that creates the
        // holder; ticks posted from the countdown thread therefore run updateCountdownText on that
        // thread. Only message 101 is handled.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case countdownWhat:
                        updateCountdownText();
                        break;
                }
            }
        };
        // These must be set before bindViews, which reads context and goodsDetail right away.
        this.context = context;
        this.itemView = itemView;
        this.goodsDetail = goodsDetail;

        // Views are found and filled first, then listeners are attached to them; the animations
        // are only needed later, when playCareAnimation runs after a successful care request.
        bindViews();
        bindClickListeners();
        initAnimations();
    }

    /**
     * Only swaps the reference; nothing is rebound here, so the new data shows only where later
     * calls such as updateCareState or onClick read goodsDetail again.
     */
    public void setGoodsDetail(GoodsDetail goodsDetail) {
        this.goodsDetail = goodsDetail;
    }

    /**
     * Finds every view and then fills them; the fill steps read goodsDetail without a null check,
     * so the holder must be built with a non-null GoodsDetail.
     */
    private void bindViews() {
        brandIcon = (ImageView) itemView.findViewById(R.id.iv_brandicon);
        brandNameText = (TextView) itemView.findViewById(R.id.tv_brandtitle);
        promptTimeTipText = (TextView) itemView.findViewById(R.id.tv_promp_timetip);
        promptIcons = (TextView) itemView.findViewById(R.id.promp_icons);
        brandLayout = (RelativeLayout) itemView.findViewById(R.id.layout_brand);
        goodsHeadLayout = (RelativeLayout) itemView.findViewById(R.id.layout_goodshead);
        careLayout = (RelativeLayout) itemView.findViewById(R.id.layout_care);
        careText = (TextView) itemView.findViewById(R.id.tv_carebrand);
        advertiseBoard = (LinearLayout) itemView.findViewById(R.id.llAdvertiseBoard);
        soldText = (TextView) itemView.findViewById(R.id.v_sold); // 售罄
        promptLayout = (RelativeLayout) itemView.findViewById(R.id.layout_promp);

        // Hidden by default; showMiaosha shows it only for an active miaosha.
        promptLayout.setVisibility(View.GONE);

        priceText = (TextView) itemView.findViewById(R.id.goods_price);
        priceMinText = (TextView) itemView.findViewById(R.id.goods_price_min);
        marketPriceText = (TextView) itemView.findViewById(R.id.maket_price); // 市场价
        countryText = (TextView) itemView.findViewById(R.id.country);
        countryIcon = (ImageView) itemView.findViewById(R.id.icon_goods_detail_country);
        goodsTitleText = (TextView) itemView.findViewById(R.id.goods_title);
        bindIcon = (ImageView) itemView.findViewById(R.id.pic_lishengordanjia);
        bindPriceText = (TextView) itemView.findViewById(R.id.price_lishengordanjia);
        maidianText = (TextView) itemView.findViewById(R.id.maidian_goodsdetails);
        discountText = (TextView) itemView.findViewById(R.id.goods_detail_zhekou);
        // Hidden here; bindGoodsInfo shows it only when bindtype is neither "2" nor "3".
        discountText.setVisibility(View.GONE);
        bindLayout = itemView.findViewById(R.id.layout_lishengordanjia);
        tagContainer = (LinearLayout) itemView.findViewById(R.id.ll_newtag);

        mailTypeIcon = (ImageView) itemView.findViewById(R.id.iv_mailtype);
        mailTypeText = (TextView) itemView.findViewById(R.id.goods_mailtype);

        promptPriceText = (TextView) itemView.findViewById(R.id.tv_promp_price);
        promptTimeText = (TextView) itemView.findViewById(R.id.tv_promp_time);
        guanshuiLayout = (RelativeLayout) itemView.findViewById(R.id.layout_guanshui);
        seeWebviewText = (TextView) itemView.findViewById(R.id.tv_seewebview);
        nynjClickLayout = itemView.findViewById(R.id.layout_nynj_click);
        discountThreeLayout = itemView.findViewById(R.id.layout_discount_three);
        manbipeiLayout = itemView.findViewById(R.id.layout_manbipei);
        manbipeiTitleText = (TextView) itemView.findViewById(R.id.tv_mianpei_title);
        nynjText = (TextView) itemView.findViewById(R.id.tv_nynj);
        couponLayout = (RelativeLayout) itemView.findViewById(R.id.layout_coupon);
        couponTitleText = (TextView) itemView.findViewById(R.id.tv_coupon_title);
        tariffTipText = (TextView) itemView.findViewById(R.id.goods_detail_guangshui_tip);

        adverView = (DraweeView) itemView.findViewById(R.id.item_goods_detail_adver);


        // Both start hidden; showCoupon and bindGoodsInfo reveal them when their data is present.
        couponLayout.setVisibility(View.GONE);
        bindLayout.setVisibility(View.GONE);

        /*售罄标签*/
        if (!TextUtils.isEmpty(goodsDetail.getIs_on_sale()) && "0".equals(goodsDetail.getIs_on_sale())) {
            soldText.setVisibility(View.VISIBLE);
            soldText.setText(context.getString(R.string.goodstag_no_sale));
        } else {
            soldText.setText(context.getString(R.string.goodstag_sold));
            soldText.setVisibility("0".equals(goodsDetail.getAddToBuy()) ? View.VISIBLE : View.GONE);
        }

        // 品牌关注状态
        updateCareState(false);

        // 秒杀显示与否
        showMiaosha();

        //绑定商品信息
        bindGoodsInfo();

        // 折扣
        showDiscountTag();

        // Each call appends a new banner view to the board.
        addPicBanner(advertiseBoard);// 添加商品图片广告
        //领取优惠券
        showCoupon();
        // 显示广告
        showAdver();
    }

    /**
     * 显示广告
     */
    private void showAdver() {
        // The click listener is attached only when an advert image exists, so the advert branch of
        // onClick is reached only in that case.
        if (adverView != null) {
            DebugLog.logObject("商品详情广告", "成功获取广告信息====已经有商品主体数据===UI开始刷新");
            if (!TextUtils.isEmpty(goodsDetail.adverImg)) {
                DebugLog.logObject("商品详情广告", "img不为空");
                adverView.setVisibility(View.VISIBLE);
                adverView.setImage(goodsDetail.adverImg);
                adverView.setOnClickListener(this);
            } else {
                DebugLog.logObject("商品详情广告", "img为空");
                adverView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 查看优惠券
     */
    private void showCoupon() {
        // The layout is shown when couponList has at least one entry. The title is set even when
        // the layout stays hidden, falling back to get_coupon_msg when couponTitle is empty.
        if (couponLayout != null && goodsDetail != null) {
            couponLayout.setVisibility(goodsDetail.couponList != null && goodsDetail.couponList.size() > 0
                    ? View.VISIBLE : View.GONE);
            couponTitleText.setText(TextUtils.isEmpty(goodsDetail.couponTitle)
                    ? context.getString(R.string.get_coupon_msg) : goodsDetail.couponTitle);

        }
    }

    /**
     * 显示折扣标签
     */
    private void showDiscountTag() {
        // Reads goodsDetailInfo without a null check, so the activity must have loaded it before
        // the holder is built. Only the first tag counts, the same rule the layout_nynj_click
        // branch of onClick uses.
        ArrayList<GoodsDetailInfo.TagBean> tags = ((GoodsDetailsActivity) context).goodsDetailInfo.getTags();
        GoodsDetailInfo.TagBean tagBean = tags != null && tags.size() > 0 ? tags.get(0) : null;

        if (tagBean != null && !TextUtils.isEmpty(tagBean.getName())) {
            discountThreeLayout.setVisibility(View.VISIBLE);
            nynjText.setText(tagBean.getName());
        } else {
            discountThreeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The advert view is not registered here; showAdver registers it only when an image exists.
     */
    private void bindClickListeners() {
        careText.setOnClickListener(this);
        guanshuiLayout.setOnClickListener(this);// 点击关税按钮
        seeWebviewText.setOnClickListener(this);
        nynjClickLayout.setOnClickListener(this);
        manbipeiLayout.setOnClickListener(this);
        brandLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
    }

    /**
     * 初始化关注动画
     */
    public void initAnimations() {
        // X stays at 0 while Y goes from 0 to -1.0 of the view's own height, so careLayout slides
        // up by its full height.
        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f);

        animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(1000);
        // playCareAnimation starts translateAnimation on its own, so it needs its own 1000 ms
        // duration.
        translateAnimation.setDuration(1000);
    }

    /**
     * 绑定商品信息
     */
    private void bindGoodsInfo() {
        // 关税
        if (TextUtils.isEmpty(goodsDetail.getTariff())) {
            // 免关税
            tariffTipText.setText(context.getString(R.string.no_tariff));
            tariffTipText.setTextColor(context.getResources().getColor(R.color.txt_notice_color_blue));
        } else {
            try {
                double tariff = Double.parseDouble(goodsDetail.getTariff());
                if (tariff == 0) {
                    // 免关税
                    tariffTipText.setText(context.getString(R.string.no_tariff));
                    tariffTipText.setTextColor(context.getResources().getColor(R.color.txt_notice_color_blue));
                } else {
                    // 有关税
                    tariffTipText.setText(context.getString(R.string.tariff));
                    tariffTipText.setTextColor(context.getResources().getColor(R.color.txt_grey_more));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // 有关税
                tariffTipText.setText(context.getString(R.string.tariff));
                tariffTipText.setTextColor(context.getResources().getColor(R.color.txt_grey_more));
            }
        }

        // 商品名称
        if (TextUtils.isEmpty(goodsDetail.getGoods_title())) {
            goodsTitleText.setText("");
        } else {
            // The title and the maidian text are rendered as HTML.
            goodsTitleText.setText(Html.fromHtml(goodsDetail.getGoods_title()));
        }
        if (TextUtils.isEmpty(goodsDetail.getMaidian())) {
            // Empty maidian only hides the view; otherwise the text is set but the visibility is
            // left as it is.
            maidianText.setVisibility(View.GONE);
        } else {
            maidianText.setText(Html.fromHtml(goodsDetail.getMaidian()));
        }
        // 价格
        if (goodsDetail.getShop_price().contains(".")) {
            String[] split = null;
            try {
                // split takes a regex, so the dot is escaped.
                split = goodsDetail.getShop_price().split("\\.");
                priceText.setText(context.getString(R.string.rmb) + split[0]);
                priceMinText.setText("." + split[1]);
                priceMinText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                priceText.setText(context.getString(R.string.rmb) + goodsDetail.getShop_price());
                priceMinText.setVisibility(View.GONE);
            }
        } else {
            priceText.setText(context.getString(R.string.rmb) + goodsDetail.getShop_price());
            priceMinText.setVisibility(View.GONE);
        }
        // 市场价 这里添加了是否秒杀的逻辑 如果处于秒杀不显示市场价
        GoodsDetailInfo.PrompBean miaosha = ((GoodsDetailsActivity) context).goodsDetailInfo.getMiaosha();
        if (miaosha != null && miaosha.getIs_show() == 1) {
            marketPriceText.setVisibility(View.GONE);
        } else {
            marketPriceText.setText(context.getString(R.string.rmb) + goodsDetail.getMarket_price());
            // 添加删除线
            marketPriceText.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            marketPriceText.setVisibility(View.VISIBLE);
        }

        // 折扣
        discountText.setText(goodsDetail.getDiscount() + "折");
        discountText.setVisibility(View.GONE);
        if ("2".equals(goodsDetail.getBindtype())) {
            // 单价
            bindLayout.setVisibility(View.VISIBLE);
            bindIcon.setImageResource(R.drawable.danjia_new_icon);
            bindPriceText.setText(context.getString(R.string.rmb) + goodsDetail.getBindprice());
        } else if ("3".equals(goodsDetail.getBindtype())) {
            // 立省价
            bindLayout.setVisibility(View.VISIBLE);
            bindIcon.setImageResource(R.drawable.lisheng_new_icon);
            bindPriceText.setText(context.getString(R.string.rmb) + goodsDetail.getBindprice());
        } else {
            discountText.setVisibility(View.VISIBLE);
        }
        // One try covers both the tags and the source label, so an exception in the tag loop also
        // skips the source and manbipei setup.
        try {
            // 商品标签 最多显示4个
            if (goodsDetail != null && goodsDetail.getTitleTagList() != null) {
                // The loop walks the whole list but builds views for only the first four. The 7dp
                // right margin goes on every tag except the last in the full list; with six tags,
                // all four shown tags get the margin.
                for (int i = 0; i < goodsDetail.getTitleTagList().size(); i++) {
                    if (i < 4) {
                        GoodsTitleTag tag = (GoodsTitleTag) goodsDetail.getTitleTagList().get(i);
                        TextView tv = new TextView(context);
                        if (i != goodsDetail.getTitleTagList().size() - 1) {
                            // 添加LayoutParams（setMargins用到）
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(0, 0, CommonUtils.dipToPx(context, 7), 0);
                            tv.setLayoutParams(lp);
                        }

                        tv.setMinHeight(CommonUtils.dipToPx(context, 20));
                        // Padding is 15 raw pixels while the minimum height is 20dp and the text
                        // size is 12sp.
                        tv.setPadding(15, 0, 15, 0);
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextSize(12);
                        tv.setTextColor(context.getResources().getColor(R.color.white));

                        // Color.parseColor throws on a string it cannot parse; the outer catch
                        // then stops the remaining tags and the source block.
                        if (!TextUtils.isEmpty(tag.color)) {
						/*自定义圆角*/
                            float[] outerR = {5, 5, 5, 5, 5, 5, 5, 5};

                            RoundRectShape rr = new RoundRectShape(outerR, null, null);//第一个参数为外圆角信息，第二第三分别为内边距和内圆角信息

                            ShapeDrawable drawable = new ShapeDrawable(rr);//新建一个shape
                            drawable.getPaint().setColor(Color.parseColor(tag.color));
                            tv.setBackgroundDrawable(drawable);
                        } else {
                            tv.setBackgroundResource(R.drawable.xml_corner_orange_red);
                        }

                        if (!TextUtils.isEmpty(tag.name)) {
                            tv.setText(tag.name);
                        }
                        // Inserted at index i, so the tags keep their list order at the front of
                        // the container.
                        tagContainer.addView(tv, i);
                    }
                }
            }

            // Source 2 sets only the mianshui text and keeps the icon's layout background, 3 sets
            // the zhiyou text and icon, and any other number hides both views. Both views are made
            // visible before parsing.
            if (!"".equals(goodsDetail.getSource()) && goodsDetail.getSource() != null) {
                mailTypeIcon.setVisibility(View.VISIBLE);
                mailTypeText.setVisibility(View.VISIBLE);
                switch (Integer.parseInt(goodsDetail.getSource())) {
                    case 2: // 免税
                        mailTypeText.setText(R.string.mianshui);
                        break;
                    case 3: // 直邮
                        mailTypeText.setText(R.string.zhiyou);
                        mailTypeIcon.setBackgroundResource(R.drawable.gdt_zhiyou);
                        break;
                    default:
                        mailTypeIcon.setVisibility(View.GONE);
                        mailTypeText.setVisibility(View.GONE);
                        break;
                }

                // 换货
                if (goodsDetail.getGoodsDetailShowPay().getIs_show() == 1) {
                    DebugLog.log("getGoodsDetailShowPay setTitle");
                    mailTypeIcon.setVisibility(View.VISIBLE);
                    mailTypeText.setVisibility(View.VISIBLE);
                    mailTypeText.setText(R.string.huanhuo);
                    mailTypeIcon.setBackgroundResource(R.drawable.gdt_huan);
                    manbipeiLayout.setVisibility(View.VISIBLE);
                    manbipeiTitleText.setText(goodsDetail.getGoodsDetailShowPay().getTitle());
                } else {
                    manbipeiLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        countryText.setText(String.valueOf(goodsDetail.getCountry()));
        // The flag image loads asynchronously and shows empty_photo until it arrives.
        Glide.with(context)
                .load(goodsDetail.getCoutry_flag())
                .placeholder(R.drawable.empty_photo)
                .into(countryIcon);
    }

    /**
     * 显示秒杀 已经判空
     */
    private void showMiaosha() {
        // Acts only when the miaosha is_show is 1 and the activity is not finishing. The tip shows
        // start_name while start_left_time is above 0 and end_name otherwise; getCountdownParts
        // repeats this choice on every tick, counting elapsed time.
        if (goodsDetail != null) {
            GoodsDetailInfo.PrompBean miaosha = ((GoodsDetailsActivity) context).goodsDetailInfo.getMiaosha();
            if (miaosha != null && miaosha.getIs_show() == 1 && !((GoodsDetailsActivity) context).isFinishing()) {
                if (priceText != null) {
                    priceText.setTextColor(Color.parseColor("#a0a0a0"));
                    priceText.getPaint().setFlags(
                            Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }

                promptLayout.setVisibility(View.VISIBLE);
                promptIcons.setText(miaosha.getName());
                promptPriceText.setText(context.getString(R.string.rmb) + miaosha.getPrice());

                // 秒杀开始显示
                if (miaosha.getStart_left_time() > 0) {
                    promptTimeTipText.setText(miaosha.getStart_name());
                } else {
                    promptTimeTipText.setText(miaosha.getEnd_name());
                }

                // Recorded just before the thread starts, so the first tick sees about zero
                // elapsed time.
                startTimeMillis = System.currentTimeMillis();// 倒计时开始
                startCountdown();
            }
        }
    }

    /**
     * 开始商品倒计时
     */
    private void startCountdown() {
        // Joins any earlier thread first, and only then sets the shared flag to true. Setting it
        // earlier would let the old loop keep running. The join can block for up to about a second
        // while the old thread sleeps.
        stopCountdown(); // 先停止之前的倒计时线程
        countdownThread = new Thread(new CountdownTask());
        GoodsDetailsActivity.countdownRunning = true;
        countdownThread.start();
    }

    /**
     * 结束商品倒计时
     */
    private void stopCountdown() {
        // The flag is static on GoodsDetailsActivity, so clearing it ends every CountdownTask loop
        // at its next check, not only this holder's.
        GoodsDetailsActivity.countdownRunning = false;
        // 倒计时线程自身结束时调用此方法，不能等待自己
        if (countdownThread != null && countdownThread != Thread.currentThread()) {
            try {
                countdownThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Clearing the reference and any queued ticks keeps a stopped countdown from updating the
        // text again.
        countdownThread = null;
        if (handler != null) {
            handler.removeMessages(countdownWhat);
        }
    }

    /**
     * 更新品牌关注状态
     */
    public void updateCareState(boolean showAnim) {
        //如果已经关注
        if ("1".equals(goodsDetail.getIs_care())) {
            careText.setText(R.string.caredthisbrand);
            if (showAnim) {
                playCareAnimation();
            } else {
                updateBrandLayout(false);
            }
        } else {
            //没有关注
            careText.setText(R.string.carethisbrand);
            // This local shadows the ImageView field, so the Glide target below is named through
            // this.brandIcon.
            String brandIcon = goodsDetail.getBrand_logo();
            if (TextUtils.isEmpty(brandIcon)) {
                // 没有品牌图标，隐藏品牌信息和关注操作
                updateBrandLayout(false);
            } else {
                Glide.with(context)
                        .load(brandIcon)
                        .placeholder(R.drawable.empty_photo)
                        .into(this.brandIcon);
                brandNameText.setText(goodsDetail.getBrand_name());
            }
        }
    }

    /**
     * 播放关注品牌动画
     */
    private void playCareAnimation() {
        // The listener is attached in the same call, before the animation's first frame, so the
        // end callback still fires. At the end it hides the layouts and clears the animation, so
        // careLayout does not stay at its moved position.
        careLayout.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updateBrandLayout(false);
                careLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * 添加商品图片广告
     */
    public void addPicBanner(LinearLayout advertiseBoard) {
        String[] url = goodsDetail.getPic();
        JSONArray picJson = new JSONArray();
        try {
            for (int j = 0; j < url.length; j++) {
                JSONObject obj = new JSONObject();
                obj.put("head_img", url[j]);
                picJson.put(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (picJson.length() > 0) {
            AdvertiseBanner banner = new AdvertiseBanner((GoodsDetailsActivity) context, advertiseBoard, true, 3000, url);
            View bannerview = banner.createView(picJson);
            advertiseBoard.addView(bannerview);
        }
    }

    /**
     * 更新品牌布局
     */
    public void updateBrandLayout(boolean isShow) {
        brandLayout.setVisibility(View.GONE);
        careLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        ((GoodsDetailsActivity) context).brandBar.setVisibility(isShow ? View.GONE : View.VISIBLE);

        //调整商品头部尺寸
        ViewGroup.LayoutParams lp = goodsHeadLayout.getLayoutParams();
        lp.height = CommonUtils.dipToPx(context, 280);
        goodsHeadLayout.setLayoutParams(lp);
    }

    // 请求关注品牌和取消关注品牌
    private void requestCare() {
        loggedIn = LoginManager.getInstance().isLoggedIn();
        if (!loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ((GoodsDetailsActivity) context).startActivityForResult(intent, 801);
        } else {
            String brandId = null;
            if (goodsDetail != null) {
                brandId = goodsDetail.getBrand_id();
            }

            if (TextUtils.isEmpty(brandId)) {
                Toast.makeText(context, "Missing brandId!", Toast.LENGTH_SHORT).show();
            } else if (CommonUtils.checkLoggedIn(context)) {
                ProgressHelper.showMessageResId(context, R.string.loading, true);
                if ("1".equals(goodsDetail.getIs_care())) {
                    // 已经关注，可取消关注
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("brand_id", brandId);
                    params.put("care_type", "0");
                    RequestHelper.requestWithParams(careWhat, ApiPaths.brandCare, params, this);
                } else {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("brand_id", brandId);
                    params.put("care_type", "1");
                    RequestHelper.requestWithParams(countdownWhat, ApiPaths.brandCare, params, this);
                }
            }
        }
    }

    /**
     * 处理关注或取消关注品牌的结果
     */
    private void handleCareResponse(String response, boolean toCare) {
        // The defaults stay as they are when parsing fails; optString with a null fallback gives
        // null when msg is absent, so the string resources below take its place.
        int code = -1;
        String msg = null;
        try {
            JSONObject obj = NBSJSONObjectInstrumentation.init(response);
            code = obj.optInt("code", -1);
            msg = obj.optString("msg", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A toast appears only for a new care; an uncare updates the view silently.
        if (code == 0) {
            if (TextUtils.isEmpty(msg)) {
                if (toCare) {
                    msg = context.getResources().getString(R.string.carebrandsuc);
                } else {
                    msg = context.getResources().getString(R.string.uncarebrandsuc);
                }
            }
            if (toCare) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

            // 更新商品关注状态
            goodsDetail.setIs_care(toCare ? "1" : "0");
            if (toCare) {
                careText.setText(R.string.caredthisbrand);
                // 延时关闭提示
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateCareState(true);
                        handler.removeCallbacks(this);
                    }
                }, 2000);
            } else {
                careText.setText(R.string.carethisbrand);
                // Here toCare is false, so this shows careLayout and hides the activity's
                // brandBar.
                updateBrandLayout(!toCare);
            }
        } else { // 失败
            if (TextUtils.isEmpty(msg)) {
                msg = context.getResources().getString(R.string.carebrandfail);
            }
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getCountdownParts always returns three parts, so the indexes are in range.
     */
    private void updateCountdownText() {
        String[] times = getCountdownParts();
        promptTimeText.setText(times[0] + ":"
                + times[1] + ":" + times[2]);
    }

    /**
     * Left times are in seconds and elapsed time is in milliseconds. Example: start_left_time 10,
     * end_left_time 3600, 4000 ms elapsed gives 10000-4000 = 6000 ms with start_name. At 12000 ms
     * elapsed the start value is negative, so 3600000-12000 = 3588000 ms with end_name. Negative
     * results clamp to 0; a missing miaosha gives 0 as well.
     */
    private String[] getCountdownParts() {
        String[] times = null;
        long timeMills = 0;

        GoodsDetailsActivity activity = (GoodsDetailsActivity) context;
        if (activity.goodsDetailInfo != null && !activity.isFinishing()) {
            GoodsDetailInfo.PrompBean miaosha = activity.goodsDetailInfo.getMiaosha();
            if (miaosha != null) {
                // 秒杀开始显示
                if (miaosha.getStart_left_time() * 1000 - getElapsedMillis() > 0) {
                    timeMills = miaosha.getStart_left_time();
                    promptTimeTipText.setText(miaosha.getStart_name());
                } else {
                    timeMills = miaosha.getEnd_left_time();
                    promptTimeTipText.setText(miaosha.getEnd_name());
                }
            }

            timeMills = timeMills * 1000;
            timeMills = timeMills - getElapsedMillis();
            if (timeMills < 0) {
                timeMills = 0;
            }

            String format = CommonUtils.formatDuration(timeMills);
            times = format.split(":");
        }

        // A finishing activity, missing info, or a formatted string that does not split into
        // exactly three parts all show 00:00:00.
        if (times == null || times.length != 3) {
            times = new String[]{"00", "00", "00"};
        }

        return times;
    }

    /**
     * 计算倒计时开始后已经过去了多久
     */
    public long getElapsedMillis() {
        // Measured on the wall clock from startTimeMillis, which showMiaosha sets.
        return System.currentTimeMillis() - startTimeMillis;
    }

    @Override
    public void onClick(View v) {
        String brandId = null;// 品牌ID
        // Every branch runs between this enter call and the exit call at the end, because no case
        // returns early.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.layout_brand:
                // 查看品牌专区
                if (goodsDetail != null) {
                    brandId = goodsDetail.getBrand_id();
                }
                if (TextUtils.isEmpty(brandId)) {
                    Toast.makeText(context, "Missing brandId!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, BrandZoneActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("brandId", brandId);
                    context.startActivity(intent);
                }
                break;

            case R.id.tv_carebrand:
                // 关注和取消关注
                AnalyticsHelper.trackEvent(context, "商品详情页", "关注");
                requestCare();
                break;
            case R.id.tv_seewebview:
                GoodsDetailsActivity activity = (GoodsDetailsActivity) context;
                // Scrolls to the last item of the activity's goods list.
                int i = activity.goodsList.adapter.getItemCount() - 1;
                activity.goodsList.recyclerView.smoothScrollToPosition(i);// 滑动到列表最后一项
                break;
            case R.id.layout_guanshui:
                // 查看关税
                ((GoodsDetailsActivity) context).showTariffInfo();
                break;
            case R.id.item_goods_detail_adver://广告
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", goodsDetail.adverTitle);
                intent.putExtra("url", goodsDetail.adverUrl);
                context.startActivity(intent);
                break;
            // Uses the first tag, the same one showDiscountTag displays. With no tag or an empty
            // url nothing opens; an empty tag title falls back to app_name.
            case R.id.layout_nynj_click:
                String url = null;
                String title = null;
                ArrayList<GoodsDetailInfo.TagBean> tags = ((GoodsDetailsActivity) context).goodsDetailInfo.getTags();
                GoodsDetailInfo.TagBean tagBean = tags != null && tags.size() > 0 ? tags.get(0) : null;
                if (tagBean != null) {
                    url = tagBean.getUrl();
                    title = tagBean.getTitle();
                    if (TextUtils.isEmpty(title)) {
                        title = context.getString(R.string.app_name);
                    }
                }
                if (!TextUtils.isEmpty(url)) {
                    Intent webIntent = new Intent(context, WebViewActivity.class);
                    webIntent.putExtra("title", title);
                    webIntent.putExtra("url", url);
                    context.startActivity(webIntent);
                }
                break;
            case R.id.layout_coupon:
                // 领取优惠券
                ((GoodsDetailsActivity) context).showCoupons();
                break;
            case R.id.layout_manbipei:
                ((GoodsDetailsActivity) context).showManbipei();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Posts a tick and then sleeps 1000 ms while the shared flag is true and the handler exists.
     * Interruptions are swallowed, so only the flag ends the loop. On exit it calls stopCountdown
     * from this thread, which skips the join.
     */
    public class CountdownTask implements Runnable {
        @Override
        public void run() {
            while (GoodsDetailsActivity.countdownRunning && handler != null) {
                handler.sendEmptyMessage(countdownWhat);
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
            stopCountdown();
        }
    }

    // 关注品牌的回调
    @Override
    public void onSuccess(int requestCode, Object values, String responseStr) {
        if (!((GoodsDetailsActivity) context).isFinishing()) {
            DebugLog.logObject("GoodsDesHolder", responseStr);
            String errCode = null;
            try {
                JSONObject obj = NBSJSONObjectInstrumentation.init(responseStr);

                errCode = obj.optString("code");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ("0".equals(errCode)) {
                switch (requestCode) {
                    case countdownWhat:
                        handleCareResponse(responseStr, true);
                        break;
                    case careWhat:
                        handleCareResponse(responseStr, false);
                        break;
                }
            }
        }
    }

    // 关注品牌的回调
    @Override
    public void onFailure2(int requestCode, Object values, String responseStr) {
        // Both care request codes dismiss the progress and show requestfailed; other codes are
        // ignored.
        switch (requestCode) {
            case countdownWhat:
            case careWhat:
                ProgressHelper.dismiss();
                Toast.makeText(context, R.string.requestfailed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onComplete(int requestCode, Object obj) {
        // Dismisses the progress for any request code, whatever the outcome.
        ProgressHelper.dismiss();
    }
}
