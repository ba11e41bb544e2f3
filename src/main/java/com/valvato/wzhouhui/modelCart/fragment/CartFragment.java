/*
 * Shows the shopping cart and keeps the row list, totals, select-all box, tab badge and countdown
 * in step with the cart data. Signed-in users work through server requests: request id 1 loads the
 * cart and id 2 covers every edit, and the results come back through onSuccess or onFailure, which
 * replace cartBean and the adapter rows. Guests change the shared AppConfig.cartProducts list in
 * place and call updateSummary directly. updateSummary is where both paths meet: it shows either
 * the empty page or the totals and bottom bar. The loading overlay, keyed by loadingKey, is shown
 * before each request and hidden by the result handlers, and checkout is refused while it is up.
 */
package com.valvato.wzhouhui.modelCart.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.config.AppConfig;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.storage.LocalDataDao;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.widget.CountDownView;
import com.valvato.wzhouhui.logic.widget.DialogHelper;
import com.valvato.wzhouhui.logic.widget.HeadView;
import com.valvato.wzhouhui.logic.widget.PageStatusHelper;
import com.valvato.wzhouhui.logic.widget.SwipeListView;
import com.valvato.wzhouhui.model.cart.activity.ConfirmOrderActivity;
import com.valvato.wzhouhui.modelCart.adapter.CartAdapter;
import com.valvato.wzhouhui.bean.CartBean;
import com.valvato.wzhouhui.modelCart.bean.CartDataError;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;
import com.valvato.wzhouhui.modelCart.data.CartParser;
import com.valvato.wzhouhui.modelCart.goodsdetail.CartActionListener;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.modelOthers.web.BaseFragment;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 购物车
 */
@SuppressLint("ValidFragment")
public class CartFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RequestHelper.ResponseListener, CountDownView.OnCountdownFinishListener,
        CartActionListener {

    private final int modeOne = 1;
    private final int modeTwo = 2;

    private HeadView headView;
    private View rootView;
    private View bottomLayout;
    private SwipeListView listView;
    private CartAdapter cartAdapter;
    private CheckBox checkAllBox;
    private TextView priceText, tipsText, payButton;
    /**
     * Identity key for PageStatusHelper: every call passes this same object, so they all drive the
     * one overlay bound in initViews.
     */
    private Object loadingKey = new Object();
    private CountDownView countDownView;   //购物车倒计时控件

    private LinearLayout countDownLayout; //购物车倒计时控件布局
    private View countDownDivider;
    /**
     * Last parsed server cart. Only the signed-in path writes it; updateSummary reads the server
     * pay amount from it, and checkout reads its error block.
     */
    private CartBean cartBean;  //购物车信息
    /**
     * Row count of the last loaded cart. updateCountDown uses it to decide whether a countdown
     * that has time left is shown.
     */
    private int goodsCount = 0;   //购物车商品列表条数
    /**
     * Set by the one-argument constructor, then replaced with the host activity in initViews.
     */
    private Context context;
    private LayoutInflater inflater;

    /**
     * Sets the inflater early. The no-argument constructor leaves it null until onCreateView
     * assigns it.
     */
    public CartFragment(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public CartFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AnalyticsHelper.pageStart(getActivity(), "购物车");
        this.inflater = inflater;
        // Must run before initViews, because initViews looks up every view inside rootView.
        getRootView();
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the cart on every resume, so returning from checkout or login shows fresh data.
        loadCart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.logValue("CartsFragmentHidden:" + hidden);
        if (hidden) {
            AnalyticsHelper.pageEnd(getActivity(), "购物车");
        } else {
            // Shows the overlay only. It stays up until a handler that calls hideLoading runs:
            // updateSummary with rows, applyEditResult, or onFailure for request id 2.
            showLoading();
            AnalyticsHelper.pageStart(getActivity(), "购物车");
        }
    }


    /**
     * Inflates once and caches the view, so a repeated onCreateView returns the same root. The
     * null parent means no parent layout params are applied.
     */
    public View getRootView() {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frg_carts_main, null);
        }

        return rootView;
    }

    private void initViews() {
        context = getActivity();
        headView = (HeadView) rootView.findViewById(R.id.headview);
        bottomLayout = rootView.findViewById(R.id.layout_bottom);
        listView = (SwipeListView) rootView.findViewById(R.id.listview);
        checkAllBox = (CheckBox) rootView.findViewById(R.id.checkbox);
        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        tipsText = (TextView) rootView.findViewById(R.id.tv_tips);
        payButton = (TextView) rootView.findViewById(R.id.tv_pay);

        headView.setTextCenter(R.string.cart);
        headView.setTextRight(R.string.item_address_edit);
        countDownView = (CountDownView) rootView.findViewById(R.id.cart_countdown);
        //倒计时布局区域
        countDownLayout = (LinearLayout) rootView.findViewById(R.id.cart_ll_countdown);
        countDownDivider = rootView.findViewById(R.id.frg_cart_countdown_divider);
        // The bottom bar and the edit text start hidden. updateSummary reveals them only for a
        // non-empty cart.
        bottomLayout.setVisibility(View.GONE);
        headView.hideRightText();

        // Inside MainActivity the cart is a tab, so there is no back arrow. The left-click handler
        // below likewise finishes only hosts that are not MainActivity.
        if (getActivity() instanceof MainActivity) {
            headView.hideLeftView();
        }

        // The adapter gets the edit text view and this fragment passed twice, so row actions call
        // back into onAddToCart, onRemove, onCheckedChanged2 and onItemClick.
        cartAdapter = new CartAdapter(context, listView, headView.getRightText(), this, this);
        listView.setAdapter(cartAdapter);

        // Binds the no-data include, so later showLoading and showNoData calls act on that view.
        PageStatusHelper.getInstance(loadingKey).bindView(rootView.findViewById(R.id.include_nodatafound), null);
        //点击左按钮
        headView.setOnClickLeftViewListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (!(getActivity() instanceof MainActivity)) {
                    getActivity().finish();
                }
                NBSEventTraceEngine.onClickEventExit();
            }

        });
        //点击编辑按钮
        headView.setOnClickRightTextListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                AnalyticsHelper.trackEvent(getActivity(), "购物车", "编辑");
                // Flips the adapter between normal and edit mode. No request is sent here.
                cartAdapter.setEditMode(!cartAdapter.isEditMode());
                NBSEventTraceEngine.onClickEventExit();
            }

        });
        // 结算按钮
        payButton.setOnClickListener(this);
    }

    private void showLoading() {
        // When rows are already shown, the label is blanked so the half-transparent overlay (ARGB
        // alpha 0x80) only dims the existing list. On an empty list the loading text is shown
        // instead.
        if (cartAdapter != null && cartAdapter.getCount() > 0) {
            PageStatusHelper.getInstance(loadingKey).setLabelText("");
        } else {
            PageStatusHelper.getInstance(loadingKey).setLabelText(getString(R.string.load_label));
        }

        PageStatusHelper.getInstance(loadingKey).setBackgroundColor(Color.parseColor("#80EEEEEE"));
        PageStatusHelper.getInstance(loadingKey).showLoading();
    }

    private void hideLoading() {
        PageStatusHelper.getInstance(loadingKey).hideAll();
    }

    /**
     * True while the overlay is visible. onClick uses it to block checkout while a request is
     * pending.
     */
    public boolean isLoading() {
        return PageStatusHelper.getInstance(loadingKey).isShown();
    }

    // 网络错误
    private void showNetworkError() {
        // Clears the rows, then resets the tab badge with the same two-call sequence used
        // elsewhere, ending with a count of 0.
        cartAdapter.clear();
        // 置购物车红色为0
        MainActivity activity = ActivityStack.getMainActivity();
        if (activity != null) {
            activity.updateCartBadge(false, Integer.MAX_VALUE);
            activity.updateCartBadge(true, 0);
        }

        bottomLayout.setVisibility(View.GONE);
        headView.hideRightText();
        PageStatusHelper.getInstance(loadingKey).setNoDataImage(R.drawable.wzhouhui_faild_icon);
        PageStatusHelper.getInstance(loadingKey).setNoDataText(getString(R.string.nodatafound));
        PageStatusHelper.getInstance(loadingKey).setRefreshButtonText(getString(R.string.load_refresh));
        // The retry button reruns loadCart. For a signed-in user that sends request id 1 again.
        PageStatusHelper.getInstance(loadingKey).setRefreshListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadCart();
                NBSEventTraceEngine.onClickEventExit();
            }

        });
        PageStatusHelper.getInstance(loadingKey).setBackgroundColor(Color.parseColor("#80EEEEEE"));
        PageStatusHelper.getInstance(loadingKey).showNoData();
    }

    /***
     * 显示空购物车的情况
     */
    private void showEmptyCart() {
        cartAdapter.clear();
        // 置购物车红色为0
        MainActivity activity = ActivityStack.getMainActivity();
        if (activity != null) {
            activity.updateCartBadge(false, Integer.MAX_VALUE);
            activity.updateCartBadge(true, 0);
        }

        bottomLayout.setVisibility(View.GONE);
        headView.hideRightText();

        PageStatusHelper.getInstance(loadingKey).setNoDataImage(R.drawable.cart_empty);
        PageStatusHelper.getInstance(loadingKey).setNoDataText(getString(R.string.cart_empty_hint_txt));
        PageStatusHelper.getInstance(loadingKey).setRefreshButtonText(getString(R.string.cart_empty_hint_btn));
        // The empty-cart button closes a standalone cart screen, then selects tab index 1 of the
        // main activity if it is still alive.
        PageStatusHelper.getInstance(loadingKey).setRefreshListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if ((getActivity() != null) && (!getActivity().isFinishing())) {
                    if (!(getActivity() instanceof MainActivity)) {
                        getActivity().finish();
                    }
                    MainActivity activity = ActivityStack.getMainActivity();
                    if (activity != null && (!activity.isFinishing())) {
                        activity.selectTab(1, true);
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }

        });
        // An opaque white background, unlike the translucent loading and error overlays.
        PageStatusHelper.getInstance(loadingKey).setBackgroundColor(Color.parseColor("#FFFFFF"));
        PageStatusHelper.getInstance(loadingKey).showNoData();
    }

    /**
     * 更新汇总信息
     */
    private void updateSummary() {
        // Common end point after every data change. An empty or null list routes to showEmptyCart
        // and returns early.
        ArrayList<CartProduct> cartProducts = cartAdapter.getProducts();
        DebugLog.logValue("CartsFragment updateInfomations cartsSize:" + (cartProducts == null ? 0 : cartProducts.size()));

        if (cartProducts == null || cartProducts.size() == 0) {
            showEmptyCart();
            return;
        }

        int count = 0;   // 购物车总数量
        int checkedCount = 0;   //选中商品数量
        double price = 0;   //商品总价
        boolean isCheckAll = true;

        // count and price cover every row, checked or not, while checkedCount covers only checked
        // rows. Example: a checked row of 2 at 10.00 plus an unchecked promo row of 1 at promo
        // price 4.00 gives count 3, checkedCount 2 and price 24.00.
        for (CartProduct good : cartProducts) {
            count += good.getGoods_number();
            if (good.getIs_checked() == 1) {
                checkedCount += good.getGoods_number();
            }

            // 活动中的商品用活动价计算
            if (good.isPromote()) {
                price += (good.getPromote_price()) * (good.getGoods_number());
            } else {
                price += (good.getGoods_price()) * (good.getGoods_number());
            }
        }

        //结算按钮文字
        if (checkedCount > 0) {
            // The label is capped. A checked quantity of 120 shows "结算(99+)", and 0 shows plain
            // "结算".
            if (checkedCount > 99) {
                payButton.setText("结算(99+)");
            } else {
                payButton.setText("结算" + "(" + checkedCount + ")");
            }
        } else {
            payButton.setText("结算");
        }

        //商品总价，关税
        String payAmountText;
        String prompt;
        boolean hasErrorInfo = false;   //是否有错误信息
        // Signed-in users with a non-empty server cart see the server pay amount and tariff text.
        // Otherwise the locally summed price is shown, e.g. 24.0 formats as "24.00".
        if (LoginManager.getInstance().isLoggedIn() && !CartParser.isEmpty(cartBean)) {
            payAmountText = new DecimalFormat("#0.00").format(cartBean.getData().getPayAmount());
            prompt = cartBean.getData().getTariffInfo();

            // Looks for the first row that shows an error, has a nonzero code and a non-empty
            // message. Any such row disables the pay button below. Guests never take this branch,
            // so their button stays enabled.
            for (CartProduct cartProduct : cartProducts) {
                if (cartProduct.isShowErrorInfo() && (cartProduct.getCartErrorInfo().getCode() != 0) && !TextUtils.isEmpty(cartProduct.getCartErrorInfo().getMsg())) {
                    hasErrorInfo = true;
                    break;
                }
            }

        }else{
            payAmountText = new DecimalFormat("#0.00").format(price);
            prompt = getString(R.string.notcontains_gsyf);
        }

        priceText.setText(String.format(getResources().getString(R.string.rmb_str), payAmountText));
        tipsText.setText(prompt);

        if (hasErrorInfo){
            payButton.setEnabled(false);
            payButton.setTextColor(getResources().getColor(R.color.text_pressed));
        }else{
            payButton.setEnabled(true);
            payButton.setTextColor(Color.WHITE);
        }

        // The box is ticked only when every row is checked, so a single unchecked row clears it.
        for (CartProduct cartProduct : cartProducts) {
            if (cartProduct.getIs_checked() != 1) {
                isCheckAll = false;
                break;
            }
        }

        // Detaches the listener so that setChecked does not call onCheckedChanged. Without this, a
        // signed-in user would send a check-all request on every refresh.
        checkAllBox.setOnCheckedChangeListener(null);
        checkAllBox.setChecked(isCheckAll);
        checkAllBox.setOnCheckedChangeListener(this);

        headView.showRightText();

        // 更新主页面底部Tab上的购物车数量
        MainActivity activity = ActivityStack.getMainActivity();
        if (activity != null) {
            activity.updateCartBadge(false, Integer.MAX_VALUE);
            activity.updateCartBadge(true, count);
        }

        hideLoading();
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With no rows there is nothing to change, so the toggle is ignored.
        if (cartAdapter.getCount() == 0) {
            return;
        }

        if (LoginManager.getInstance().isLoggedIn()) {
            checkAllItems(isChecked);
        } else {
            // The guest path changes the rows locally, the same way checkAllItems does for guests.
            for (CartProduct cartProduct : cartAdapter.getProducts()) {
                cartProduct.setIs_checked(isChecked ? 1 : 0);
            }

            cartAdapter.notifyDataSetChanged();
            updateSummary();
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Only the pay button is handled. A pending request shows a wait toast instead of starting
        // checkout.
        switch (v.getId()) {
            case R.id.tv_pay:
                if (isLoading()) {
                    Toast.makeText(getActivity(), R.string.waitingloading, Toast.LENGTH_SHORT).show();
                    break;
                }

                checkout();

                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    //更新倒计时
    private void updateCountDown(boolean isForce) {
        // A stored deadline in epoch milliseconds, compared with currentTimeMillis. A value of -1
        // means unset.
        long time = AppPreferences.getShoppingTime();
        //默认倒计时
        long defaultTime = AppPreferences.getDefaultShoppingTime();
        //购物车时间值
        int cartTime = AppContext.getInstance().getBeanServInfo() == null ? 0 : AppContext.getInstance().getBeanServInfo().getCartTime();
        if (cartTime <= 0) {
            countDownDivider.setVisibility(View.GONE);
            countDownLayout.setVisibility(View.GONE);
        } else {
            // First case: the stored deadline is unset or past. A forced update starts a fresh
            // countdown of cartTime. Otherwise the default deadline is reused only for a signed-in
            // user whose default is still in the future.
            if ((time == -1) || time < System.currentTimeMillis()) {
                //强制更新时直接启动默认倒计时
                if (isForce) {
                    countDownLayout.setVisibility(View.VISIBLE);
                    countDownDivider.setVisibility(View.VISIBLE);
                    //默认倒计时时间就是配置的N秒
                    AppPreferences.setShoppingExpiresIn(cartTime);
                    //启动默认倒计时
                    countDownView.updateMinuteSecond(AppPreferences.getShoppingTime(), this);
                } else {
                    //用户已登录，而且默认倒计时时间有效，将默认时间设置为当前倒计时
                    if (LoginManager.getInstance().isLoggedIn() && (defaultTime != -1) && defaultTime > System.currentTimeMillis()) {
                        // Copies the default deadline into the shopping deadline, so later calls
                        // take the second case below.
                        AppPreferences.setShoppingTime(defaultTime);
                        countDownLayout.setVisibility(View.VISIBLE);
                        countDownDivider.setVisibility(View.VISIBLE);
                        countDownView.updateMinuteSecond(defaultTime, this);
                    } else {
                        countDownLayout.setVisibility(View.GONE);
                        countDownDivider.setVisibility(View.GONE);
                    }
                }
            }

            // Second case: the deadline is still ahead. It is judged on the time value read at the
            // top, so it does not run on the same call after the first case has written a new
            // deadline. Each call in this file passes false, so here the rule is: show only when
            // goodsCount > 0.
            if ((time != -1) && time > System.currentTimeMillis()) {
                if (isForce) {
                    countDownLayout.setVisibility(View.VISIBLE);
                    countDownDivider.setVisibility(View.VISIBLE);
                    countDownView.updateMinuteSecond(time, this);
                } else if ((countDownView != null) && (goodsCount > 0)) {
                    countDownLayout.setVisibility(View.VISIBLE);
                    countDownDivider.setVisibility(View.VISIBLE);
                    countDownView.updateMinuteSecond(time, this);
                } else {
                    countDownLayout.setVisibility(View.GONE);
                    countDownDivider.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 获取购物车数据
     */
    public void loadCart() {
        // Signed-in path: request id 1 asks for page 1 with a page size of 1000. The result
        // arrives in onSuccess, which calls applyCartJson.
        if (LoginManager.getInstance().isLoggedIn()) {
            showLoading();

            HashMap<String, Object> params = new HashMap<>();
            params.put("page", "1");
            params.put("pageNo", "1");
            params.put("page_size", "1000");
            RequestHelper.requestWithParams(1, "cart.cart", params, this);
        } else {
            // 未登录时默认全部勾选
            for (CartProduct cartProduct : AppConfig.cartProducts) {
                cartProduct.setIs_checked(1);
            }

            cartAdapter.setProducts(AppConfig.cartProducts);
            // goodsCount is only updated when the guest list exists, so otherwise it keeps its
            // previous value.
            if (AppConfig.cartProducts != null) {
                goodsCount = AppConfig.cartProducts.size();
            }

            updateSummary();
            updateCountDown(false);
        }
    }

    private void checkout() {
        // Guests are sent to login instead of checking out.
        if (!LoginManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else {
            AnalyticsHelper.trackEvent(getActivity(), "购物车", "结算");

            ArrayList<CartProduct> cartProducts = cartAdapter.getProducts();

            // 判断哪些商品是库存为0但是已勾选
            boolean isZeroStockChecked = false;
            // A checked row with quantity 0 blocks checkout before anything else is checked.
            if (cartProducts != null) {
                for (CartProduct cartProduct : cartProducts) {
                    if (cartProduct.getIs_checked() == 1 && cartProduct.getGoods_number() == 0) {
                        isZeroStockChecked = true;
                        break;
                    }
                }
            }

            if (isZeroStockChecked) {
                Toast.makeText(getActivity(), R.string.stockzerochecked, Toast.LENGTH_SHORT).show();
                return;
            }

            int number = 0;
            if (cartProducts != null) {
                for (CartProduct cartProduct : cartProducts) {
                    if (cartProduct.getIs_checked() == 1) {
                        number += cartProduct.getGoods_number();
                    }
                }
            }

            // Nothing checked (a total checked quantity of 0) shows a prompt and stops.
            if (number == 0) {
                Toast.makeText(getActivity(), R.string.chosegoodsfirst, Toast.LENGTH_SHORT).show();
                return;
            }

            ConfirmOrderActivity.clearCachedStaff();
            // The order's cached service info is cleared before the server error check, so it is
            // cleared even when that dialog stops checkout.
            final CartDataError dataError = cartBean.getData().getCartDataError();
            if (dataError != null && dataError.getCode() != 0) {
                // The dialog's OK action opens the server-supplied URL in a web view when one is
                // given. Either way, checkout stops here.
                DialogHelper.showAlertWithTexts(getActivity(), null, dataError.getMsg(), dataError.getOkButton(), null, dataError.getCancelButton(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        String url = dataError.getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("url", url);

                            startActivity(intent);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                }, null, null);
                return;
            }

            // 已勾选的促销商品不能超过1件
            for (CartProduct cartProduct : cartProducts) {
                if (cartProduct.getIs_checked() == 1 && cartProduct.isPromote() && cartProduct.getGoods_number() > 1) {
                    DialogHelper.showAlertWithTexts(getActivity(), null, getString(R.string.errorprompmulti), getString(R.string.dialog_ok), null, null, null, null, null);
                    return;
                }
            }

            // The order screen prices the checked lines of the server cart.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   //FLAG_ACTIVITY_CLEAR_TOP：如果设置，当activity已经运行在当前任务中时，将不会启动一个新activity。而是，在activity stack中已经在该activity之上的其他所有activity将被关闭，它自己将接受此次intent，通过onNewIntent(Intent)传递给它.
            intent.setClass(getActivity(), ConfirmOrderActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 全选
     */
    private void checkAllItems(boolean b) {
        // Request id 2 sends checkAll as "1" or "0". The reply is parsed as a full cart in
        // applyEditResult.
        if (LoginManager.getInstance().isLoggedIn()) {
            showLoading();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("checkAll", b ? "1" : "0");
            RequestHelper.requestWithParams(2, "cart.edit", params, this);
        } else {
            for (CartProduct cartProduct : cartAdapter.getProducts()) {
                cartProduct.setIs_checked(b ? 1 : 0);
            }

            cartAdapter.notifyDataSetChanged();
            updateSummary();
        }
    }


    /**
     * 添加商品
     *
     * @param cartProduct
     */
    @Override
    public void onAddToCart(CartProduct cartProduct) {
        if (LoginManager.getInstance().isLoggedIn()) {
            showLoading();
            HashMap<String, Object> params = new HashMap<>();
            params.put("recId", cartProduct.getRec_id());
            // Sends the new absolute quantity (current + 1), not a delta. The server reply then
            // replaces the whole row list.
            params.put("goodsNums", cartProduct.getGoods_number() + 1);
            RequestHelper.requestWithParams(2, "cart.update", params, this);
        } else {
            cartProduct.setGoods_number(cartProduct.getGoods_number() + 1);
            cartAdapter.notifyDataSetChanged();
            updateSummary();
        }
    }

    @Override
    public void onRemove(CartProduct cartProduct) {
        // Quantities never go below 1 here. A quantity of 1 ignores the minus action, and removing
        // a row goes through onItemClick.
        if (cartProduct.getGoods_number() > 1) {
            if (LoginManager.getInstance().isLoggedIn()) {
                showLoading();
                HashMap<String, Object> params = new HashMap<>();
                params.put("recId", cartProduct.getRec_id());
                params.put("goodsNums", cartProduct.getGoods_number() - 1);
                RequestHelper.requestWithParams(2, "cart.update", params, this);
            } else {
                cartProduct.setGoods_number(cartProduct.getGoods_number() - 1);
                cartAdapter.notifyDataSetChanged();
                updateSummary();
            }
        }
    }


    @Override
    public void onCheckedChanged2(CartProduct cartProduct, boolean b) {
        if (LoginManager.getInstance().isLoggedIn()) {
            showLoading();
            HashMap<String, Object> params = new HashMap<>();
            params.put("recId", cartProduct.getRec_id());
            params.put("isChecked", b ? "1" : "0");
            RequestHelper.requestWithParams(2, "cart.edit", params, this);
        } else {
            cartProduct.setIs_checked(b ? 1 : 0);
            cartAdapter.notifyDataSetChanged();
            updateSummary();
        }
    }

    @Override
    public void onItemClick(CartProduct cartProduct) {
        // The local record for this goods id is deleted for guests and signed-in users alike,
        // before the cart itself changes.
        LocalDataDao.getInstance(getActivity()).deleteDownline(AppPreferences.getUid(), cartProduct.getGoods_id());

        if (!LoginManager.getInstance().isLoggedIn()) {
            final ArrayList<CartProduct> cartProducts = cartAdapter.getProducts();
            // Removes only the first row whose goods id equals this one, and then stops.
            for (int i = 0; i < cartProducts.size(); i++) {
                if (cartProducts.get(i).getGoods_id().equals(cartProduct.getGoods_id())) {
                    cartProducts.remove(i);
                    break;
                }
            }

            cartAdapter.notifyDataSetChanged();
            updateSummary();
        } else {
            showLoading();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("recId", cartProduct.getRec_id());
            // Deletes by record id through request id 2, so applyEditResult refreshes the list
            // from the reply.
            RequestHelper.requestWithParams(2, "cart.delete", params, this);
        }
    }

    private void applyCartJson(String json) {
        // An empty result shows the empty page. Unlike applyEditResult, this path leaves
        // goodsCount at its old value.
        cartBean = CartParser.parseCart(json);
        if (CartParser.isEmpty(cartBean)) {
            showEmptyCart();
        } else {
            ArrayList<CartProduct> cartProducts = cartBean.getData().getCartGoods();
            cartAdapter.setProducts(cartProducts);
            if (cartProducts != null) {
                goodsCount = cartProducts.size();
            }

            updateSummary();
        }
    }

    private void applyEditResult(String json) {
        // The overlay is hidden first, so it clears whether the edit succeeds or fails.
        hideLoading();

        // code starts at -1, so a body that cannot be parsed is treated as a failure. Its toast
        // appears only when a message was read.
        int code = -1;
        String tips = null;
        try {
            JSONObject jo = NBSJSONObjectInstrumentation.init(json);
            code = jo.optInt("code", -1);
            tips = jo.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (code != 0) {
            if (!TextUtils.isEmpty(tips)) {
                Toast.makeText(getActivity(), tips, Toast.LENGTH_LONG).show();
            }
        } else {
            // A successful edit reply is parsed as a complete cart, which replaces the rows just
            // as a load does.
            cartBean = CartParser.parseCart(json);
            if (CartParser.isEmpty(cartBean)) {
                showEmptyCart();
                goodsCount = 0;
                if (cartBean != null && !TextUtils.isEmpty(cartBean.getMsg())) {
                    Toast.makeText(getActivity(), cartBean.getMsg(), Toast.LENGTH_LONG).show();
                }
            } else {
                ArrayList<CartProduct> cartProducts = cartBean.getData().getCartGoods();
                cartAdapter.setProducts(cartProducts);
                if (cartProducts != null) {
                    goodsCount = cartProducts.size();
                }

                updateSummary();
            }
        }
    }

    @Override
    public void onSuccess(int requestId, Object param, String json) {
        // Drops results that arrive after the host activity is gone or finishing, since the views
        // and getString need it.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Both request ids refresh the countdown after the rows are rebuilt, so it sees the new
        // goodsCount.
        switch (requestId) {
            case 1:
                applyCartJson(json);
                updateCountDown(false);
                break;
            case 2:
                applyEditResult(json);
                updateCountDown(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestId, Object param, String json) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // A failed load shows the retry page. A failed edit only shows a toast and leaves the
        // current rows as they were.
        switch (requestId) {
            case 1:
                showNetworkError();
                break;
            case 2:
                hideLoading();
                Toast.makeText(getActivity(), R.string.requestfailed, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onComplete(int requestId, Object param) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown's updates so they do not continue after the fragment is destroyed.
        if (countDownView != null) {
            countDownView.cancelUpdates();
        }
        AnalyticsHelper.pageEnd(getActivity(), "购物车");
    }

    @Override
    public void onFinish2() {
        // 倒计时结束后隐藏倒计时区域
        if (countDownView != null) {
            countDownDivider.setVisibility(View.GONE);
            countDownLayout.setVisibility(View.GONE);
        }
    }
}
