/*
 * Shows one order passed in the launching Intent and lets the user act on it according to its
 * numeric order type: onCreate fills the text views and the goods list, then wires the two action
 * buttons to listener classes. Those listeners reach back into this activity through
 * showCancelOrderDialog, showConfirmReceiptDialog and the PaymentHelper callbacks. Network replies
 * come back through onRequestSuccess and onRequestFailure, which tell them apart by request id. A
 * successful cancel, receipt confirmation or payment submission sets RESULT_OK and finishes, so
 * the caller can refresh its list. submitPayment shows the loading view, and every success or
 * failure branch for the three request ids hides it again.
 */
package com.valvato.wzhouhui.ui.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.MainApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.bean.OrderDetailItemBean;
import com.valvato.wzhouhui.bean.OrderGoodsBean;
import com.valvato.wzhouhui.bean.ProductNextBean;
import com.valvato.wzhouhui.adapter.OrderGoodsAdapter2;
import com.valvato.wzhouhui.util.ApiUtils;
import com.valvato.wzhouhui.util.UserSession;
import com.valvato.wzhouhui.model.cart.activity.PayResultActivity;
import com.valvato.wzhouhui.suppot.PaymentHelper;
import com.valvato.wzhouhui.ui.homeactivity.PersonServiceWebView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class OrderDetailsPage extends BaseNetActivity implements View.OnClickListener, PaymentHelper.PaymentCallback {

    /**
     * Request ids matched in onRequestSuccess and onRequestFailure to tell a cancel-order reply
     * from a confirm-receipt reply; payment submission uses the literal 123 instead.
     */
    private static final int REQUEST_CANCEL_ORDER = 0x57;
    private static final int REQUEST_CONFIRM_ORDER = 0x58;
    private TextView addressView;

    private View leftLayout;
    private TextView titleView;
    private TextView statusView;
    private TextView timeView;
    private TextView goodsNumView;
    private TextView totalPriceView;
    private TextView shippingFeeView;
    private TextView orderNumberView;
    private TextView couponView;
    private TextView orderFeeView;
    private TextView tipsTextView;

    //佣金
    private TextView commissionView;
    //我的钱包抵扣
    private TextView giftMoneyView;

    private Button firstButton;
    private Button secondButton;
    private ListView goodsListView;
    private RelativeLayout tipsLayout;
    ScrollView scrollView;

    private View loadingView;

    /**
     * Read by onActivityResult when a payment is retried; nothing in this class body assigns them,
     * so they keep their defaults of 0 and null unless other package code sets them.
     */
    double totalAmount;
    String extraText;
    String payOrderId;

    private TextView userNameView;
    private TextView phoneView;
    /**
     * Handler bound to this activity; it receives the delayed message 0 posted on the first
     * onResume, and onDestroy removes that message.
     */
    Handler handler = new OrderDetailsHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_page);
        leftLayout = findViewById(R.id.left_layout);
        leftLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.left_title);
        commissionView = ((TextView) findViewById(R.id.tv_yongjin));
        giftMoneyView = ((TextView) findViewById(R.id.tv_lipinka));
        loadingView = findViewById(R.id.loading_view);
        titleView.setText("订单详情");
        findViewById(R.id.oder_kefu).setOnClickListener(this);
        tipsLayout = (RelativeLayout) findViewById(R.id.layout_tips);
        tipsTextView = (TextView) findViewById(R.id.tv_tips);
        firstButton = (Button) findViewById(R.id.button_one);
        secondButton = (Button) findViewById(R.id.button_two);
        statusView = (TextView) findViewById(R.id.order_details_stutus);
        couponView = (TextView) findViewById(R.id.youhuijine);
        orderFeeView = (TextView) findViewById(R.id.order_shapfee);
        userNameView = (TextView) findViewById(R.id.user_name);
        phoneView = (TextView) findViewById(R.id.phonenumber);
        addressView = (TextView) findViewById(R.id.address);
        timeView = (TextView) findViewById(R.id.time_details);
        goodsNumView = (TextView) findViewById(R.id.goods_num_details);
        totalPriceView = (TextView) findViewById(R.id.totleprice_details);
        shippingFeeView = (TextView) findViewById(R.id.yunfei_details);
        orderNumberView = (TextView) findViewById(R.id.order_number);
        goodsListView = (ListView) findViewById(R.id.goodslistviewfororderdetail);

        // getExtras() must be non-null here or onCreate throws. A null "data" bean skips every
        // block below, leaving the views at their layout defaults and the buttons unwired.
        OrderDetailItemBean mOderDetailData = (OrderDetailItemBean) this.getIntent().getExtras().getSerializable("data");
        // Hides the tips row up front; it is evaluated again at the end of onCreate, once the
        // distinct bill numbers have been counted.
        updateTipsVisibility(0);
        if (mOderDetailData != null) {
            // create_time is a string of seconds; it is parsed as a long and multiplied by 1000
            // because formatTime takes milliseconds, e.g. "120" becomes 120000. A non-numeric
            // value throws and aborts onCreate.
            timeView.setText(new StringBuilder(
                    String.valueOf(ApiUtils.formatTime(Long.parseLong(mOderDetailData.getCreate_time()) * 1000))).toString());
            String ordertype1 = null;
            // A non-numeric order type throws here. Codes with no case (6 and 8 have cases, but 9
            // or anything above 11 do not) leave ordertype1 null, which String.valueOf shows as
            // the text "null".
            switch (Integer.parseInt(mOderDetailData.getOrderType())) {
                case 0:
                    ordertype1 = "待付款";
                    break;
                case 1:
                    ordertype1 = "待发货";
                    break;
                case 2:
                    ordertype1 = "备货中";
                    break;
                case 3:
                    ordertype1 = "待收货";
                    break;
                case 4:
                    ordertype1 = "待评价";
                    break;
                case 5:
                    ordertype1 = "已完成";
                    break;
                case 6:
                    ordertype1 = "付款中";
                    break;
                case 7:
                    ordertype1 = "售后中";
                    break;
                case 8:
                    ordertype1 = "部分付款";
                    break;
                case 10:
                    ordertype1 = "退款";
                    break;
                case 11:
                    ordertype1 = "已取消";
                    break;

            }
            statusView.setText(new StringBuilder(String.valueOf(ordertype1)).toString());
            goodsNumView.setText("共" + mOderDetailData.getProduct_num() + "件商品，合计");
            totalPriceView.setText(new StringBuilder(String.valueOf(this.getString(R.string.rmb)))
                    .append(mOderDetailData.getTotalprice()).toString());
            shippingFeeView.setText("(含运费" + this.getString(R.string.rmb) + mOderDetailData.getShipping_fee() + ")");
            // Always shows a zero order fee, whatever the bean holds.
            orderFeeView.setText(new StringBuilder(String.valueOf(this.getString(R.string.rmb))).append("0.00").toString());
            orderNumberView.setText(new StringBuilder(String.valueOf(mOderDetailData.getOrderSn())).toString());
            userNameView.setText(new StringBuilder(String.valueOf(mOderDetailData.getUsername())).toString());
            phoneView.setText(new StringBuilder(String.valueOf(mOderDetailData.getPhone_num())).toString());
            addressView.setText(new StringBuilder(String.valueOf(mOderDetailData.getAddress())).toString());

            double coupon = 0;
            int couponNum = 0;
            // Collects the distinct non-empty bill numbers in first-seen order. Null or empty bill
            // numbers are mapped to "0" and then skipped, e.g. bills "A","A","","B" give
            // ["A","B"].
            ArrayList<String> bill_No_list = new ArrayList<String>();
            // If the coupon price is not numeric, coupon stays 0 and the bill numbers are still
            // collected. If the product list is missing, the list stays empty.
            try {

                coupon = Double.valueOf(mOderDetailData.getCouponPrice());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                for (int i = 0; i < mOderDetailData.getProducts().getProduct_list().size(); i++) {

                    String bill_no = "";

                    if (mOderDetailData.getProducts().getProduct_list().get(i).getBill_No() == null || mOderDetailData.getProducts().getProduct_list().get(i).getBill_No().equals("")) {
                        bill_no = "0";
                    } else {
                        bill_no = mOderDetailData.getProducts().getProduct_list().get(i).getBill_No();
                    }

                    // The contains check keeps duplicates out, and the "0" marker keeps blank bill
                    // numbers out of the list.
                    if (bill_No_list.contains(bill_no) || bill_no.equals("0")) {

                    } else {
                        bill_No_list.add(bill_no);
                    }

                }

                couponNum = bill_No_list.size();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Appends the double through string concatenation, so whole values show with a
            // decimal, e.g. 5 is shown as "5.0" and the fallback 0 as "0.0".
            couponView.setText(new StringBuilder(String.valueOf(this.getString(R.string.rmb))).append(coupon + "").toString());

            //佣金
            commissionView.setText(new StringBuilder(String.valueOf(this.getString(R.string.rmb))).append(mOderDetailData.getCommission()).toString());
            //我的钱包抵扣
            giftMoneyView.setText(new StringBuilder(String.valueOf(this.getString(R.string.rmb))).append(mOderDetailData.getGift_money()).toString());


            // Falls back to an empty list only when the products object itself is missing, so the
            // adapter never receives a null caused by a missing products object.
            ArrayList<OrderGoodsBean> listdata = mOderDetailData.getProducts() != null
                    ? mOderDetailData.getProducts().getProduct_list() : new ArrayList<OrderGoodsBean>();

            // The adapter receives the raw order type string and the distinct bill list built
            // above, alongside the goods.
            OrderGoodsAdapter2 adapter = new OrderGoodsAdapter2(listdata,
                    OrderDetailsPage.this.getApplicationContext(), mOderDetailData.getOrderType(), bill_No_list);
            goodsListView.setAdapter(adapter);

            // The current user id is captured once and handed to the cancel and confirm-receipt
            // listeners, which need it for their requests.
            final String uid = UserSession.getUserId(getApplicationContext());
            // Each branch parses the order type again. Only types 0, 1, 2, 3, 4, 5, 7, 10 and 11
            // configure the buttons; types 6 and 8 leave both buttons as the layout defines them.
            if (Integer.parseInt(mOderDetailData.getOrderType()) == 4) {
                // 待评价
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText("申请售后");
                firstButton.setOnClickListener(new AfterSaleClickListener(this, mOderDetailData));
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText("去评价");
                secondButton.setOnClickListener(new ReviewClickListener(this, mOderDetailData));
            } else if (Integer.parseInt(mOderDetailData.getOrderType()) == 11) {
                // 已取消
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
            } else if (Integer.parseInt(mOderDetailData.getOrderType()) == 1) {
                // 待发货
                secondButton.setVisibility(View.VISIBLE);
                firstButton.setVisibility(View.GONE);
                secondButton.setText("申请售后");
                secondButton.setOnClickListener(new AfterSaleFromPaidListener(this, mOderDetailData));
            } else if (Integer.parseInt(mOderDetailData.getOrderType()) == 3) {
                // 待收货
                firstButton.setVisibility(View.VISIBLE);
                secondButton.setVisibility(View.VISIBLE);
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText("申请售后");
                firstButton.setOnClickListener(new AfterSaleFromShippedListener(this, mOderDetailData));

                secondButton.setText("确认收货");
                secondButton.setOnClickListener(new ConfirmReceiptClickListener(this, mOderDetailData, uid));
            } else if (Integer.parseInt(mOderDetailData.getOrderType()) == 0) {
                // 待付款
                secondButton.setVisibility(View.VISIBLE);
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText("取消订单");
                secondButton.setText("立即付款");
                firstButton.setOnClickListener(new CancelOrderClickListener(this, mOderDetailData, uid));
                secondButton.setOnClickListener(new PayNowClickListener(this, mOderDetailData));
            } else if (Integer.parseInt(mOderDetailData.getOrderType()) == 2) {
                // 备货中
                firstButton.setVisibility(View.GONE);
                secondButton.setText("申请售后");
                secondButton.setOnClickListener(new AfterSaleFromShippingListener(this, mOderDetailData));
                secondButton.setVisibility(View.VISIBLE);
            } else if (Integer.parseInt(mOderDetailData.getOrderType()) == 7) {
                // 售后中
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
            } else if (Integer.parseInt(mOderDetailData.getOrderType()) == 10) {
                // 退款
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
            } else if (Integer.parseInt(mOderDetailData.getOrderType()) == 5) {
                // 已完成
                firstButton.setVisibility(View.GONE);
                secondButton.setText("申请售后");
                secondButton.setOnClickListener(new AfterSaleCompletedListener(this, mOderDetailData));
                secondButton.setVisibility(View.VISIBLE);
            }

            // Counts distinct non-empty bill numbers in a set, separately from bill_No_list. Only
            // a literal "0" bill is counted here but not there; for bills "A","A","B" the count is
            // 2 and the tips row appears.
            ProductNextBean pb = mOderDetailData.getProducts();
            if (pb != null) {
                ArrayList<OrderGoodsBean> goodsBeans = pb.getProduct_list();
                if (goodsBeans != null) {
                    Set<String> billnos = new HashSet<String>();
                    for (OrderGoodsBean bean : goodsBeans) {
                        String billno = bean.getBill_No();
                        if (!TextUtils.isEmpty(billno)) {
                            billnos.add(billno);
                        }
                    }
                    updateTipsVisibility(billnos.size());
                }
            }
        }
    }


    final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(getApplicationContext());
        // The null check makes the ScrollView lookup and the 50 ms delayed message happen only on
        // the first resume, not on every return to this screen.
        if (scrollView == null) {
            scrollView = (ScrollView) findViewById(R.id.sv);
            handler.sendEmptyMessageDelayed(0, 50);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a still-pending message 0 so the handler does not act on this activity after it is
        // destroyed.
        handler.removeMessages(0);
    }

    /**
     * The tips row shows only for more than one bill number, with the count formatted into
     * R.string.order_tips. Zero or one bill hides it.
     */
    private void updateTipsVisibility(int num) {
        if (num > 1) {
            tipsLayout.setVisibility(View.VISIBLE);
            tipsTextView.setText(getString(R.string.order_tips, String.valueOf(num)));
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the cancel button's listener. The confirm listener receives the user id and
     * order serial it needs to send the cancel request.
     */
    public final void showCancelOrderDialog(final String serial, final String uid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认取消订单吗？");
        builder.setPositiveButton("确认", new CancelOrderConfirmListener(this, uid, serial));
        builder.setNegativeButton("取消", new CancelOrderCancelListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same dialog pattern as the cancel dialog, but its confirm listener receives the user id and
     * serial for the receipt confirmation.
     */
    public final void showConfirmReceiptDialog(final String serial, final String uid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认收货？");
        builder.setPositiveButton("确认", new ReceiptConfirmListener(this, uid, serial));
        builder.setNegativeButton("取消", new ReceiptCancelListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.oder_kefu:
                Intent intent = new Intent(this, PersonServiceWebView.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected final void onRequestSuccess(int requestId, String result) {
        // A null body is ignored for every request id, so the loading view stays visible in that
        // case.
        if (result != null) {
            switch (requestId) {
                case REQUEST_CANCEL_ORDER:
                    hideLoading();
                    if (result != null) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            // The reply's "code" is parsed from a string. A missing or non-numeric
                            // code throws, the empty catch swallows it, and the screen stays open
                            // with no toast.
                            if (Integer.parseInt(obj.optString("code")) == 0) {
                                Toast.makeText(getApplicationContext(), "取消订单成功！", Toast.LENGTH_SHORT).show();
                                Intent mintent = new Intent();
                                mintent.putExtra("qxdd", true);
                                // Returns the caller's "index" extra (-1 if it was absent)
                                // together with the "qxdd" flag so the caller can tell which order
                                // was cancelled.
                                mintent.putExtra("index", this.getIntent().getIntExtra("index", -1));
                                this.setResult(RESULT_OK, mintent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;

                case REQUEST_CONFIRM_ORDER:
                    hideLoading();
                    if (result != null) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            if (Integer.parseInt(obj.optString("code")) == 0) {
                                Toast.makeText(getApplicationContext(), "确认收货成功！", Toast.LENGTH_SHORT).show();
                                Intent mintent = new Intent();
                                mintent.putExtra("qrsh", true);
                                // Same result shape as a cancel, but flagged with "qrsh" to mark a
                                // confirmed receipt.
                                mintent.putExtra("index", this.getIntent().getIntExtra("index", -1));
                                this.setResult(RESULT_OK, mintent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;

                // Reply to the payment submission from submitPayment: any non-null body sets
                // RESULT_OK and finishes, without reading a code.
                case 123:
                    hideLoading();
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected final void onRequestFailure(int requestId, String result) {
        // The cancel, confirm and payment submit (123) failures hide the loading view.
        switch (requestId) {
            case REQUEST_CANCEL_ORDER:
            case REQUEST_CONFIRM_ORDER:
            case 123:
                hideLoading();
                break;
        }
    }

    @Override
    protected final void onRequestFinished() {

    }

    @Override
    public final void submitPayment(String orderId, String orderSn, String transaction) {
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", "user.orderPay");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ver", MainApplication.getVersionName());
        data.put("uid", userId);
        data.put("orderId", orderId);
        data.put("transaction_number", transaction);
        data.put("order_sn", orderSn);
        data.put("pay_method", "alipay");
        params.put("data", ApiUtils.encodeData(data));
        sendRequest(123, "https://www.shop.example/api/index.php", params);
    }

    @Override
    public final void openPayResult(boolean success) {
        Intent intent = new Intent(OrderDetailsPage.this, PayResultActivity.class);
        intent.putExtra("success", success);
        if (success) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, 103);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return for request 103 acts. It builds a new PaymentHelper with this
        // activity as both context and callback and pays again with totalAmount and payOrderId.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 103:
                    PaymentHelper helper = new PaymentHelper(OrderDetailsPage.this, this);
                    helper.pay(0, totalAmount, payOrderId, payOrderId);
                    break;
            }
        }
    }
}
