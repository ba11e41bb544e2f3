/*
 * Shows one group-buy offer for the goods id passed in the intent, and handles the actions a user
 * can take on it. loadDetail sends a request, and HttpRequest calls back onRequestSuccess or
 * onRequestFailure with a request id that routes the JSON to one handle method. The detail handler
 * fills detailBean, then calls bindDetail when the response carries a tuan_id and
 * bindDetailWithoutTuan otherwise; both binders restart the countdown and load the HTML
 * description. The bottom buttons start the join, open and add-to-cart requests, and a successful
 * join, a completed share after an open, and the open-error dialog all call loadDetail again.
 * detailBean, lastRefreshTime and countdownExpired are shared by the binders, the click handler
 * and the timer Handler.
 */
package com.valvato.wzhouhui.modelHome;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.model.cart.activity.ConfirmOrderActivity;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.model.mine.activity.OrdersActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.api.CartCache;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.valvato.wzhouhui.logic.util.HttpRequest;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.support.ShareHelper;
import com.valvato.wzhouhui.logic.widget.EmptyViewHelper;
import com.valvato.wzhouhui.logic.widget.MResizableImageView;
import com.valvato.wzhouhui.modelHome.bean.TuanGouDetailBean;
import com.valvato.wzhouhui.modelHome.bean.TuanPerson;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamBuyDetailsActivity extends BaseActivity implements View.OnClickListener, HttpRequest.RequestCallback {
	private View 				backLayout,
								bottomLeftLayout,
								bottomRightLayout,
								iconLayout,
								flashSaleView,
								loadingView,
								joinedTeamLayout,//已成团
								headLayout,//有成团，已参团，成团可分享头部
								oldPriceLayout,
								bottomSettleLayout;  // 结束

	private WebView 			webView;
	private TextView 			titleView,
								goodsTitleView,
								goodsContentView,
								oldPriceView,
								nowPriceView,
								tuanCountView,
								baotuanNumView,
								leftTimeView,
								savedPriceView,
								bottomLeftTopView,
								bottomLeftBottomView,
								bottomRightTopView,
								bottomRightBottomView,
								settleTextView,//结束文字
								chengtuanTextView;//成团提示语
	private MResizableImageView goodsImageView;
	private ImageView 			avatarOneView,//成团时， 几个人显示几个头像View
								avatarTwoView,
								avatarThreeView,
								statusImageView,
								iconBottomView;

	/**
	 * Baseline for the countdown: tickCountdown subtracts the time elapsed since this moment from
	 * left_time.
	 */
	private long 				lastRefreshTime; //最后刷新时间
	/**
	 * Parsed state of the last successful detail response. It stays null until then, which is why
	 * every click path checks it. handleOpenResponse also writes tuan_id into it.
	 */
	private TuanGouDetailBean 	detailBean;
	/**
	 * Flag used by tickCountdown. It is set while the remaining time is positive and cleared when
	 * the time reaches zero, so the reload after expiry is scheduled once per crossing instead of
	 * on every 100 ms tick.
	 */
	private boolean 			countdownExpired;
	/**
	 * Ids passed to HttpRequest and echoed back to onRequestSuccess and onRequestFailure, which
	 * switch on them to pick a handler.
	 */
	private final int 			REQUEST_DETAIL = 1,
								REQUEST_JOIN = 2,
								REQUEST_CART = 3,
								REQUEST_OPEN = 4;

	/**
	 * Taken from the "goods_id" intent extra and sent with both the detail request and the open
	 * request.
	 */
	private String 				goodsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teambuy_details);
		initViews();
	}

	private void initViews() {
		// Must be read before loadDetail runs at the end of initViews, because the detail request
		// sends it.
		goodsId = getIntent().getStringExtra("goods_id");

		backLayout = findViewById(R.id.layout_back);
		iconLayout = findViewById(R.id.layout_icon);
		bottomLeftLayout = findViewById(R.id.layout_bottom_left);
		bottomRightLayout = findViewById(R.id.layout_bottom_right);
		goodsImageView = (MResizableImageView) findViewById(R.id.icon);
		flashSaleView = findViewById(R.id.baokuan);
		goodsTitleView = (TextView) findViewById(R.id.tv_goodstitle);
		goodsContentView = (TextView) findViewById(R.id.tv_goodscontent);
		oldPriceView = (TextView) findViewById(R.id.oldprice);
		nowPriceView = (TextView) findViewById(R.id.nowprice);
		tuanCountView = (TextView) findViewById(R.id.tv_tuan);
		leftTimeView = (TextView) findViewById(R.id.tv_lefttime);
		loadingView = findViewById(R.id.loading);
		savedPriceView = (TextView) findViewById(R.id.zaishengprice);
		statusImageView = (ImageView) findViewById(R.id.zhuangtai_image_icon);
		baotuanNumView = (TextView) findViewById(R.id.baotuan_num);
		joinedTeamLayout = findViewById(R.id.yichengtuan_layout);
		headLayout = findViewById(R.id.head_layout);
		avatarOneView = (ImageView) findViewById(R.id.person_icon_one);
		avatarTwoView = (ImageView) findViewById(R.id.person_icon_two);
		avatarThreeView = (ImageView) findViewById(R.id.person_icon_three);
		bottomLeftTopView = (TextView) findViewById(R.id.tv_bottom_left_top);
		bottomLeftBottomView = (TextView) findViewById(R.id.tv_bottom_left_bottom);
		bottomRightTopView = (TextView) findViewById(R.id.tv_bottom_right_top);
		bottomRightBottomView = (TextView) findViewById(R.id.tv_bottom_right_bottom);
		oldPriceLayout = findViewById(R.id.goumai_oldprice);
		// The old-price strip is clickable, and onClick opens the plain goods page for
		// detailBean's goods id.
		oldPriceLayout.setOnClickListener(this);
		bottomSettleLayout = findViewById(R.id.layout_bottom_jiesu);
		settleTextView = (TextView) findViewById(R.id.text_botton_jiesu);
		chengtuanTextView = (TextView) findViewById(R.id.chengtuan_botton_text);
		iconBottomView = (ImageView) findViewById(R.id.icon_bottom);

		// 标题栏部分
		titleView = (TextView) findViewById(R.id.tv_head);
		titleView.setText(R.string.goods_details);
		// webView部分
		webView = (WebView) findViewById(R.id.webview);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.getSettings().setJavaScriptEnabled(true);   //允许使用js
		// 设置滚动条是否覆盖在内容上
		webView.setVerticalScrollbarOverlay(true);
		// 使用宽视口
		webView.getSettings().setUseWideViewPort(true);
		// 设置WebView是否使用预览模式加载界面
		webView.getSettings().setLoadWithOverviewMode(true);
		//单列布局
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		//启用内置缩放控件
		webView.getSettings().setBuiltInZoomControls(true);
		//支持缩放
		webView.getSettings().setSupportZoom(true);

		backLayout.setOnClickListener(this);
		bottomLeftLayout.setOnClickListener(this);
		bottomRightLayout.setOnClickListener(this);

		//暂无数据面板
		EmptyViewHelper.getInstance(this).init(this, findViewById(R.id.include_nodatafound), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retry from the empty/error panel re-runs the same detail request.
				loadDetail();
			}
		});

		//加载详情
		loadDetail();

	}

	/**
	 * 加载团购详情数据
	 * */
	private void loadDetail() {
		// Puts the panel into its loading state. handleDetailResponse or onRequestFailure later
		// switches it to content or error.
		EmptyViewHelper.getInstance(this).showLoading();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("uid", AppUtils.getUid(activityContext));
		paramMap.put("goods_id", goodsId);
		HttpRequest.request(REQUEST_DETAIL, "three.detail", paramMap, this);
	}

	/**
	 * 解析团购详情数据
	 * */
	@SuppressWarnings("deprecation")
	private void handleDetailResponse(String json) {

		// A response that arrives after the activity has started finishing is dropped before any
		// view is touched.
		if (isFinishing())
			return;

		try {
			JSONObject jsonObject = new JSONObject(json);
			String code = jsonObject.optString("code");
			// Any code other than "0" shows the error panel, which offers a retry.
			if ("0".equals(code)) {
				// If the data or goods object is missing, optJSONObject returns null and the next
				// optString throws NullPointerException. The catch below turns that into the error
				// panel.
				jsonObject = jsonObject.optJSONObject("data");
				jsonObject = jsonObject.optJSONObject("goods");
				TuanGouDetailBean bean = new TuanGouDetailBean();
				bean.setGoods_id(jsonObject.optString("goods_id"));
				bean.setGoods_title(jsonObject.optString("goods_title"));
				bean.setShop_price(jsonObject.optString("shop_price"));
				bean.setActivity_price(jsonObject.optString("activity_price"));
				bean.setGoods_number(jsonObject.optString("goods_img"));
				bean.setGoods_img(jsonObject.optString("goods_img"));
				bean.setShort_desc(jsonObject.optString("short_desc"));
				bean.setGoods_desc(jsonObject.optString("goods_desc"));
				bean.setStatus(jsonObject.optString("status"));
				bean.setStatus_remark(jsonObject.optString("status_remark"));
				bean.setLeft_time(jsonObject.optString("left_time"));
				bean.setJoin_count(jsonObject.optString("join_count"));
				bean.setTotal(jsonObject.optString("total"));
				bean.setTuan_id(jsonObject.optString("tuan_id"));
				bean.setSecret(jsonObject.optString("secret"));

				// setUsers is called only when the users array exists. Without the array, the bean
				// keeps whatever users value it had when it was constructed.
				JSONArray jsonArray = jsonObject.optJSONArray("users");
				ArrayList<TuanPerson> users = new ArrayList<TuanPerson>();
				if (null != jsonArray) {
					JSONObject userJson = null;
					for (int i = 0; i < jsonArray.length(); ++i) {
						userJson = jsonArray.optJSONObject(i);
						TuanPerson person = new TuanPerson();
						person.setAvatar(userJson.optString("avatar"));
						person.setNickname(userJson.optString("nickname"));
						person.setUser_id(userJson.optString("user_id"));
						users.add(person);
					}
					bean.setUsers(users);
				}
				// Stored before binding, so the countdown and the click handlers see the new data
				// even if a binder throws.
				detailBean = bean;

				// A non-empty tuan_id means the response describes a team the binder must show.
				// The two binders lay out the head and the bottom bar differently.
				if (null != bean && !StringUtils.isEmpty(bean.getTuan_id()))
					bindDetail(bean);
				else
					bindDetailWithoutTuan(bean);

			} else {
				EmptyViewHelper.getInstance(this).showError();
				return;
			}

			// Reached only after binding finished without throwing. A parse error inside either
			// binder, such as a non-numeric price or status, lands in the catch and shows the
			// error panel instead.
			EmptyViewHelper.getInstance(this).showContent();
		} catch (Exception e) {
			e.printStackTrace();
			EmptyViewHelper.getInstance(this).showError();
		}

	}

	/**
	 * 加入团购
	 * */
	private void joinTeam(String passport) {
		// The loading dialog stays up until handleJoinResponse or onRequestFailure dismisses it.
		LoadingDialog.show(this, R.string.loading, true);
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("uid", AppUtils.getUid(activityContext));
		// The team code typed into the passport dialog is sent as "secret". No goods id goes with
		// it.
		paramMap.put("secret", passport);
		HttpRequest.request(REQUEST_JOIN, "three.join", paramMap, this);
	}

	/**
	 * 解析加入团购返回的数据
	 * */
	private void handleJoinResponse(String json) {

		if (isFinishing())
			return;

		LoadingDialog.dismiss();
		try {
			JSONObject responseJson = new JSONObject(json);
			String code = responseJson.optString("code");
			String msg = responseJson.optString("msg");
			// On success the server's msg is replaced by the local success text, and the detail is
			// reloaded behind the dialog. On any other code the server's msg is shown as it is.
			if ("0".equals(code)) {
				//重新加载详情
				loadDetail();
				msg = getString(R.string.sucjointeam);
			}
			DialogUtils.showTextDialog(this, null,
					msg, "确认", null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.requestfailed, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 添加到购物车
	 * */
	private void addToCart() {
		LoadingDialog.show(this, R.string.loading, true);
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("uid", AppUtils.getUid(activityContext));
		// Reads detailBean, so this can only run after a detail response has been parsed.
		paramMap.put("goodsId", detailBean.getGoods_id());
		paramMap.put("goodsNums", "1");
		paramMap.put("buyNow", "1");
		// The tracking call that follows turns shop_price into an integer count of hundredths with
		// BigDecimal, so "12.34" gives 1234. A non-numeric price makes BigDecimal throw
		// NumberFormatException after the request has already been sent.
		HttpRequest.request(REQUEST_CART, "cart.add", paramMap, this);
		//统计TalkingData - 添加到购物车
		TalkingDataAppCpa.onAddItemToShoppingCart(detailBean.getGoods_id(), "", detailBean.getGoods_title(), (new BigDecimal(detailBean.getShop_price()).multiply(new BigDecimal("100"))).intValue(), 1);
	}

	/**
	 * 解析添加到购物车返回的数据
	 * */
	private void handleCartResponse(String json) {

		if (isFinishing())
			return;

		LoadingDialog.dismiss();

		try {
			JSONObject responseJson = new JSONObject(json);
			String code = responseJson.optString("code");
			String msg = responseJson.optString("msg");
			if ("0".equals(code)) {
				// No extras are attached to the intent. On a non-zero code the server's msg is
				// toasted instead.
				Intent intent = new Intent();
				intent.setClass(this, ConfirmOrderActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.requestfailed, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 创建团购
	 * */
	private void showCreateTeamDialog() {
		// Asks for confirmation first. Only the OK listener sends the open request; cancel does
		// nothing.
		DialogUtils
			.showResDialog(this, 0, R.string.surecreateteam,
				R.string.dialog_ok, 0, R.string.dialog_cancel, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						LoadingDialog.show(TeamBuyDetailsActivity.this, R.string.loading, true);
						HashMap<String, Object> paramMap = new HashMap<String, Object>();
						paramMap.put("uid", AppUtils.getUid(activityContext));
						// Uses goodsId rather than detailBean, so the open request does not depend
						// on a parsed detail.
						paramMap.put("goods_id", goodsId);
						HttpRequest.request(REQUEST_OPEN, "three.open", paramMap, TeamBuyDetailsActivity.this);
					}
				}, null, null);
	}

	/**
	 * 解析创建团购返回的数据
	 * */
	private void handleOpenResponse(String json) {

		if (isFinishing())
			return;

		LoadingDialog.dismiss();

		try {
			JSONObject responseJson = new JSONObject(json);
			String code = responseJson.optString("code");
			String msg = responseJson.optString("msg");
			if ("0".equals(code)) {
				// A success response must carry a data object. If it is missing, the
				// NullPointerException is caught and the request-failed toast is shown.
				String secret = responseJson.optJSONObject("data").optString("secret");
				String tuanid = responseJson.optJSONObject("data").optString("tuan_id");
				// Writing tuan_id into the bean now makes later clicks take the in-team branch
				// before any reload arrives.
				detailBean.setTuan_id(tuanid);
				// The share link is the team share base URL followed by the team id and the
				// sharing user's id.
				String url = ApiUrls.TEAM_SHARE_URL
						+ detailBean.getTuan_id() + "&from=" + userId;
				detailBean.getShort_desc();
				String content = getString(R.string.teambuysharedesc);
				// The saving is shop price minus activity price, truncated to a whole number: 100
				// and 70.5 give 29. If either price fails to parse, price stays 0 and the title is
				// only the goods title.
				int price = 0;
				try {
					price = (int) (Double.parseDouble(detailBean.getShop_price())
							- Double.parseDouble(detailBean.getActivity_price()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				String shareTitle = (price > 0 ? "一起抱团儿，立省" + price + "元。" : "")
						+ detailBean.getGoods_title();
				ShareHelper.share(this,
						shareTitle,
						content,
						detailBean.getGoods_img(),
						url, secret, new UMShareListener() {

							@Override
							public void onResult(SHARE_MEDIA media) {
								// Only a completed share reloads the detail. Errors and cancels
								// leave the screen as it was.
								loadDetail();
							}

							@Override
							public void onError(SHARE_MEDIA media, Throwable throwable) {
							}

							@Override
							public void onCancel(SHARE_MEDIA media) {
							}
						}, 1);
			} else {
				// On a non-zero code, the confirm button of the message dialog reloads the detail.
				DialogUtils.showTextDialog(this, null,
						msg, "确认", null, null, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								loadDetail();
							}
						}, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.requestfailed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 绑定团购详情
	 * */
	@SuppressWarnings("deprecation")
	private void bindDetail(TuanGouDetailBean bean) {
		// The grey backdrop and hidden image stay until Picasso reports success. On error only the
		// spinner is removed, so the grey box remains.
		iconLayout.setBackgroundColor(getResources().getColor(R.color.tcolor_very_light_gray));
		goodsImageView.setVisibility(View.INVISIBLE);
		if (StringUtils.isEmpty(bean.getGoods_img())) {
			loadingView.setVisibility(View.GONE);
		} else {
			Picasso.with(getApplicationContext()).load(bean.getGoods_img())
				.config(CartCache.BITMAP_CONFIG)
				.placeholder(R.drawable.empty_photo)
				.into(goodsImageView,
					new Callback() {
						@Override
						public void onSuccess() {
							iconLayout.setBackgroundColor(Color.TRANSPARENT);
							goodsImageView.setVisibility(View.VISIBLE);
							loadingView.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							loadingView.setVisibility(View.GONE);
						}
					});
		}
		// The activity price is shown truncated: "59.9" becomes 59.
		int now = (int)(Double.parseDouble(bean.getActivity_price()));
		String nowText = now + "";
		goodsTitleView.setText(bean.getGoods_title());
		goodsContentView.setText(bean.getShort_desc());
		oldPriceView.setText(getString(R.string.rmb)
				+ bean.getShop_price());
		nowPriceView.setText(nowText);
		tuanCountView.setText("已有" + bean.getJoin_count() + "人参团");
		// Same truncation for the saving: shop 100 and activity 60.5 give 39.5, shown as 39.
		double saved = Double.parseDouble(bean.getShop_price())
				- Double.parseDouble(bean.getActivity_price());
			savedPriceView.setText("再省" + getString(R.string.rmb) + (int) saved);
		baotuanNumView.setText("已有" + bean.getTotal() + "人参团");
		headLayout.setVisibility(View.VISIBLE);
		// The status picks the case below: 1 ended, 2 sold out, 3 waiting, 4 formed, 5 bought, as
		// the case comments say. Any other value hides the status badge and the joined strip. A
		// non-numeric status throws, and the caller shows the error panel.
		int status = Integer.parseInt(bean.getStatus());
		statusImageView.setVisibility(View.VISIBLE);
		oldPriceLayout.setVisibility(View.VISIBLE);
		// These colours and visibilities are set before the switch, so each case only overrides
		// what differs.
		bottomLeftLayout
			.setBackgroundColor(getResources().getColor(R.color.light_blue));
		bottomRightLayout.setBackgroundColor(getResources().getColor(R.color.wuzhouhui_theme_color));
		switch (status) {
		// 结束
		case 1:
			statusImageView.setImageResource(R.drawable.jiesu_icon);
			bottomRightLayout.setVisibility(View.GONE);
			bottomSettleLayout.setVisibility(View.VISIBLE);
			bottomLeftTopView.setVisibility(View.GONE);
			bottomLeftBottomView.setText("逛逛其它团");
			settleTextView.setText("团购已结束");
			break;
		// 抢光
		case 2:
			statusImageView.setImageResource(R.drawable.qiangguang_icon);
			bottomRightLayout.setVisibility(View.GONE);
			bottomSettleLayout.setVisibility(View.VISIBLE);
			bottomLeftTopView.setVisibility(View.GONE);
			bottomLeftBottomView.setText("逛逛其它团");
			settleTextView.setText("团购已抢光");
			break;
		// 等待成团
		case 3:
			bottomLeftTopView.setVisibility(View.GONE);
			bottomLeftBottomView.setText("逛逛其它团");
			bottomRightTopView.setText("本团口令" + bean.getSecret());
			bottomRightBottomView.setText("告诉更多人");
			statusImageView.setImageResource(R.drawable.dengdai_icon);
			joinedTeamLayout.setVisibility(View.VISIBLE);
			// The team size is taken as 3 here: a total of "1" gives 2 still needed.
			int cha = 3 - Integer.parseInt(bean.getTotal());
			chengtuanTextView.setText("还差" + cha + "人成团，大家赶紧拉朋友过来");
			break;
		// 成功
		case 4:
			bottomLeftTopView.setVisibility(View.GONE);
			bottomLeftBottomView.setText("逛逛其它团");
			statusImageView.setImageResource(R.drawable.chengtuanok_icon);
			joinedTeamLayout.setVisibility(View.VISIBLE);
			bottomRightTopView.setText("参团成功");
			bottomRightBottomView.setText("立即购买");
			oldPriceLayout.setVisibility(View.INVISIBLE);
			break;
		// 已购买
		case 5:
			// The bought layout is shown only when exactly 3 people are counted. Otherwise only
			// the joined strip is hidden, and the bottom texts keep whatever they already held.
			int count = Integer.parseInt(bean.getTotal());
			if (count == 3) {
				bottomLeftTopView.setVisibility(View.GONE);
				bottomLeftBottomView.setText("逛逛其它团");
				statusImageView.setImageResource(R.drawable.chengtuanok_icon);
				joinedTeamLayout.setVisibility(View.VISIBLE);
				bottomRightTopView.setText("我已购买");
				bottomRightBottomView.setText("查看订单");
			} else {
				joinedTeamLayout.setVisibility(View.GONE);
			}

			break;
		default:
			statusImageView.setVisibility(View.GONE);
			joinedTeamLayout.setVisibility(View.GONE);
			break;
		}
		if (null != bean.getUsers()) {
			// Fills as many of the three avatar slots as there are users. A list of 0 or of more
			// than 3 fills none of them. An empty avatar URL leaves its slot as it was.
			switch (bean.getUsers().size()) {
			case 1:
				if (!StringUtils.isEmpty(bean.getUsers().get(0)
						.getAvatar()))
					Picasso.with(getApplicationContext()).load(bean.getUsers().get(0).getAvatar())
						.config(CartCache.BITMAP_CONFIG)
						.placeholder(R.drawable.empty_photo)
						.into(avatarOneView);
				break;
			case 2:
				if (!StringUtils.isEmpty(bean.getUsers().get(0)
						.getAvatar()))
					Picasso.with(getApplicationContext()).load(bean.getUsers().get(0).getAvatar())
						.config(CartCache.BITMAP_CONFIG)
						.placeholder(R.drawable.empty_photo)
						.into(avatarOneView);
				if (!StringUtils.isEmpty(bean.getUsers().get(1)
						.getAvatar()))
					Picasso.with(getApplicationContext()).load(bean.getUsers().get(1).getAvatar())
						.config(CartCache.BITMAP_CONFIG)
						.placeholder(R.drawable.empty_photo)
						.into(avatarTwoView);
				break;
			case 3:
				if (!StringUtils.isEmpty(bean.getUsers().get(0)
						.getAvatar()))
					Picasso.with(getApplicationContext()).load(bean.getUsers().get(0).getAvatar())
						.config(CartCache.BITMAP_CONFIG)
						.placeholder(R.drawable.empty_photo)
						.into(avatarOneView);
				if (!StringUtils.isEmpty(bean.getUsers().get(1)
						.getAvatar()))
					Picasso.with(getApplicationContext()).load(bean.getUsers().get(1).getAvatar())
						.config(CartCache.BITMAP_CONFIG)
						.placeholder(R.drawable.empty_photo)
						.into(avatarTwoView);
				if (!StringUtils.isEmpty(bean.getUsers().get(2)
						.getAvatar()))
					Picasso.with(getApplicationContext()).load(bean.getUsers().get(2).getAvatar())
						.config(CartCache.BITMAP_CONFIG)
						.placeholder(R.drawable.empty_photo)
						.into(avatarThreeView);
				break;
			default:
				break;
			}
			// The bottom icon gets the first user's avatar whenever the list is non-empty,
			// whatever the size switch did.
			if (!bean.getUsers().isEmpty() && !StringUtils.isEmpty(bean.getUsers().get(0)
					.getAvatar()))
				Picasso.with(getApplicationContext()).load(bean.getUsers().get(0).getAvatar())
					.config(CartCache.BITMAP_CONFIG)
					.placeholder(R.drawable.empty_photo)
					.into(iconBottomView);
		}
		// Restarts the countdown from the left_time just parsed.
		startCountdown();
		// 加载描述
		loadDescription(bean.getGoods_desc());
	}

	@SuppressWarnings("deprecation")
	private void bindDetailWithoutTuan(TuanGouDetailBean bean) {
		// Same image loading as bindDetail, except that no placeholder is set and the URL is also
		// handed to the view.
		iconLayout.setBackgroundColor(getResources().getColor(R.color.tcolor_very_light_gray));
		goodsImageView.setVisibility(View.INVISIBLE);
		if (StringUtils.isEmpty(bean.getGoods_img())) {
			loadingView.setVisibility(View.GONE);
		} else {
			goodsImageView.setImgUrl(bean.getGoods_img());
			Picasso.with(getApplicationContext()).load(bean.getGoods_img())
					.config(CartCache.BITMAP_CONFIG)
					.into(goodsImageView,
							new Callback() {
								@Override
								public void onSuccess() {
									iconLayout.setBackgroundColor(Color.TRANSPARENT);
									goodsImageView.setVisibility(View.VISIBLE);
									loadingView.setVisibility(View.GONE);
								}

								@Override
								public void onError() {
									loadingView.setVisibility(View.GONE);
								}
							});
		}
		int now = (int)(Double.parseDouble(bean.getActivity_price()));
		String nowText = now + "";
		// Without a team, the head section, status badge and joined strip start hidden. Only
		// statuses 1 and 2 bring the badge back.
		headLayout.setVisibility(View.GONE);
		goodsTitleView.setText(bean.getGoods_title());
		goodsContentView.setText(bean.getShort_desc());
		// Unlike in bindDetail, the old price is shown without the currency prefix.
		oldPriceView.setText(bean.getShop_price());
		nowPriceView.setText(nowText);
		tuanCountView.setText("已有" + bean.getJoin_count() + "人参团");
		double saved = Double.parseDouble(bean.getShop_price())
				- Double.parseDouble(bean.getActivity_price());
		savedPriceView.setText("再省" + getString(R.string.rmb) + (int) saved);
		statusImageView.setVisibility(View.GONE);
		joinedTeamLayout.setVisibility(View.GONE);
		int status = Integer.parseInt(bean.getStatus());
		switch (status) {
		// Status 0 swaps the bottom colours relative to bindDetail: the left side gets the theme
		// colour and the right side light blue.
		case 0:
			bottomLeftLayout
			.setBackgroundColor(getResources().getColor(R.color.wuzhouhui_theme_color));
			bottomRightLayout.setBackgroundColor(getResources().getColor(R.color.light_blue));
			break;
		case 1:
			statusImageView.setVisibility(View.VISIBLE);
			statusImageView.setImageResource(R.drawable.jiesu_icon);
			bottomRightLayout.setVisibility(View.GONE);
			bottomSettleLayout.setVisibility(View.VISIBLE);
			bottomLeftTopView.setVisibility(View.GONE);
			bottomLeftBottomView.setText("逛逛其它团");
			settleTextView.setText("团购已结束");
			break;
		case 2:
			statusImageView.setVisibility(View.VISIBLE);
			statusImageView.setImageResource(R.drawable.qiangguang_icon);
			bottomRightLayout.setVisibility(View.GONE);
			bottomSettleLayout.setVisibility(View.VISIBLE);
			bottomLeftTopView.setVisibility(View.GONE);
			bottomLeftBottomView.setText("逛逛其它团");
			settleTextView.setText("团购已抢光");
			break;
		default:
				break;
		}
		startCountdown();
		// 加载描述
		loadDescription(bean.getGoods_desc());
	}

	// 0：刷新倒计时；1：倒计时结束后重新加载详情
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tickCountdown();
				break;
			// Fires 2 s after the countdown reaches zero. It dismisses the dialog that
			// tickCountdown showed, then reloads, which rebinds and restarts the countdown.
			case 1:
				LoadingDialog.dismiss();
				loadDetail();
				break;
			default:
				break;
			}
		}
	};

	private void startCountdown() {
		// Skipped once the activity is finishing, so the loop does not restart during teardown.
		if (!isFinishing()) {
			// Resets the baseline, so elapsed time is counted from the moment the new left_time
			// was bound.
			lastRefreshTime = System.currentTimeMillis(); //返回以毫秒为单位的当前时间
			// Removing pending ticks first keeps a single tick loop. Every bind ends here, so
			// without this line each reload would add another loop running alongside.
			stopCountdown();
			timerHandler.sendEmptyMessage(0);
		}
	}

	private void stopCountdown() {
		// Removes only tick messages. A pending reload message 1 still fires.
		timerHandler.removeMessages(0);
	}

	/**
	 * 滴答滴答，更新剩余秒数
	 */
	private void tickCountdown() {
		if (null != detailBean) {
			// millis stays 0 if left_time is not a number. The catch keeps the loop alive, and the
			// display shows all zeros.
			long millis = 0;
			try {
				// Remaining time is left_time seconds × 1000 minus the time since lastRefreshTime.
				// For example, left_time "120" bound 30 s ago gives 120000 − 30000 = 90000 ms.
				millis = Long
					.valueOf(detailBean.getLeft_time())
					* 1000
					- (System.currentTimeMillis() - lastRefreshTime);
				if (!countdownExpired && millis > 0) {
					countdownExpired = true;
				}
				// Only a countdown that was seen positive triggers the reload, so a team whose
				// left_time is already 0 when bound is not reloaded again and again.
				if (countdownExpired && millis <= 0) {
					countdownExpired = false;
					if (!isFinishing()) {
						LoadingDialog.show(this, R.string.loading, true);
						timerHandler.sendEmptyMessageDelayed(1, 2000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			String time = formatCountdown(millis);
			leftTimeView.setText(time);
		}
		// Rescheduled even when detailBean is null, so the loop keeps ticking every 100 ms until
		// stopCountdown removes it.
		timerHandler.sendEmptyMessageDelayed(0, 100);// 滴答滴答，过100毫秒再滴答
	}

	/**
	 * @param millis 要格式化的毫秒数
	 * @return 格式化后的剩余时间
	 */

	private String formatCountdown(long millis) {
		// A negative remaining time is shown as zero.
		if (millis < 0) {
			millis = 0;
		}
		// Splits the time into days, hours, minutes and seconds by successive remainders. For
		// example, 90061000 ms is 86400000 + 3600000 + 60000 + 1000, which gives 1天01时01分01秒.
		// Hours, minutes and seconds are padded to two digits; days are not.
		long day = millis / (1000 * 60 * 60 * 24);
		long hour = (millis - day * 3600 * 1000 * 24) / (1000 * 60 * 60);
		long minute = (millis - day * 3600 * 1000 * 24 - hour * 3600 * 1000)
				/ (1000 * 60);
		long second = (millis - day * 3600 * 1000 * 24 - hour * 3600 * 1000 - minute
				* 60 * 1000) / 1000;
		String h = String.valueOf(hour);
		h = h.length() < 2 ? ("0" + h) : h;
		String m = String.valueOf(minute);
		m = m.length() < 2 ? ("0" + m) : m;

		String d = String.valueOf(day);
		String s = String.valueOf(second);
		s = s.length() < 2 ? ("0" + s) : s;
		return d + "天" + h + "时" + m + "分" + s + "秒";
	}

	/**
	 * 加载描述
	 */
	private void loadDescription(String description) {
		// Turns the entity-escaped HTML from the server back into markup before it is shown.
		if (null != description) {
			// "&lt;br /&gt;" is removed before the general &lt;/&gt; replacements. In the other
			// order it would become a real <br /> tag. "&amp;" is removed, not turned into "&".
			description = description.replaceAll("&amp;", "")
					.replaceAll("&quot;", "\"")
					.replaceAll("&lt;br /&gt;", "")
					.replaceAll("&lt;", "<")
					.replaceAll("&gt;", ">");
		}
			// The wrapper sets a device-width viewport and caps images at 100% width, so pictures
			// scale to the screen.
			description =  "<html><head>" +
					"<meta name='viewport' content='width=device-width," +
					"user-scalable=yes  initial-scale=1.0, maximum-scale=3.0'>" +
					"<style>img{max-width:100%;width:auto;height:auto;align:middle}</style>" +
					"</head><body>" +
					description + "</body></html>";
		// The base URL is null, so relative links in the description have no page address to
		// resolve against.
		webView.loadDataWithBaseURL(null, description, "text/html", "utf-8",
				null);
	}

	@Override
	public void onRequestSuccess(int what, String json) {
		switch (what) {
		case REQUEST_DETAIL:
			handleDetailResponse(json);
			break;
		case REQUEST_JOIN:
			handleJoinResponse(json);
			break;
		case REQUEST_CART:
			handleCartResponse(json);
			break;
		case REQUEST_OPEN:
			handleOpenResponse(json);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFailure(int what, String json) {
		// A failed detail load shows the error panel with its retry. The other three requests only
		// need the loading dialog dismissed and a toast.
		switch (what) {
		case REQUEST_DETAIL:
			EmptyViewHelper.getInstance(this).showError();
			break;
		case REQUEST_JOIN:
		case REQUEST_CART:
		case REQUEST_OPEN:
			LoadingDialog.dismiss();
			Toast.makeText(this, R.string.requestfailed, Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}

	}

	/**
	 * 输入口令
	 * */
	private void showPassportDialog() {
		AlertDialog.Builder builder = DialogUtils.createBuilder(activityContext);
		View view = LayoutInflater.from(activityContext).inflate(
				R.layout.dialog_edittext, null);
		final EditText editText = (EditText) view.findViewById(R.id.edittext);
		builder.setView(view);
		builder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The input is trimmed, and an empty code shows a toast instead of sending
						// a request. The positive button closes the dialog either way, so the user
						// must reopen it to try again.
						String passport = editText.getText().toString().trim();
						if (passport.length() == 0) {
							Toast.makeText(activityContext, R.string.inputpassport, Toast.LENGTH_SHORT).show();
						} else {
							joinTeam(passport);
						}
					}
				}).setNegativeButton(R.string.dialog_cancel, null).create()
				.show();
	}

	/**
	 * 分享团购
	 * */
	private void shareTeam(String teamId, String uid, final String img,
			final String title, String description) {
		// Builds the same share URL as handleOpenResponse from the given team id and user id. No
		// listener is passed, so finishing this share does not reload the detail.
		final String url = ApiUrls.TEAM_SHARE_URL
				+ teamId + "&from=" + uid;
		detailBean.getShort_desc();
		String content = getString(R.string.teambuysharedesc);

		ShareHelper.share(this, title,
				content,
				img, url, detailBean.getSecret(), null, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_bottom_left:
			// 首先判断是否登陆
			if (!LoginManager.getInstance().isLoggedIn()) {
				startActivity(new Intent(this, LoginActivity.class));
				break;
			}
			if (null != detailBean) {
				int status = Integer.parseInt(detailBean.getStatus());
				// 如果tuan_id为空，就是未加入团
				if (StringUtils.isEmpty(detailBean.getTuan_id())) {
					switch (status) {
					case 1:
					case 2:
						finish();
						break;
					default:
						showPassportDialog();
						break;
					}

				} else {// 代表加入了团，
					finish();
				}
			}
			break;
		case R.id.goumai_oldprice:
			if (null != detailBean) {
				// GoodsDetailsActivity receives the id under the key "goodsId", not the "goods_id"
				// key this screen reads.
				Intent intent = new Intent(this, GoodsDetailsActivity.class);
				intent.putExtra("goodsId", detailBean.getGoods_id());
				startActivity(intent);
			}
			break;
		case R.id.layout_bottom_right:
			// 首先判断是否登陆
			if (!LoginManager.getInstance().isLoggedIn()) {
				startActivity(new Intent(this, LoginActivity.class));
				break;
			}
			if (null != detailBean) {
				// Right button: with no team it opens the create dialog. Inside a team, status 4
				// adds to cart, status 5 opens orders, and any other status shares the team.
				if (StringUtils.isEmpty(detailBean.getTuan_id())) {
					showCreateTeamDialog();
				} else {
					int status = Integer.parseInt(detailBean.getStatus());
					switch (status) {
					case 4:
						addToCart();
						break;
					case 5:
						startActivity(new Intent(this, OrdersActivity.class));
						break;
					default:
						detailBean.getShort_desc();
						String content = getString(R.string.teambuysharedesc);
						// Same truncated saving and title as in handleOpenResponse.
						int price = 0;
						try {
							price = (int) (Double.parseDouble(detailBean.getShop_price())
									- Double.parseDouble(detailBean.getActivity_price()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						String title = (price > 0 ? "一起抱团儿，立省" + price + "元。"
								: "") + detailBean.getGoods_title();
						shareTeam(detailBean.getTuan_id(), userId,
								detailBean.getGoods_img(), title,
								content);
						break;
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Clears the WebView's history and cache, and removes pending tick messages so the Handler
		// stops re-posting for this activity.
		webView.clearHistory();
		webView.clearCache(true);
		stopCountdown();
		super.onDestroy();
	}

	@Override
	public void onRequestStart(int what) {
		
	}

	// BaseActivity's finish hook and the request callback's share this name; both end here.
	@Override
	public void onRequestFinish(int what) {
		onRequestFinished(what);
	}
}
