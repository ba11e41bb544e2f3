/*
 * Hosts the bottom tab bar and swaps tab fragments (home, cart, mine, category, zone) in one
 * shared container, creating each on first use and hiding the rest in a single transaction. On
 * creation it starts the analytics and proxy helpers, picks the first tab from the launching
 * intent, syncs login state, opens any link kept by the launch screen, checks for an update and
 * loads share info. The cart badge counts goods: for a logged-in user it comes from a cart.cart
 * request routed through TabRequestCallback into onDataLoaded, and for a guest it is summed from
 * CartCache.localGoods. Tab indices are 1 home, 2 cart, 3 mine, 5 category and 6 zone, and
 * onClick, selectTab, showFragment and highlightTab must all agree on them.
 */
package com.valvato.wzhouhui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.activity.BaseFragmentActivity;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.activity.MyCouponActivity;
import com.valvato.wzhouhui.modelPersonal.fragment.MineFragment;
import com.valvato.wzhouhui.modelZone.fragment.ZoneFragment;
import com.valvato.wzhouhui.modelCart.fragment.CartFragment;
import com.valvato.wzhouhui.modelCart.data.CartParser;
import com.valvato.wzhouhui.fragment.StoreFragment;
import com.valvato.wzhouhui.bean.CartBean;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;
import com.valvato.wzhouhui.modelZone.bean.ShareZoneBean;
import com.valvato.wzhouhui.logic.MainActivityListener;
import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.logic.ResponseCallback;
import com.valvato.wzhouhui.logic.UpdateChecker;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.api.CartCache;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.valvato.wzhouhui.logic.util.HttpClient;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.modelCategory.fragment.CategoryFragment;
import com.valvato.wzhouhui.modelHome.tab.HomeTabFragment;
import com.valvato.wzhouhui.modelHome.HomeHelper;
import com.valvato.wzhouhui.modelHome.common.state.AppState;
import com.valvato.wzhouhui.support.prefs.AppPrefs;
import com.valvato.wzhouhui.support.widget.imgselector.MultiImageSelectorActivity;
import com.solnedex.jauker.widget.BadgeView;
import com.albetor.sdk.proxy.Proxy;
import com.tendcloud.appcpa.ShoppingCart;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener,MainActivityListener {

	private HomeTabFragment homeFragment;
	private StoreFragment storeFragment;
	private CategoryFragment categoryFragment;
	private CartFragment cartFragment;
	private MineFragment wzhFragment;
	private MineFragment accountFragment;
	/**
	 * These getters return null until their tab has been selected once, because showFragment
	 * creates each fragment lazily; home is usually created in onCreate unless the intent asks for
	 * the cart.
	 */
	public MineFragment getMineFragment() { return wzhFragment; }
	public HomeTabFragment getHomeTabFragment() { return homeFragment; }
	public ZoneFragment getZoneFragment() { return zoneFragment; }
	/**
	 * Each activity instance owns one RouteManager, while getStoreManager calls
	 * StoreManager.getInstance() each time instead of keeping a field.
	 */
	private final com.valvato.wzhouhui.model.home.manager.RouteManager routeManager = new com.valvato.wzhouhui.model.home.manager.RouteManager();
	public com.valvato.wzhouhui.model.home.manager.RouteManager getRouteManager() { return routeManager; }
	public com.valvato.wzhouhui.model.store.helper.StoreManager getStoreManager() { return com.valvato.wzhouhui.model.store.helper.StoreManager.getInstance(); }
	/** 五洲圈的发布按钮：和底部的分享照片按钮一样（未登录先去登录） */
	public void openPublish() { onClick(zonePhoto); }
	public View noticeIcon;
	private ZoneFragment zoneFragment;
	
	/**
	 * Starting at -1 lets the first selectTab call pass its currentTab != index check for
	 * whichever tab it asks for.
	 */
	private int currentTab = -1;		// 当前选中的tab页的索引，-1未选择
	
	private RelativeLayout homeTab,cartTab,wzhTab,classifyTab,zoneLayout;			// 底部切换选项的布局
	private LinearLayout cartContent;				//购物车布局
	private ImageView zonePhoto;	// 分享照片按钮
	private TextView numberText;
	private Animation fadeAnim,scaleLargerAnim,scaleShowAnim;
	/**
	 * True while scaleShowAnim runs, as set by its listener in initViews; selectTab ignores
	 * requests during that time, so a second switch cannot start mid-animation.
	 */
	private boolean animating;
	private BadgeView cartBadge;
	/**
	 * Holds the sum of goods_number over the cart items, not the number of rows. updateCartBadge
	 * adjusts it locally, and refreshCartBadge or onDataLoaded recompute it from scratch.
	 */
	private int cartCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is set here and cleared again in onDestroy, so it is true only while this
		// activity exists.
		AppContext.hasMainActivity = true;
		AppUtils.init(this, false, 60 * 1000);
		Proxy.supportWebview(getApplication()); //同时支持webview
		Proxy.start(getApplication());
		setContentView(R.layout.activity_main);
		
		// Views must be bound before selectTabFromIntent, because selectTab reads and changes the
		// tab layouts and the zone photo button.
		initViews();
		//根据Intent选择tab
		selectTabFromIntent();
		//检测登录状态
		refreshLoginState();
		// Runs after the first tab is chosen, so a kept goods or coupon page opens on top of the
		// main screen.
		openKeptLink();
		// 检查版本更新
		upgradeHelper = new UpdateChecker();
		// The listener is attached before checkUpdate, so the check result reaches
		// upgradeListener.
		upgradeHelper.setUpdateListener(upgradeListener);
		upgradeHelper.checkUpdate(this);
		
		loadShareInfo();
	}


	private String currentUserId="0";
	/**
	 * AppUtils.getUserId yields "0" for a guest. Any other id marks LoginManager as logged in, and
	 * the later cart and share requests send this id as uid.
	 */
	private void refreshLoginState(){
		// 检测是否已登录
		currentUserId = AppUtils.getUserId(getApplicationContext());
		if(currentUserId.equals("0")){
			LoginManager.getInstance().setLoggedIn(false);
		}else{
			LoginManager.getInstance().setLoggedIn(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
		// 刷新购物车的数量
		refreshCartBadge();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}

	/**
	 * Changes the badge by num without a network call. Example: count 3 with add 2 gives 5 and
	 * shows the badge; count 3 with remove 5 clamps to 0 and hides it. Adding 0 to a count of 0
	 * leaves the badge's visibility unchanged.
	 */
	public void updateCartBadge(boolean add,int num){
		// 刷新购物车的数量
		if (add) {
			cartCount += num;
			cartBadge.setBadgeCount(cartCount,99);
			if(cartCount > 0){
				setBadgeHidden(false);
			}
		} else {
			cartCount -= num;
			if(cartCount < 0) cartCount = 0;
			cartBadge.setBadgeCount(cartCount,99);
			if(cartCount == 0){
				setBadgeHidden(true);
			}
		}
	}
	
	public void setBadgeHidden(boolean hidden){
		// Visibility is changed through badgeHandler, so callers on any thread can use this
		// method. That handler was built with the looper of the thread that constructed the
		// activity.
		Message msg = new Message();
		msg.obj = hidden; 
		badgeHandler.sendMessage(msg);
	}
	
	// 刷新购物车的数量
	private void refreshCartBadge(){
		// The badge is re-attached to the cart icon on every call. A logged-in user's count
		// arrives later from loadCartCount. A guest's count is summed at once: local items with 1
		// and 3 goods give 4, and a null list gives 0.
		cartBadge.setTargetView(cartContent);
		cartBadge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
		cartBadge.setTextSize(9);
		if (LoginManager.getInstance().isLoggedIn()) {
			loadCartCount();
		} else {
			this.cartCount = 0;
			ArrayList<CartProduct> goods = CartCache.localGoods;
			if(null != goods){
				for(int i=0;i<goods.size();i++){
					cartCount += goods.get(i).getGoods_number();
				}
			}
			cartBadge.setBadgeCount(this.cartCount,99);
		}
	}

	
	/**
	 * msg.obj must be a Boolean: true hides the badge with GONE and false shows it.
	 */
	private Handler badgeHandler = new Handler(){
		public void handleMessage(Message msg) {
			if((Boolean)msg.obj){
				cartBadge.setVisibility(View.GONE);
			}else{
				cartBadge.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * 获取购物车中商品的数量及详情
	 */
	private void loadCartCount(){
		// 从网络加载最新数据
		currentUserId = AppUtils.getUserId(getApplicationContext());
		// Request code 2 routes the reply to the cart branch of onDataLoaded. The data field is a
		// JSON string, and page_size 1000 lets one page hold up to 1000 rows for the count.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cmd", "cart.cart");
		HashMap<String, Object> reData = new HashMap<String, Object>();
		reData.put("uid", currentUserId);
		reData.put("page", "1");
		reData.put("pageNo", "1");
		reData.put("page_size", "1000");
		params.put("data", JsonUtils.toJson(reData));
		requestData(2, ApiUrls.API_URL, params);
	}

	/**加载分享信息的URL*/
	private void loadShareInfo(){
		currentUserId = AppUtils.getUserId(getApplicationContext());
		// Unlike the cart request, this posts straight to HttpClient with ShareInfoCallback, which
		// fills or clears the shared ShareZoneBean. type is sent as the number 2, not a string.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cmd", ApiCommands.SHARE_INFO);
		HashMap<String, Object> reData = new HashMap<String, Object>();
		reData.put("uid", currentUserId);// 0=游客
		reData.put("type", 2);
		params.put("data", JsonUtils.toJson(reData));
		ShareInfoCallback shareInfoCallback = new ShareInfoCallback();
		HttpClient.post(ApiUrls.API_URL, params, shareInfoCallback);
	}

	/**
	 * 处理Intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//重新设置Intent
		setIntent(intent);
		selectTabFromIntent();
		openKeptLink();
	}

	/**
	 * 打开启动页保存的链接(商品详情或优惠券列表)，只打开一次
	 */
	private void openKeptLink() {
		// A kept goods id takes priority over the coupon list. clearDeepLink runs on every path,
		// so a kept link opens only once.
		String goodsId = AppPrefs.getDeepLinkGoodsId();
		if (!TextUtils.isEmpty(goodsId)) {
			Intent intent = new Intent(this, GoodsDetailsActivity.class);
			intent.putExtra("goodsId", goodsId);
			startActivity(intent);
		} else if (AppPrefs.isOpenCouponList()) {
			// 未登录先去登录
			startActivity(new Intent(this, LoginManager.getInstance().isLoggedIn() ? MyCouponActivity.class : LoginActivity.class));
		}
		AppPrefs.clearDeepLink();
	}

	private void selectTabFromIntent() {
		//TAB为2时跳转到购物车
		Intent intent = getIntent();
		// Only a TAB extra of 2 selects the cart. A missing extra defaults to 1, and any other
		// value also gives home. needAnime is false, so no scale animation plays on launch or on a
		// new intent.
		if (intent.getIntExtra("TAB", 1) == 2) {
			selectTab(2, false);
		} else {
			selectTab(1, false);
		}
	}


	private long lastBackTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// A back press more than 1200 ms after the last recorded press only records the time and
		// shows a toast. A second press within 1200 ms exits through AppUtils.exitApp. Example:
		// presses at 0 and 800 ms exit; presses at 0 and 1500 ms only toast twice. super.onKeyDown
		// is never called for back.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(System.currentTimeMillis() - lastBackTime > 1200){
				lastBackTime = System.currentTimeMillis();
				Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
			}else{
				AppUtils.exitApp();
			}
			result = false;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 初始化控件
	 */
	public void initViews(){
		fadeAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.anim_alphadis);
		scaleLargerAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.anim_scale_lager2normal);
		scaleShowAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.anim_scale_modelshow);
		scaleShowAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
			}
		});
		zonePhoto = (ImageView)findViewById(R.id.iv_zonephoto);
		
		//底部按钮
		homeTab = (RelativeLayout) findViewById(R.id.home_tab);
		classifyTab = (RelativeLayout) findViewById(R.id.classfiy_tab);
		zoneLayout = (RelativeLayout)findViewById(R.id.layout_zone);
		cartTab = (RelativeLayout) findViewById(R.id.cart_tab);
		wzhTab = (RelativeLayout) findViewById(R.id.wzh_tab);
		cartContent = (LinearLayout) findViewById(R.id.cart_content);
		numberText = (TextView) findViewById(R.id.number);
		
		bindTabClicks();
		
		// The badge is created here but attached to cartContent only in refreshCartBadge, which
		// first runs from onResume.
		cartBadge = new BadgeView(getBaseContext());
	}

	private void bindTabClicks() {
		// 绑定底部按钮点击事件
		homeTab.setOnClickListener(this);
		cartTab.setOnClickListener(this);
		wzhTab.setOnClickListener(this);
		classifyTab.setOnClickListener(this);
		zoneLayout.setOnClickListener(this);
		zonePhoto.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// layout_zone first switches to tab 6 and then swaps the zone tab for the photo button.
		// The photo button, also reached through openPublish, opens the image picker when logged
		// in and the login page otherwise. Unknown ids fall back to home.
		switch (v.getId()) {
		case R.id.home_tab:
			selectTab(1,true);
			break;
		case R.id.cart_tab:
			selectTab(2,true);
			break;
		case R.id.wzh_tab:
			selectTab(3,true);
			break;
		case R.id.classfiy_tab:
			selectTab(5,true);
			break;
		case R.id.layout_zone:
			selectTab(6,true);
			toggleZoneLayout(true);
			break;
		case R.id.iv_zonephoto:	// 直接跳转到选择照片页面分享
			if(LoginManager.getInstance().isLoggedIn()){
				startActivity(new Intent(getApplicationContext(),
						MultiImageSelectorActivity.class));
			}else{
				startActivity(new Intent(getApplicationContext(),
						LoginActivity.class));
			}
			break;
		default:
			selectTab(1,true);
			break;
		}
	}

	/**
	 * 切换微情主页图片
	 */
	private void toggleZoneLayout(boolean show){
		// true hides the zone tab with INVISIBLE, so it keeps its space in the bar, and shows the
		// photo button in its place; false restores the zone tab and removes the button.
		if(show){
			zoneLayout.setVisibility(View.INVISIBLE);
			zonePhoto.setVisibility(View.VISIBLE);
		}else{
			if(zonePhoto.isShown()){
			}
			zoneLayout.setVisibility(View.VISIBLE);
			zonePhoto.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 选择栏目
	 */
	@Override
	public void selectTab(int index,boolean needAnime) {
		// The request is ignored if index is already current or an animation is running. Leaving
		// tab 6 restores the zone tab. For the cart, a TalkingData cart holding one item with "0"
		// ids and zero amounts is reported.
		if(currentTab != index && !animating){
			if(index != 6)
				toggleZoneLayout(false);
			currentTab = index;
			showFragment(index,needAnime);
			highlightTab(index);
			if(index == 2){
				ShoppingCart shoppingCart = ShoppingCart.createShoppingCart();
				shoppingCart.addItem("0", "0", "0", 0, 0);
				TalkingDataAppCpa.onViewShoppingCart(shoppingCart);
			}
		}
	}
	
	/**点击了分类按钮*/
    public void openCategory() {
        // If selectTab went ahead, showFragment has already assigned categoryFragment, so the null
        // check only skips selectPage when the switch was refused before the fragment ever
        // existed.
        selectTab(5,true);
        if (categoryFragment != null) {
            categoryFragment.selectPage(1);// 选择品牌页
        }
    }
	
	/**
	 * 显示View
	 * @param index 选择的分类
	 */
	@SuppressLint("NewApi")
	private void showFragment(int index,boolean needAnime) {
			// 开启一个Fragment事务
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		if (storeFragment != null) {
			// Every existing fragment is hidden first, and the chosen one is shown later in the
			// same transaction, so only one is ever visible after commit.
			transaction.hide(storeFragment);
		}
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (categoryFragment != null) {
			transaction.hide(categoryFragment);
		}
		if (cartFragment != null) {
			transaction.hide(cartFragment);
		}
		if (wzhFragment != null) {
			transaction.hide(wzhFragment);
		}
		if (accountFragment != null) {
			transaction.hide(accountFragment);
		}
		if (zoneFragment != null){
			transaction.hide(zoneFragment);
		}
		View needAnimeView = null;
			// default covers index 1 and any unknown value. Re-selecting an existing cart fragment
			// calls loadCart, so its contents refresh on each visit.
			switch (index) {
			case 2:
			    // 显示购物车页面
			    if (cartFragment == null) {
			        cartFragment = new CartFragment(this);
			        transaction.add(R.id.fragment_container, cartFragment);
			    }else{
			    	cartFragment.loadCart();
			    	// 更新购物车界面
				}
			    transaction.show(cartFragment);
			    needAnimeView = cartFragment.getRootView();
			    break;
			case 3:
			    // 显示微惠页面
				if (wzhFragment == null) {
					wzhFragment = new MineFragment(this);
					transaction.add(R.id.fragment_container, wzhFragment);
				}
				transaction.show(wzhFragment);
				needAnimeView = wzhFragment.inflateRootView(LayoutInflater.from(this));
			    break;
			case 5:
			    // 显示分类页面
				if (categoryFragment == null) {
                    categoryFragment = new CategoryFragment(this);
                    transaction.add(R.id.fragment_container, categoryFragment);
                }
                transaction.show(categoryFragment);
                needAnimeView = categoryFragment.createRootView();
			    break;
			case 6:
				// 显示微情页面
				if (zoneFragment == null) {
					zoneFragment = new ZoneFragment(this);
					transaction.add(R.id.fragment_container, zoneFragment);
				}
				transaction.show(zoneFragment);
				needAnimeView = zoneFragment.inflateView();
				break;
			default:
				// 显示首页
				if (homeFragment == null) {
                    homeFragment = new HomeTabFragment(this);
                    transaction.add(R.id.fragment_container, homeFragment);
                }
                transaction.show(homeFragment);
                needAnimeView = homeFragment.inflateRootView();
				break;
			}
			
		// commitAllowingStateLoss commits even after the state has been saved, accepting that this
		// tab switch may be lost on restore instead of throwing.
		transaction.commitAllowingStateLoss();
		if(needAnimeView != null && needAnime){
			needAnimeView.startAnimation(scaleShowAnim);
		}
	}

	/**
	 * 根据点击的Tab切换不同的选中状态
	 * @param index 选择Tab项
	 */
	private void highlightTab(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearTabSelection();
		// Indices must match those in onClick; an index with no case leaves every tab unselected
		// after clearTabSelection.
		switch (index) {
		case 1:
			homeTab.setSelected(true);
			break;
		case 2:
			cartTab.setSelected(true);
			break;
		case 3:
			wzhTab.setSelected(true);
			break;
		case 5:
			classifyTab.setSelected(true);
			break;
		case 6:
			zoneLayout.setSelected(true);
			break;
		default:
			break;
		}
	}


	/**
	 * 清空掉所有的选中状态。
	 */
	private void clearTabSelection() {
		//去除按钮选择状态
		homeTab.setSelected(false);
		cartTab.setSelected(false);
		wzhTab.setSelected(false);
		classifyTab.setSelected(false);
		zoneLayout.setSelected(false);
	}

	@Override
	protected void onDataLoaded(int requestCode, String data) {
		// Null or empty bodies are dropped without a message. Unparseable JSON leaves errorCode
		// null, which shows the generic failure toast, and any code other than "0" shows a toast
		// with that code. Only request 2 is handled: the count is rebuilt from goods_number of
		// each returned item.
		if (null == data || "".equals(data)) {
			return;
		}
		String errorCode = null;
		try {
			JSONObject json = new JSONObject(data);
			errorCode = json.optString("code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ("0".equals(errorCode)) {
			switch (requestCode) {
			case 2:
				CartBean cartBean = CartParser.parseCart(data);
				if (null != cartBean) {
					ArrayList<CartProduct> cartGoods = cartBean.getData().getCartGoods();
					cartCount = 0;
					if(null != cartGoods){
						for(int i=0;i<cartGoods.size();i++){
							cartCount += cartGoods.get(i).getGoods_number();
						}
					}
					cartBadge.setBadgeCount(cartCount,99);
				}
				break;
			}
		} else {
			if (errorCode == null) {
				Toast.makeText(this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "返回失败 code=" + errorCode, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDataError(int requestCode, String error) {
		
	}

	@Override
	protected void onRequestFinished(int requestCode) {
	}

	@Override
	public void requestData(int requestCode, String actionUrl,
			HashMap<String, String> params) {
		// The callback carries requestCode, so each reply returns through onDataLoaded,
		// onDataError and onRequestFinished with the code that started it.
		HttpClient.postParams(actionUrl, new MyTextRequestParams(params),
				new MainActivity.TabRequestCallback(requestCode));
	}
	
	class TabRequestCallback extends ResponseCallback {

		private int requestCode;

		public TabRequestCallback(int requestCode) {
			this.requestCode = requestCode;
		}
		
		@Override
		public void onFinish() {
			onRequestFinished(requestCode);
		}

		@Override
		public void onSuccess(String t) {
			onDataLoaded(requestCode, t);
		}

		@Override
		public void onFailure(Throwable error, String strMsg) {
			onDataError(requestCode, strMsg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 1 and 2 refresh home or cart through HomeHelper, but only with result code 888.
		// Any other request code goes to homeFragment if it has been created.
		switch (requestCode) {
		case 1:
			// 返回刷新主页
			if(resultCode == 888){
				HomeHelper.refreshHome();
			}
			break;
		case 2:
			// 返回刷新购物车
			if(resultCode == 888){
				HomeHelper.refreshCart();
			}
			break;
		default:
			// 首页tab页(网页)的登录等结果
			if (homeFragment != null) {
				homeFragment.dispatchActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears both flags set while this activity was alive, after super.onDestroy.
		AppState.active = false;
		AppContext.hasMainActivity = false;
	}

	/**
	 * On code "0", five fields are copied from the data object into the ShareZoneBean singleton.
	 * Another code or a network error sets them all to empty strings. A parse exception is only
	 * logged, so values already set may remain.
	 */
	class ShareInfoCallback extends ResponseCallback{

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				JSONObject json = new JSONObject(t);
				String code = json.optString("code"); 
				if("0".equals(code)){
					json = json.optJSONObject("data");
					ShareZoneBean instance = ShareZoneBean.getInstance();
					instance.setAmount(json.optString("amount"));
					instance.setDesc(json.optString("desc"));
					instance.setText(json.optString("text"));
					instance.setTitle(json.optString("title"));
					instance.setUrl(json.optString("url"));
				}else{
					ShareZoneBean instance = ShareZoneBean.getInstance();
					instance.setAmount("");
					instance.setDesc("");
					instance.setText("");
					instance.setTitle("");
					instance.setUrl("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(Throwable error) {
			super.onError(error);
			ShareZoneBean instance = ShareZoneBean.getInstance();
			instance.setAmount("");
			instance.setDesc("");
			instance.setText("");
			instance.setTitle("");
			instance.setUrl("");
		}



		@Override
		public void onFinish() {
			super.onFinish();
		}
		
	}
	
	
	private UpdateChecker upgradeHelper;
	
	/**
	 * When an update is needed, a dialog that cannot be cancelled offers download or cancel. OK
	 * downloads the APK from url and passes force on. Cancel calls LoginManager.exit only when the
	 * update is forced; otherwise it just closes the dialog.
	 */
	private UpdateChecker.UpdateListener upgradeListener = new UpdateChecker.UpdateListener(){

		/**有新版本时提示升级*/
		@Override
		public void onUpdateFound(final boolean needUpdate, final boolean force, final String url,
				String version, String desc) {
			if(needUpdate){
				String body = UpdateChecker.pickText(version, desc);
				DialogUtils.showDialog(MainActivity.this, MainActivity.this
						.getString(R.string.sureupgrade), body, MainActivity.this
						.getString(R.string.dialog_ok), null, MainActivity.this
						.getString(R.string.dialog_cancel),
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								MainActivity.this.upgradeHelper.downloadApk(MainActivity.this,
										url, force);
							}
						}, null, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(force){
									LoginManager.getInstance().exit();
								}
							}
						}).setCancelable(false);
			}
		}

		@Override
		public void onCheckStart() {
		}

		@Override
		public void onCheckFailed() {
		}
		
	};

}
