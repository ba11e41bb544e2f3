/*
 * Lets the user pick a coupon for an order being confirmed, or redeem a typed coupon code. The
 * caller passes the available and unavailable coupon lists, the goods combo and a preselected
 * coupon id as intent extras. initData reads them before initView builds two pager pages, one
 * RecyclerView per list, with radio tabs kept in step with the pager. Redeeming sends request 1
 * (coupon.conversion), and on success it chains request 2 (order.checkout) for the same products;
 * onApiSuccess routes each reply by that request code. The activity ends with RESULT_OK and the
 * chosen coupon, or with RESULT_CANCELED and an isCancel flag.
 */
package com.valvato.wzhouhui.model.cart.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.common.Logger;
import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.adapter.CouponAdapter;
import com.valvato.wzhouhui.model.cart.bean.CheckoutResponse;
import com.valvato.wzhouhui.model.cart.bean.CheckoutResponseParser;
import com.valvato.wzhouhui.model.cart.bean.CartGoodsItem;
import com.valvato.wzhouhui.model.cart.bean.GoodsCombo;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.modelPersonal.adapter.TabPagerAdapter;
import com.valvato.wzhouhui.model.mine.bean.Coupon;
import com.valvato.wzhouhui.model.zone.adapter.decoration.SpaceItemDecoration;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 确认订单使用优惠券页面
 */
@NBSInstrumented
public class ConfirmOrderCouponActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, ResponseCallback,
        CouponAdapter.CouponActionListener, TraceFieldInterface {
    private CustomTitleBar titleBar;
    private EditText couponEdit;
    private Button exchangeButton;
    private ViewPager viewPager;

    private LayoutInflater inflater;

    private RadioGroup tabGroup;
    /**
     * Tab indices are one-based and the tab listener subtracts one to get pager positions, so
     * tabUnuseIndex 1 maps to page 0 and tabLoseIndex 2 maps to page 1.
     */
    private final int tabUnuseIndex = 1;
    private final int tabLoseIndex = 2;
    private ArrayList<View> pageViews;
    private TabPagerAdapter pagerAdapter;

    // 可用优惠券
    private RecyclerView availableRecycler;
    private CouponAdapter availableAdapter;
    private ArrayList<Coupon> availableCoupons;

    // 不可用优惠券/失效优惠券
    private RecyclerView unavailableRecycler;
    private CouponAdapter unavailableAdapter;
    private ArrayList<Coupon> unavailableCoupons;

    /**
     * Id of the coupon shown as selected when the page opens; it is 0 when the caller sent none.
     */
    private int defaultCouponId;
    /**
     * Products of the order, which requestCheckout resends so the server rechecks coupons against
     * the same goods; it is null when the extra is missing.
     */
    private GoodsCombo goodsCombo;
    /**
     * Set only by onCancelSelected, so cancelAndFinish reports true for an explicit no-coupon
     * choice and false for a plain back press or title-bar back.
     */
    private boolean cancelled;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_confirm_use_coupon;
    }

    @Override
    protected void initData() {
        unavailableCoupons = new ArrayList<>();
        availableCoupons = new ArrayList<>();
        Serializable availableSerializable = getIntent().getSerializableExtra(
                "availCoupons");
        Serializable unavailableSerializable = getIntent().getSerializableExtra("unAvailCoupons");
        Serializable comboSerializable = getIntent().getSerializableExtra("goodsCombo");
        goodsCombo = (comboSerializable == null) ? null : (GoodsCombo) comboSerializable;
        defaultCouponId = getIntent().getIntExtra("defaultCouponId", 0);

        if (availableSerializable != null) {
            availableCoupons = (ArrayList<Coupon>) availableSerializable;
        }

        if (unavailableSerializable != null) {
            unavailableCoupons = (ArrayList<Coupon>) unavailableSerializable;
        }
    }

    @Override
    protected void initView() {
        inflater = LayoutInflater.from(this);

        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.use_coupon);
        // Title-bar back takes the same cancel path as the hardware back key.
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                cancelAndFinish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleBar.setTextRight(R.string.tip_coupon);
        titleBar.setTextRightColor(getResources().getColor(R.color.colorAccent));
        // The right-hand title text opens the coupon help page in a web view.
        titleBar.setOnClickRightTextListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(ConfirmOrderCouponActivity.this,
                        WebViewActivity.class);
                intent.putExtra("title", getString(R.string.tip_coupon));
                intent.putExtra("url", AppConfig.COUPON_TIP_URL);
                startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        couponEdit = (EditText) findViewById(R.id.coupon_number_edit);
        exchangeButton = (Button) findViewById(R.id.duihuan_button);
        exchangeButton.setOnClickListener(this);

        tabGroup = (RadioGroup) findViewById(R.id.rg_coupon);
        viewPager = (ViewPager) findViewById(R.id.vp_confirm_coupon);
        pageViews = new ArrayList<View>();
        setupPages();

        // This runs after setupPages, which creates the adapters and registers the state views
        // these calls switch between; an empty list shows the empty image and text instead of the
        // rows.
        if (availableAdapter.getItemCount() == 0) {
            ActivityBinder.with(availableRecycler).showEmpty();
        } else {
            ActivityBinder.with(availableRecycler).showContent();
        }

        if (unavailableAdapter.getItemCount() == 0) {
            ActivityBinder.with(unavailableRecycler).showEmpty();
        } else {
            ActivityBinder.with(unavailableRecycler).showContent();
        }

        // Picking a tab moves the pager with animation, and onPageSelected does the reverse, so
        // either control drives the other.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_unuse:
                        viewPager.setCurrentItem(tabUnuseIndex - 1, true);
                        break;
                    case R.id.tab_lose:
                        viewPager.setCurrentItem(tabLoseIndex - 1, true);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * 设置viewpager的内容
     */
    private void setupPages() {
        // 可用优惠卷
        View unuseView = inflater.inflate(R.layout.view_mine_mycoupon_pager, null);
        // The first page holds the coupons usable for this order; both pages inflate the same
        // layout and differ only in list and adapter setup.
        availableRecycler = (RecyclerView) unuseView.findViewById(R.id.recycle_coupon);
        availableRecycler.setLayoutManager(new LinearLayoutManager(this));
        availableRecycler.addItemDecoration(new SpaceItemDecoration(this, 10));
        // The available list gets the preselected coupon id, while the unavailable list below is
        // built with a different mode value and no selection.
        availableAdapter = new CouponAdapter(this, availableCoupons, this, 1);
        availableAdapter.setSelectedCouponId(defaultCouponId);
        availableRecycler.setAdapter(availableAdapter);
        // Each page's state view is looked up inside that page, and apply() binds it to the
        // recycler so showEmpty and showContent can switch between them later.
        ActivityBinder.with(availableRecycler).setStateView(unuseView.findViewById(ActivityBinder.STATE_VIEW_ID));
        ActivityBinder.with(availableRecycler).setEmptyImage(R.drawable.empty_coupon_icon);
        ActivityBinder.with(availableRecycler).setEmptyText(getString(R.string.no_coupon));
        ActivityBinder.with(availableRecycler).apply();
        pageViews.add(unuseView);

        // 不可用优惠卷
        View loseView = inflater.inflate(R.layout.view_mine_mycoupon_pager, null);
        unavailableRecycler = (RecyclerView) loseView.findViewById(R.id.recycle_coupon);
        unavailableRecycler.setLayoutManager(new LinearLayoutManager(this));
        unavailableRecycler.addItemDecoration(new SpaceItemDecoration(this, 10));
        unavailableAdapter = new CouponAdapter(this, unavailableCoupons, this, 3);
        unavailableRecycler.setAdapter(unavailableAdapter);
        ActivityBinder.with(unavailableRecycler).setStateView(loseView.findViewById(ActivityBinder.STATE_VIEW_ID));
        ActivityBinder.with(unavailableRecycler).setEmptyImage(R.drawable.empty_coupon_icon);
        ActivityBinder.with(unavailableRecycler).setEmptyText(getString(R.string.no_coupon));
        ActivityBinder.with(unavailableRecycler).apply();
        pageViews.add(loseView);

        // Page titles come from a string array resource; the page order here, available first, is
        // what the tab and page-selection code treat as positions 0 and 1.
        pagerAdapter = new TabPagerAdapter(pageViews, getResources()
                .getStringArray(R.array.confirm_youhuijuan));
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both pages alive while swiping, so neither list is rebuilt.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
    }

    /**
     * Validates the typed code, asks for confirmation, then shows a loading dialog and sends
     * request 1. The dialog stays up until handleCouponCodeResult, handleCheckoutResult or
     * onApiError dismisses it.
     */
    private void submitCouponCode() {
        AppUtils.hideKeyboard(this, exchangeButton);

        final String couponCode = couponEdit.getText().toString().trim();
        // A blank or all-space entry only shows a toast and refocuses the field, and no request
        // goes out.
        if (TextUtils.isEmpty(couponCode)) {
            ToastUtil.show(this, R.string.empty_coupon_code);
            couponEdit.requestFocus();
        } else {
            new AlertDialogBuilder(this).setMessage(R.string.sure_switch_coupon)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoadingDialog.show(context, R.string.loading, true);
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("pcode", couponCode);
                            // Request code 1 tells onApiSuccess and onApiError that this reply
                            // belongs to the redemption step.
                            ApiClient.request(1, "coupon.conversion", params, ConfirmOrderCouponActivity.this);
                        }
                    }).setNegativeButton(R.string.dialog_cancel, null).show();
        }
    }

    /**
     * 处理优惠券兑换后的回调
     */
    private void handleCouponCodeResult(String response) {
        // receivedCoupon records whether checkout was started. Only then is the loading dialog
        // left open, because handleCheckoutResult dismisses it later.
        boolean receivedCoupon = false;
        if (response != null) {
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
                // The code field is read as a string and parsed. A missing or non-numeric value
                // throws, lands in the catch and shows the no-data toast; zero means the code was
                // redeemed.
                int opcode = Integer.parseInt(jsonObject.optString("code"));
                if (opcode == 0) {
                    requestCheckout();
                    receivedCoupon = true;
                } else {
                    // On a nonzero code the server's own message is shown, and the dialog is
                    // closed below.
                    String errorMsg = jsonObject.optString("msg");
                    ToastUtil.show(context, errorMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(context, R.string.nodatafound);
            }
        }
        if (!receivedCoupon) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Asks the server to recompute the order with an empty coupon code and address, so the reply
     * lists the coupons that apply to these products, including one just redeemed. Request code 2
     * routes the reply to handleCheckoutResult.
     */
    private void requestCheckout() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pcode", "");
        params.put("addressId", "");
        putCartProducts(params);
        ApiClient.request(2, "order.checkout", params, this);
    }

    /**
     * Adds a products JSON array only when there is at least one product. For two items A×2 and
     * B×1 it puts [{goods_id:A,goods_number:2},{goods_id:B,goods_number:1}]; with a null combo or
     * an empty list, no products key is sent.
     */
    private void putCartProducts(HashMap<String, Object> params) {
        ArrayList<CartGoodsItem> products = goodsCombo == null ? null : goodsCombo.products; // 可为null
        if (products != null && products.size() > 0) {
            JSONArray array = new JSONArray();
            for (CartGoodsItem product : products) {
                JSONObject goods = new JSONObject();
                try {
                    goods.put("goods_id", product.getGoodsId());
                    goods.put("goods_number", product.getGoodsNumber());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(goods);
            }
            params.put("products", array);
        }
    }

    /**
     * Decides whether the redeemed code is usable for this order by searching the checkout's
     * coupon list for the typed code, ignoring case.
     */
    private void handleCheckoutResult(String response) {
        boolean useful = false;
        ArrayList<Coupon> orderCheckoutCoupons = null;
        CheckoutResponse checkoutResponse = null;
        try {
            // Only the data field is parsed. Any failure leaves checkoutResponse null, which skips
            // the search and leads to the not-usable dialog.
            checkoutResponse = CheckoutResponseParser.parse(NBSJSONObjectInstrumentation.init(response).optString("data"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure while reading the nested coupon data is caught here and leaves useful false.
        try {
            if (checkoutResponse != null) {
                orderCheckoutCoupons = checkoutResponse.getCheckoutData().getCouponData().getCoupons();
                Logger.log("orderCheckoutCoupons:"
                        + orderCheckoutCoupons);
                for (Coupon coupon : orderCheckoutCoupons) {
                    String inputCoupon = couponEdit.getText().toString().trim();
                    if (inputCoupon.equalsIgnoreCase(coupon.getCode())) {
                        useful = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a match replaces the available list with the checkout's coupons; otherwise the list
        // stays as the caller passed it.
        if (useful) {
            availableAdapter.setCoupons(orderCheckoutCoupons);
            new AlertDialogBuilder(this).setMessage(R.string.coupon_usefful)
                    .setPositiveButton(R.string.dialog_ok, null).show();
        } else {
            new AlertDialogBuilder(this).setMessage(R.string.coupon_useless)
                    .setPositiveButton(R.string.dialog_ok, null).show();
        }
        // The available list may have just changed, so its empty or content state is recomputed.
        if (availableAdapter.getItemCount() == 0) {
            ActivityBinder.with(availableRecycler).showEmpty();
        } else {
            ActivityBinder.with(availableRecycler).showContent();
        }
        // This is where the loading dialog from submitCouponCode closes after a successful
        // checkout reply.
        LoadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.duihuan_button:
                submitCouponCode();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Always returns RESULT_CANCELED; the caller tells a deliberate no-coupon choice from a plain
     * exit by the isCancel extra.
     */
    private void cancelAndFinish() {
        Intent data = new Intent();
        data.putExtra("isCancel", cancelled);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key routes it through cancelAndFinish, so the result intent is set
        // before the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        // Positions 0 and 1 match the page order from setupPages. A tab is checked only when it
        // differs from the page, so the tab listener moves the pager only when the two disagree.
        switch (position) {
            case 0:
                if (tabGroup.getCheckedRadioButtonId() != R.id.tab_unuse) {
                    tabGroup.check(R.id.tab_unuse);
                }
                break;
            case 1:
                if (tabGroup.getCheckedRadioButtonId() != R.id.tab_lose) {
                    tabGroup.check(R.id.tab_lose);
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onApiSuccess(int requestCode, Object object, String response) {
        // Request codes 1 and 2 are the ones set in submitCouponCode and requestCheckout; other
        // codes are ignored.
        switch (requestCode) {
            case 1:
                handleCouponCodeResult(response);
                break;
            case 2:
                handleCheckoutResult(response);
                break;
            default:
                break;
        }
    }

    @Override
    public void onApiError(int requestCode, Object object) {
        // Both request codes close the loading dialog, and the network-error toast appears for any
        // request code.
        switch (requestCode) {
            case 1:
            case 2:
                LoadingDialog.dismiss();
                break;
            default:
                break;
        }
        ToastUtil.show(context, R.string.network_error);
    }

    @Override
    public void onApiCompleted(int requestCode, Object object) {
    }

    /**
     * Called by the adapter when a coupon is picked; the coupon goes back to the caller under
     * selectedCoupon with RESULT_OK.
     */
    @Override
    public void onCouponSelected(Coupon coupon) {
        Intent data = new Intent();
        data.putExtra("selectedCoupon", coupon);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Called by the adapter for the no-coupon choice; the flag must be set before cancelAndFinish
     * reads it.
     */
    @Override
    public void onCancelSelected() {
        this.cancelled = true;
        cancelAndFinish();
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    /**
     * Each lifecycle override reports the class name to the tracing engine and delegates to the
     * superclass.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
