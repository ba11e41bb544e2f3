/*
 * Shows the confirmation screen for an order built from one store's cart, where the store is named
 * by the "storeId" Intent extra. On setup it sends the cart lines to "store.checkout", parses the
 * reply into orderInfo, fills the product adapter and the payable amount, and colours the pay
 * button by whether an address and a delivery slot are chosen. Pressing pay checks those two,
 * posts "store.create", and on success removes the items from open store screens, empties the
 * stored cart, logs the order and opens the payment chooser. Both requests report back to this
 * activity's ResponseCallback methods and are told apart by request code.
 */
package com.valvato.wzhouhui.model.store.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.global.team.library.widget.recyclerview.ControllableLinearLayoutManager;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.cart.activity.PayWayChooserActivity;
import com.valvato.wzhouhui.model.store.adapter.StoreOrderProductAdapter;
import com.valvato.wzhouhui.model.store.adapter.holder.StoreProductViewHolder;
import com.valvato.wzhouhui.model.store.bean.StoreOrderInfo;
import com.valvato.wzhouhui.model.store.bean.StoreCartItem;
import com.valvato.wzhouhui.model.store.bean.AddressBean2;
import com.valvato.wzhouhui.model.store.parser.StoreOrderParser;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.db.CartManager;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tendcloud.appcpa.Order;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 创建门店订单界面
 */
@NBSInstrumented
public class StoreConfirmOrderActivity extends BaseActivity  implements
        View.OnClickListener, ResponseCallback {

    /**
     * Title bar whose left view leaves the page through exitPage, so the exit is logged the same
     * way as the back key.
     */
    private CustomTitleBar titleBar; //头部布局
    private RecyclerView recyclerView; //结果布局
    /**
     * addressTipView stays GONE until updateAddressText gives it text; the scroll listener then
     * shows or hides it.
     */
    private TextView payAmountView, addressTipView; //底部应付款金额,地址提示
    private Button payButton; //去支付按钮

    /**
     * Request codes passed to ApiClient.request and returned as "what" in the callbacks to route
     * each reply.
     */
    private final int CODE_LOAD_ORDER = 1; //获取门店订单详情
    private final int CODE_SUBMIT_ORDER = 2; //提交订单

    /**
     * Null until the first checkout reply parses; the pay button, address tip and address-result
     * paths all read it afterwards.
     */
    private StoreOrderInfo orderInfo; //门店订单信息
    private StoreOrderProductAdapter adapter;
    /**
     * Scrolling is switched off in initView and switched back on by the handler message posted
     * from onResume.
     */
    private ControllableLinearLayoutManager layoutManager;
    private String storeId; //门店Id

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_order_confirm;
    }

    @Override
    protected void initData() {
        // May be null when the extra is absent; it is sent as store_id and used as the cart key
        // either way.
        storeId = getIntent().getStringExtra("storeId");
    }

    @Override
    protected void initView() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        payAmountView = (TextView) findViewById(R.id.tv_pay_amount);
        addressTipView = (TextView) findViewById(R.id.address_msg_tip);
        payButton = (Button) findViewById(R.id.btn_pay);

        titleBar.setTextCenter(R.string.confirm_order);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                exitPage();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        layoutManager = new ControllableLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Keeps up to four off-screen item views cached instead of rebinding them on every scroll.
        recyclerView.setItemViewCacheSize(4);
        addressTipView.setVisibility(View.GONE);
        layoutManager.setScrollEnabled(false);

        adapter = new StoreOrderProductAdapter(this);
        recyclerView.setAdapter(adapter);
        payButton.setOnClickListener(this);

        //monitor recyclerview scroll to decide whether to show stickyview
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(layoutManager.findFirstVisibleItemPosition());
                if (!TextUtils.isEmpty(addressTipView.getText())) {
                    if (holder instanceof StoreProductViewHolder) {
                        addressTipView.setVisibility(View.GONE);
                    } else {
                        addressTipView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The binder's retry click reloads the checkout, so the error states shown through the
        // binder can recover without leaving the page.
        final ActivityBinder binder = ActivityBinder.of(this);
        binder.bind(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                requestCheckout();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Starts the first load as soon as the views exist; no loading is deferred to onResume.
        requestCheckout();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    private void exitPage() {
        PageTracker.onEvent(this, "门店提交订单页面", "返回");
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables list scrolling 300 ms after each resume through the handler's message 0,
        // which onDestroy cancels if it is still pending.
        handler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * Only changes the background: grey when the address is missing or no delivery slot is
     * selected (index -1), otherwise the ripple drawable. Clicks still reach createOrder, which
     * repeats the same checks and shows a toast. Needs orderInfo and its delivery time to be
     * non-null.
     */
    public void updatePayButton(){
        // 非空判断
        if (orderInfo.getAddress() == null || orderInfo.getDeliveryTime().getSelectedIndex() == -1) {
            payButton.setBackgroundColor(Color.parseColor("#CCCCCC"));
        } else {
            payButton.setBackgroundResource(R.drawable.bg_ripple_selector_shopcar_rect_two);
        }
    }

    /**
     * 取门店界面跳到下单界面时Intent传入的门店id
     */
    public String getStoreId() {
        return this.storeId;
    }

    /**
     * Joins every cart line for this store as goodsId|count, separated by commas. For example,
     * goods 12 with count 2 and goods 7 with count 1 give "12|2,7|1". An empty cart gives "",
     * which requestCheckout treats as nothing to order.
     */
    private String buildProductsParam(){
        ArrayList<StoreCartItem> storeShopCarProducts = CartManager.getInstance(context).getStoreCartItems(storeId);
        StringBuilder products = new StringBuilder();
        if(storeShopCarProducts.size()>0){
            for(int i=0;i<storeShopCarProducts.size();i++){
                products.append(storeShopCarProducts.get(i).getGoodsId()+"|"+storeShopCarProducts.get(i).getCount());
                if(i<storeShopCarProducts.size()-1){
                    products.append(",");
                }
            }
        }
        return products.toString();
    }

    /**
     * 请求订单详情
     */
    private void requestCheckout(){
        // The product list is rebuilt from the cart on each call, so a retry always reflects the
        // current cart.
        String productStr=buildProductsParam();
        if(productStr.length()>0){
            ActivityBinder.of(this).showLoading();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("store_id",storeId);
            params.put("products",productStr);
            ApiClient.request(CODE_LOAD_ORDER, "store.checkout", params, this);
        }else{
            // With an empty cart no request is made; the dialog cannot be cancelled, and OK closes
            // the page.
            new AlertDialogBuilder(this).setTitle(R.string.wxtip)
                    .setMessage(R.string.empty_cart)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false).show();
        }
    }

    /**
     * 生成提交订单
     */
    private void createOrder(){
        // The same two checks as updatePayButton, each with its own toast, so the request is only
        // sent when an address and a slot are both set.
        if (orderInfo.getAddress() == null){
            ToastUtil.show(this,R.string.please_write_addr);
        } else if (orderInfo.getDeliveryTime().getSelectedIndex() == -1){
            ToastUtil.show(this,R.string.please_select_send_time);
        } else {

            int index=orderInfo.getDeliveryTime().getSelectedIndex();
            // The selected index points into the delivery time list, and the chosen time string is
            // sent as receivingTime.
            String sendTime=orderInfo.getDeliveryTime().getTimeList().get(index);
            String pstscriptMsg=orderInfo.getPostscript();

            // Stays up until onRequestFinish dismisses it for CODE_SUBMIT_ORDER, whether the
            // request succeeds or fails.
            LoadingDialog.show(this,R.string.loading,true);

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("address_id",orderInfo.getAddress().getAddressId());
            params.put("store_id",storeId);
            // Products come from the cart at submit time rather than from the checkout reply.
            params.put("products",buildProductsParam());
            params.put("receivingTime",sendTime);
            params.put("postscript",pstscriptMsg);
            ApiClient.request(CODE_SUBMIT_ORDER, "store.create", params, this);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_pay:
                createOrder();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void handleCheckoutResult(String result){
        // A null parse result is shown as a data error. A non-zero code shows the server message
        // in a dialog that cannot be cancelled, and OK closes the page.
        orderInfo = StoreOrderParser.parse(result);
        if(orderInfo==null){
            ActivityBinder.of(this).showDataError();
            return;
        }

        if(orderInfo.getCode()!=0){
            new AlertDialogBuilder(StoreConfirmOrderActivity.this).setMessage(orderInfo.getMsg())
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
            return;
        }

        // An address held in the application's store info replaces any address in the reply; when
        // it is null, the reply's address is kept.
        AddressBean2 address = BaseApplication.getContext().getStoreInfo().getShippingAddress();
        if (address != null) {
            orderInfo.setAddress(address);
        }
        // HTML string showing the amount in colour after a label and the currency sign, rendered
        // through Html.fromHtml.
        String payAmountStr = "实付金额" + "  <font color='#e61773'>" + getString(R.string.rmb) + orderInfo.getPayAmount() + "</font>";
        payAmountView.setText(Html.fromHtml(payAmountStr));
        adapter.setOrderInfo(orderInfo);
        updatePayButton();
        updateAddressText();
        ActivityBinder.of((Object) StoreConfirmOrderActivity.this).showContent();

        // The store-status check runs after the content is shown, so the dialog appears over a
        // filled page. It only appears when the status code is non-zero and a message exists, and
        // OK closes the page.
        if(orderInfo.getStoreStatus()!=null){
            if(orderInfo.getStoreStatus().getCode()!=0&&(!TextUtils.isEmpty(orderInfo.getStoreStatus().getMsg()))){
                new AlertDialogBuilder(StoreConfirmOrderActivity.this).setMessage(orderInfo.getStoreStatus().getMsg())
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }

    private void handleCreateOrderResult(String result){
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(result);
            switch (json.optInt("code")) {
                case 0:
                    // 下单成功：清空门店购物车并跳转支付
                    ArrayList<StoreCartItem> storeShopCarProducts = CartManager.getInstance(context).getStoreCartItems(storeId);
                    StoreHomeActivity tempStorehomeActivity = ActivityTracker.getStoreHomeActivity();
                    if(tempStorehomeActivity!=null){
                        if(tempStorehomeActivity.getHomeFragment()!=null){
                            tempStorehomeActivity.getHomeFragment().removeCartItem(storeShopCarProducts);
                        }
                    }
                    StoreGoodsDetailActivity tempStoregoodsDetailActivity = ActivityTracker.getStoreGoodsDetailActivity();
                    if(tempStoregoodsDetailActivity!=null){
                        tempStoregoodsDetailActivity.removeCartItem(storeShopCarProducts);
                    }
                    CartManager.getInstance(context).clearStoreCart(storeId);
                    JSONObject data = json.optJSONObject("data");
                    String orderId = data.optString("orderId");
                    String orderSn = data.optString("orderSn");
                    // A missing payAmount counts as 0. The amount is multiplied by 100 as a
                    // BigDecimal and truncated, so 19.9 becomes 1990 and 0.005 becomes 0.
                    double paymentTotal = data.optDouble("payAmount", 0);
                    Order order = Order.createOrder(orderSn, BigDecimal.valueOf(paymentTotal).multiply(new BigDecimal("100")).intValue(), "CNY");
                    TalkingDataAppCpa.onPlaceOrder(UserSession.getUserId(), order);
                    Intent intent = new Intent(this, PayWayChooserActivity.class);
                    intent.putExtra("from", "from_store");
                    intent.putExtra("order_sn", orderSn);
                    intent.putExtra("order_id", orderId);
                    intent.putExtra("totalGoodsPrice", String.valueOf(paymentTotal));
                    startActivity(intent);
                    // Finishing here leaves the payment chooser in place of this page, so going
                    // back from it does not return to a confirmation for a cart that is now empty.
                    finish();
                    break;
                default:
                    // Uses the server message when present, otherwise the generic failure text.
                    // This dialog can be dismissed and the page stays open for another attempt.
                    String msg = json.optString("msg", getString(R.string.requestfailed));
                    new AlertDialogBuilder(StoreConfirmOrderActivity.this).setMessage(msg).setPositiveButton(R.string.dialog_ok, null).show();
                    break;
            }
        } catch (Exception e) {
            // Parse failures and any other exception from the success path end in a toast, and the
            // page stays open.
            e.printStackTrace();
            ToastUtil.show(this, R.string.requestfailed);
        }
    }

    @Override
    public void onRequestSuccess(int what, Object source, String responseResult) {
        // Replies that arrive after the page starts finishing are ignored, so no dialog or view
        // update is attempted on a closing activity.
        if(isFinishing()){
            return;
        }
        switch (what) {
            case CODE_LOAD_ORDER:
                handleCheckoutResult(responseResult);
                break;
            case CODE_SUBMIT_ORDER:
                handleCreateOrderResult(responseResult);
                break;
        }
    }

    @Override
    public void onRequestError(int what, Object source) {
        if(isFinishing()){
            return;
        }
        switch (what) {
            case CODE_LOAD_ORDER:
                // A failed checkout load switches the page to the binder's network-error state,
                // whose click retries; a failed submit only shows a toast.
                ActivityBinder.of((Object) StoreConfirmOrderActivity.this).showNetworkError();
                break;
            case CODE_SUBMIT_ORDER:
                ToastUtil.show(this, R.string.network_error);
                break;
        }
    }

    @Override
    public void onRequestFinish(int what, Object source) {
        if(isFinishing()){
            return;
        }
        switch (what) {
            case CODE_SUBMIT_ORDER:
                // Only the submit request uses LoadingDialog. The checkout load uses the binder's
                // loading state, which its success and error paths replace.
                LoadingDialog.dismiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 3 returns an edited address in the "StoreShippingAddrBean" extra.
                // It replaces orderInfo's address and refreshes the list, the button colour and
                // the tip.
                case 3:  //修改地址
                    AddressBean2 shippingInfo = (AddressBean2) data.getSerializableExtra("StoreShippingAddrBean");
                    orderInfo.setAddress(shippingInfo);
                    adapter.notifyDataSetChanged();
                    updatePayButton();
                    updateAddressText();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Message 0 only turns scrolling back on; no other message codes are handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    layoutManager.setScrollEnabled(true);
                    break;
            }
        }
    };

    private void updateAddressText() {
        AddressBean2 item = orderInfo.getAddress();
        // Skips a missing consignee as well as the literal text "null". In that case the previous
        // tip text, if any, is kept.
        if (item != null && (!TextUtils.isEmpty(item.getConsignee())) && (!"null".equals(item.getConsignee()))) {
            StringBuilder tip = new StringBuilder();
            tip.append("配送至：").append(item.getFullAddress()).append("，").append(item.getConsignee()).append("(收)");
            if (!TextUtils.isEmpty(tip.toString())) {
                addressTipView.setText(tip.toString());
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;
        // Back goes through exitPage so the return event is logged before finishing; other keys
        // use the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending scroll-enable message so it cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        // The lifecycle overrides from here to the end only report start, post-create, post-resume
        // and stop events to the tracing agent before calling super.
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
