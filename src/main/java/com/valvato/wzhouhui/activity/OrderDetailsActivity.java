/*
 * Shows one order's details from an OrderDetailItemBean passed in the intent's "data" extra.
 * initViews fills the price, address and status views, groups the products by waybill number for
 * the adapter, then calls setupActionButtons, which wires status-dependent buttons to cancelOrder,
 * confirmReceipt, the after-sales and review screens, or the payment chooser. Cancel and confirm
 * go through sendRequest with codes 87 and 88, and onRequestSuccess switches on those codes,
 * returning RESULT_OK with the caller's "index" extra when the reply's code is 0. For unpaid
 * orders a background thread posts the remaining milliseconds once a second to a Handler that
 * rewrites the countdown text, and the same Handler scrolls the page to the top after the first
 * onResume. A failed payment comes back as request 103, and PayHelper is then run again with the
 * amount and order number saved when the pay button was pressed.
 */
package com.valvato.wzhouhui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.OrderGoodsAdapter;
import com.valvato.wzhouhui.bean.OrderDetailItemBean;
import com.valvato.wzhouhui.bean.OrderGoodsBean;
import com.valvato.wzhouhui.bean.ProductNextBean;
import com.valvato.wzhouhui.logic.PayHelper;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.modelOthers.PayResultActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Acts as the click listener for the back and customer-service views only (the two action buttons
 * get their own anonymous listeners) and as the PayHelper listener whose callbacks either finish
 * with RESULT_OK or open the pay result screen.
 */
public class OrderDetailsActivity extends BaseActivity implements OnClickListener, PayHelper.PayListener {

    private TextView timeView; // 下单时间
    private TextView userNameView;
    private TextView phoneView;
    private TextView addressView;
    private TextView goodsNumView;
    private TextView totalPriceView; // 合计
    private TextView shippingFeeView; // 运费
    private TextView statusView; // 订单状态
    private TextView tariffView; // 税费
    private TextView orderNumberView; // 订单编号
    private TextView couponView; // 优惠金额
    private TextView tipsView;
    private TextView unpayHintView; // 待付款订单倒计时提示
    private TextView goodsTotalView; // 商品金额
    private TextView fullMinusView; // 满减金额
    private TextView bargainView; // 微信议价
    private TextView tuanView; // 团购优惠
    private TextView giftMoneyView;

    private Button firstButton;
    private Button secondButton;
    private ListView goodsListView;

    private RelativeLayout tipsLayout;
    private LinearLayout couponLayout;
    private LinearLayout fullMinusLayout;
    private LinearLayout bargainLayout;
    private LinearLayout tuanLayout;
    private LinearLayout giftLayout;

    private View loadingView;

    private View backLayout;
    private TextView titleView;

    private ScrollView scrollView;

    /**
     * Set only by the pay button's click handler and read only for request 103 in
     * onActivityResult, so they stay 0 and null if payment was never started from this screen.
     */
    private double totalAmount;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_page);

        backLayout = findViewById(R.id.left_layout);
        backLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.center_title);
        // Looked up here rather than in initViews, but it still has to be assigned before
        // initViews runs, because initViews writes the gift-card amount into it.
        giftMoneyView = (TextView) findViewById(R.id.tv_lipinka);
        loadingView = findViewById(R.id.loading_view);
        titleView.setText("订单详情");
        findViewById(R.id.oder_kefu).setOnClickListener(this);
        // Must run after setContentView and the lookups above, since it reads the intent and
        // writes into every view at once.
        initViews();
    }

    /**
     * Shown while a cancel or confirm request is pending; hidden again by onRequestSuccess or
     * onRequestFailure for codes 87 and 88, and by finishWithResult.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 订单状态(0:待付款、1:待发货、2:备货中、3:待收货、4:待评价、5:已完成、6:付款中、7:售后中、8:部分付款、10:退款、
     * 11:已取消)
     */
    private String getStatusText(String orderType) {
        // Starts as null, so any code missing from the switch (9, 12 or anything negative) returns
        // null; Integer.parseInt throws NumberFormatException for a null or non-numeric orderType.
        String orderStatus = null;
        switch (Integer.parseInt(orderType)) {
            case 0:
                orderStatus = "待付款";
                break;
            case 1:
                orderStatus = "待发货";
                break;
            case 2:
                orderStatus = "备货中";
                break;
            case 3:
                orderStatus = "待收货";
                break;
            case 4:
                orderStatus = "待评价";
                break;
            case 5:
                orderStatus = "已完成";
                break;
            case 6:
                orderStatus = "付款中";
                break;
            case 7:
                orderStatus = "售后中";
                break;
            case 8:
                orderStatus = "部分付款";
                break;
            case 10:
                orderStatus = "退款";
                break;
            case 11:
                orderStatus = "已取消";
                break;
        }
        return orderStatus;
    }

    private void initViews() {
        couponLayout = (LinearLayout) findViewById(R.id.layout_youhuiqjianmian);
        fullMinusLayout = (LinearLayout) findViewById(R.id.layout_nyuannjian);
        bargainLayout = (LinearLayout) findViewById(R.id.layout_wxkanjia);
        tuanLayout = (LinearLayout) findViewById(R.id.layout_tuangouyouhui);
        giftLayout = (LinearLayout) findViewById(R.id.layout_lipinka);
        tipsLayout = (RelativeLayout) findViewById(R.id.layout_tips);
        unpayHintView = (TextView) findViewById(R.id.order_details_unpay48hour);
        goodsTotalView = (TextView) findViewById(R.id.tv_goodstotal);
        fullMinusView = (TextView) findViewById(R.id.tv_nyuannjian);
        bargainView = (TextView) findViewById(R.id.tv_wxkanjia);
        tuanView = (TextView) findViewById(R.id.tv_tuangouyouhui);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        firstButton = (Button) findViewById(R.id.button_one);
        secondButton = (Button) findViewById(R.id.button_two);
        statusView = (TextView) findViewById(R.id.order_details_stutus);
        couponView = (TextView) findViewById(R.id.youhuijine);
        tariffView = (TextView) findViewById(R.id.order_shapfee);
        userNameView = (TextView) findViewById(R.id.user_name);
        phoneView = (TextView) findViewById(R.id.phonenumber);
        addressView = (TextView) findViewById(R.id.address);
        timeView = (TextView) findViewById(R.id.time_details);
        goodsNumView = (TextView) findViewById(R.id.goods_num_details);
        totalPriceView = (TextView) findViewById(R.id.totleprice_details);
        shippingFeeView = (TextView) findViewById(R.id.yunfei_details);
        orderNumberView = (TextView) findViewById(R.id.order_number);
        goodsListView = (ListView) findViewById(R.id.goodslistviewfororderdetail);

        // getExtras() must not be null here; if the "data" bean itself is null, the whole block
        // below is skipped and every view keeps its layout default.
        OrderDetailItemBean detail = (OrderDetailItemBean) getIntent().getExtras().getSerializable("data");
        // Hides the split-order tip first, so it stays hidden unless the product loop below finds
        // more than one distinct waybill number.
        showBillTips(0);
        if (detail != null) {
            if ("0".equals(detail.getOrderType())) {
                unpayHintView.setVisibility(View.VISIBLE);
                // Fallback of 48 hours in milliseconds, kept when getDurtime() is not a number;
                // durtime is in seconds, so "3600" becomes 3,600,000 ms and a one-hour countdown.
                long during = 172800000;
                try {
                    during = Long.valueOf(detail.getDurtime()) * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both values must be set before start() because the thread reads them on every
                // pass; the Thread field can be started only once, and initViews runs once per
                // onCreate.
                durationMs = during;
                startTime = System.currentTimeMillis();
                countdownThread.start();
            } else {
                unpayHintView.setVisibility(View.GONE);
            }

            goodsTotalView.setText(getString(R.string.rmb) + detail.getYuan_goods_amount());
            fullMinusView.setText(getString(R.string.rmb) + detail.getFullMinusSaving());
            bargainView.setText(getString(R.string.rmb) + detail.getBargainMoney());
            tuanView.setText(getString(R.string.rmb) + detail.getTuan_money());

            // create_time is taken as Unix seconds and multiplied by 1000 for formatDate;
            // Long.parseLong is not guarded here, so the value must be a decimal number.
            timeView.setText("" + JsonUtils.formatDate(Long.parseLong(detail.getCreate_time()) * 1000));
            statusView.setText("" + getStatusText(detail.getOrderType()));
            goodsNumView.setText("共" + detail.getProduct_num() + "件商品，合计");
            totalPriceView.setText(getString(R.string.rmb) + detail.getTotalprice());
            shippingFeeView.setText(getString(R.string.rmb) + detail.getShipping_fee());
            tariffView.setText(getString(R.string.rmb) + detail.getTotalTariff());
            double tariff = 0;
            try {
                tariff = Double.valueOf(detail.getTotalTariff());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a tariff above 0 and at most 50 is drawn struck through: 30 is struck, while 0,
            // 60 or an unparseable value (left at 0) are not.
            if (tariff <= 50 && tariff > 0) {
                tariffView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
            orderNumberView.setText("" + detail.getOrderSn());
            userNameView.setText("" + detail.getUsername());
            phoneView.setText("" + detail.getPhone_num());
            addressView.setText("" + detail.getAddress());
            // mybost_easybuy collects distinct non-empty waybill numbers in the order they first
            // appear, and list_final_display receives the regrouped products; both go to the
            // adapter and stay empty if anything in the try block throws.
            double couponDouble = 0; // 优惠券金额
            ArrayList<String> mybost_easybuy = new ArrayList<String>();
            ArrayList<OrderGoodsBean> list_final_display = new ArrayList<OrderGoodsBean>();
            try {
                // If the coupon price does not parse, couponDouble stays 0 and grouping still runs.
                try {
                    couponDouble = Double.valueOf(detail.getCouponPrice());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ProductNextBean products = detail.getProducts();
                if (products != null) {
                    ArrayList<OrderGoodsBean> product_list = products.getProduct_list();
                    if (product_list != null) {
                        // Counts distinct non-empty waybill numbers: bills A, A, B and "" give a
                        // set of size 2, so the tip shows with count 2.
                        Set<String> billSet = new HashSet<String>();
                        for (OrderGoodsBean bean : product_list) {
                            String billNoTemp = bean.getBill_No();
                            if (!TextUtils.isEmpty(billNoTemp)) {
                                billSet.add(billNoTemp);
                            }
                        }
                        showBillTips(billSet.size());
                    }
                }
                ArrayList<ArrayList<OrderGoodsBean>> list_grouping_for_display = new ArrayList<ArrayList<OrderGoodsBean>>();
                // An empty or null waybill is mapped to "0" and never added, so products without a
                // waybill fall into no group. This loop calls getProducts() without the null check
                // above, so a null products or list throws into the outer catch and leaves both
                // lists empty.
                String billNo = "";
                for (int mm = 0; mm < detail.getProducts().getProduct_list().size(); mm++) {
                    if (detail.getProducts().getProduct_list().get(mm).getBill_No() != null
                            && !detail.getProducts().getProduct_list().get(mm).getBill_No().equals("")) {
                        billNo = detail.getProducts().getProduct_list().get(mm).getBill_No();
                    } else {
                        billNo = "0";
                    }
                    if (!mybost_easybuy.contains(billNo) && !billNo.equals("0")) {
                        mybost_easybuy.add(billNo);
                    }
                }

                // 按运单号分组，每组只有第一件保留运单号
                for (int i = 0; i < mybost_easybuy.size(); i++) {
                    ArrayList<OrderGoodsBean> easybuy_siggleorder_person = new ArrayList<OrderGoodsBean>();
                    for (int j = 0; j < detail.getProducts().getProduct_list().size(); j++) {
                        OrderGoodsBean bean = detail.getProducts().getProduct_list().get(j);
                        String billno = "";
                        if (bean.getBill_No() != null && !bean.getBill_No().equals("")) {
                            billno = detail.getProducts().getProduct_list().get(j).getBill_No();
                        } else {
                            billno = "0";
                        }

                        if (billno.equals(mybost_easybuy.get(i))) {
                            easybuy_siggleorder_person.add(detail.getProducts().getProduct_list().get(j));
                        }

                    }
                    for (int m = 0; m < easybuy_siggleorder_person.size(); m++) {
                        if (m != 0) {
                            // Every product after the first in a group gets "1" as its waybill, so
                            // in the example P3's bill becomes "1". These are the same bean
                            // objects held by detail, so the change also shows in detail's own
                            // list and in the detail passed on by the action buttons.
                            easybuy_siggleorder_person.get(m).setBill_No("1");
                        }
                    }
                    list_grouping_for_display.add(easybuy_siggleorder_person);
                }
                // Flattens the groups in waybill order, giving [P1, P3, P2] in the example;
                // products with no waybill are absent from this list.
                for (int mm = 0; mm < list_grouping_for_display.size(); mm++) {
                    for (int nn = 0; nn < list_grouping_for_display.get(mm).size(); nn++) {
                        list_final_display.add(list_grouping_for_display.get(mm).get(nn));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // String.valueOf on a double always prints a decimal part, so a coupon of 10 shows as
            // "10.0".
            couponView.setText(getString(R.string.rmb) + String.valueOf(couponDouble));
            giftMoneyView.setText(getString(R.string.rmb) + detail.getGift_money());
            /** 满减 **/
            double fullMinusMoney = 0;
            try {
                fullMinusMoney = Double.valueOf(detail.getFullMinusSaving());
            } catch (Exception e) {
            }
            /** 议价 **/
            double bargainMoney = 0;
            try {
                bargainMoney = Double.valueOf(detail.getBargainMoney());
            } catch (Exception e) {
            }
            /** 团购 **/
            double tuanMoney = 0;
            try {
                tuanMoney = Double.valueOf(detail.getTuan_money());
            } catch (Exception e) {
            }
            /** 礼品卡 **/
            double giftMoney = 0;
            try {
                giftMoney = Double.valueOf(detail.getGift_money());
            } catch (Exception e) {
            }
            // Exact comparison with 0: "0.00" parses to 0 and hides the row, while "5" or even
            // "0.01" shows it.
            couponLayout.setVisibility(couponDouble == 0 ? View.GONE : View.VISIBLE);
            fullMinusLayout.setVisibility(fullMinusMoney == 0 ? View.GONE : View.VISIBLE);
            bargainLayout.setVisibility(bargainMoney == 0 ? View.GONE : View.VISIBLE);
            tuanLayout.setVisibility(tuanMoney == 0 ? View.GONE : View.VISIBLE);
            giftLayout.setVisibility(giftMoney == 0 ? View.GONE : View.VISIBLE);

            // Statuses 3 through 10 inclusive use the grouped list. Every other status, including
            // 0, 1, 2 and 11, shows the raw product list, if the order has one.
            OrderGoodsAdapter gAdapter = new OrderGoodsAdapter(Integer.parseInt(detail.getOrderType()) >= 3
                    && Integer.parseInt(detail.getOrderType()) < 11 || detail.getProducts() == null ? list_final_display : detail.getProducts()
                    .getProduct_list(), getApplicationContext(), detail.getOrderType(), mybost_easybuy);
            goodsListView.setAdapter(gAdapter);

            // Runs last, after all the text is filled; each click handler it installs captures the
            // same detail bean.
            setupActionButtons(detail);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(getApplicationContext());
        // scrollView is null only on the first onResume, so the scroll-to-top message is posted
        // once per activity instance; the Handler repeats it every 50 ms until the scroll view is
        // shown.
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
        // Clearing the flag ends the countdown loop at its next check, within about a second of
        // sleep; removeMessages(0) drops any pending scroll retry.
        counting = false;
        handler.removeMessages(0);
    }

    // 订单拆并说明
    private void showBillTips(int count) {
        // Only more than one distinct waybill shows the tip; the count goes into the order_tips
        // string as text.
        if (count > 1) {
            tipsLayout.setVisibility(View.VISIBLE);
            tipsView.setText(getString(R.string.order_tips, String.valueOf(count)));
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * uid is read once and captured by the click handlers. Visible buttons by status: 0 shows both
     * (cancel and pay), 3 shows only the second (confirm receipt), 4 shows only the second
     * (review); 1, 2, 5, 7, 10 and 11 hide both, and any other code such as 6 or 8 leaves the
     * buttons as the layout defines them.
     */
    private void setupActionButtons(final OrderDetailItemBean detail) {
        final String uid = AppUtils.getUid(getApplicationContext());
        if (Integer.parseInt(detail.getOrderType()) == 4) {
            firstButton.setVisibility(View.GONE);
            firstButton.setText("申请售后");
            firstButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ApplyForReturnActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("data", detail);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            });
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setText("去评价");
            secondButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), GoodsComment.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("data", detail);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            });
        } else if (Integer.parseInt(detail.getOrderType()) == 11) {
            firstButton.setVisibility(View.GONE);
            secondButton.setVisibility(View.GONE);

        } else if (Integer.parseInt(detail.getOrderType()) == 1) {
            secondButton.setVisibility(View.GONE);
            firstButton.setVisibility(View.GONE);
            secondButton.setText("申请售后");
            secondButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ApplyForReturnActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("data", detail);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            });
        } else if (Integer.parseInt(detail.getOrderType()) == 3) {
            firstButton.setVisibility(View.GONE);
            secondButton.setVisibility(View.VISIBLE);

            firstButton.setText("申请售后");
            firstButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ApplyForReturnActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("data", detail);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            });
            secondButton.setText("确认收货");
            secondButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    confirmReceipt(detail.getOrderId(), uid);
                }
            });

        } else if (Integer.parseInt(detail.getOrderType()) == 0) {
            secondButton.setVisibility(View.VISIBLE);
            firstButton.setVisibility(View.VISIBLE);
            firstButton.setText("取消订单");
            secondButton.setText("立即付款");
            firstButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    cancelOrder(detail.getOrderId(), uid);
                }
            });
            secondButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Kept for a retry after a failed payment (request 103).
                    totalAmount = Double.valueOf(detail.getTotalprice());
                    orderId = detail.getOrderSn();
                    Intent intent = new Intent(getApplicationContext(), PayWayChooserActivity.class);
                    intent.putExtra("totalGoodsPrice", detail.getTotalprice());
                    intent.putExtra("order_sn", detail.getOrderSn());
                    // The order number is passed both as the order id and as the display name.
                    intent.putExtra("orderName", detail.getOrderSn());
                    startActivity(intent);
                }
            });
        } else if (Integer.parseInt(detail.getOrderType()) == 2) {
            firstButton.setVisibility(View.GONE);
            secondButton.setText("申请售后");
            secondButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ApplyForReturnActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("data", detail);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            });
            secondButton.setVisibility(View.GONE);
        } else if (Integer.parseInt(detail.getOrderType()) == 7) {
            firstButton.setVisibility(View.GONE);
            secondButton.setVisibility(View.GONE);
        }else if (Integer.parseInt(detail.getOrderType()) == 10) {
            firstButton.setVisibility(View.GONE);
            secondButton.setVisibility(View.GONE);
        }else if (Integer.parseInt(detail.getOrderType()) == 5) {
            firstButton.setVisibility(View.GONE);
            secondButton.setText("申请售后");
            secondButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ApplyForReturnActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("data", detail);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            });
            secondButton.setVisibility(View.GONE);
        }


    }

    // 取消订单
    public void cancelOrder(final String orderId, final String uid) {
        // Only the confirm listener does any work: it shows the loading view and sends the command
        // under "cmd" and a JSON object with uid, orderId and type "1" under "data"; code 87
        // routes the reply to the cancel branch of onRequestSuccess.
        DialogUtils.showDialog(this, null, "确认取消订单吗？", getString(R.string.dialog_ok), null,
                getString(R.string.dialog_cancel), new OnClickListener() {
                    public void onClick(View v) {
                        showLoading();
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("cmd", ApiCommands.CANCEL_ORDER);
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("uid", uid);
                        data.put("orderId", orderId);
                        data.put("type", "1");
                        params.put("data", JsonUtils.toJson(data));
                        sendRequest(87, ApiUrls.ORDER_URL, params);
                    }
                }, null, null);
    }

    // 确认收货
    public void confirmReceipt(final String orderId, final String uid) {
        // Same request shape as cancelOrder but with the confirm-receipt command and code 88.
        DialogUtils.showDialog(this, null, "确认收货？", getString(R.string.dialog_ok), null,
                getString(R.string.dialog_cancel), new OnClickListener() {
                    public void onClick(View v) {
                        showLoading();
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("cmd", ApiCommands.CONFIRM_RECEIPT);
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("uid", uid);
                        data.put("orderId", orderId);
                        data.put("type", "1");
                        params.put("data", JsonUtils.toJson(data));
                        sendRequest(88, ApiUrls.ORDER_URL, params);
                    }
                }, null, null);
    }

    /**
     * Handles only the two views registered in onCreate: the back area closes the screen and the
     * customer-service view opens the service web page.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.oder_kefu:
                startActivity(new Intent(OrderDetailsActivity.this, ServiceWebViewActivity.class));
                break;
        }
    }

    @Override
    protected void onRequestSuccess(int requestCode, String result) {
        // A null result is ignored for every code, including 123, so the loading view is not
        // hidden by this method in that case.
        if (result != null) {
            switch (requestCode) {
                case 87:
                    hideLoading();
                    if (result != null) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // code arrives as a string; a missing or non-numeric code makes
                            // parseInt throw, the empty catch swallows it, and no toast appears
                            // (the loading view is already hidden).
                            if (Integer.parseInt(json.optString("code")) == 0) {
                                Toast.makeText(getApplicationContext(), "取消订单成功！", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                // The "qxdd" flag and the "index" extra the screen was opened with
                                // (-1 if absent) are returned with RESULT_OK before finishing.
                                intent.putExtra("qxdd", true);
                                intent.putExtra("index", getIntent().getIntExtra("index", -1));
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), json.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 88:
                    hideLoading();
                    if (result != null) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (Integer.parseInt(json.optString("code")) == 0) {
                                Toast.makeText(getApplicationContext(), "确认收货成功！", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                // Same result pattern as cancel, flagged with "qrsh" instead of
                                // "qxdd".
                                intent.putExtra("qrsh", true);
                                intent.putExtra("index", getIntent().getIntExtra("index", -1));
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), json.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }

                    }
                    break;
                // Code 123 finishes with RESULT_OK without reading the response body.
                case 123:
                    finishWithResult();
                    break;
            }
        }
    }

    @Override
    protected void onRequestFailure(int requestCode, String err) {
        // Only the cancel and confirm codes have a loading view to hide; any other failing code is
        // ignored.
        switch (requestCode) {
            case 87:
            case 88:
                hideLoading();
                break;
        }
    }

    @Override
    protected void onRequestFinish(int requestCode) {

    }

    /**
     * startTime is the wall-clock moment the countdown began and durationMs the total allowed
     * time; both are written on the UI thread before the countdown thread starts.
     */
    private long startTime;
    private long durationMs;
    private boolean counting;

    // 待付款倒计时，每秒通知一次剩余时间
    private Thread countdownThread = new Thread(new Runnable() {
        @Override
        public void run() {
            counting = true;
            while (counting) {
                long time = System.currentTimeMillis() - startTime;
                long during = durationMs - time;
                if (during <= 0)
                    break;
                Message msg = new Message();
                msg.what = 1;
                msg.obj = during;
                handler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * Created when the activity is constructed, so it runs on that thread's looper. What 1 carries
     * the remaining milliseconds, autoboxed to a Long by the thread; what 0 is the scroll-to-top
     * retry.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    long during = ((Long) msg.obj).longValue();
                    updateCountdown(during);
                    break;
                case 0:
                    // Drops any other queued scroll messages first, so only one 50 ms retry chain
                    // exists at a time.
                    removeMessages(0);
                    if (scrollView.isShown()) {
                        scrollView.smoothScrollTo(0, 0);
                    } else {
                        handler.sendEmptyMessageDelayed(0, 50);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void updateCountdown(long during) {
        // The first three colon-separated parts are used as hours, minutes and seconds; a string
        // with fewer than three parts makes the indexing throw.
        String countdownStr = AppUtils.formatCountdown(during);
        String[] strs = countdownStr.split(":");
        String timeStr = "您的订单已提交，请在" + strs[0] + "小时" + strs[1] + "分" + strs[2] + "秒内完成支付，超时订单自动取消";
        unpayHintView.setText(timeStr);
    }

    /**
     * Shared by the code-123 reply and onPaySuccess: hides the loading view and returns RESULT_OK
     * without extras.
     */
    private void finishWithResult() {
        hideLoading();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPaySuccess(String siteId, String orderId, String paymentName) {
        finishWithResult();
    }

    @Override
    public void onPayResult(boolean success) {
        // A success only displays PayResultActivity; a failure starts it for result 103, so a
        // RESULT_OK returned from that screen triggers a payment retry in onActivityResult.
        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("success", success);
        if (success) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, 103);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 103:
                    // Retries with the totalAmount and orderId saved by the pay button, passing
                    // the order number twice as in the chooser's extras; this activity is both the
                    // context and the listener, so the outcome arrives back in onPaySuccess or
                    // onPayResult.
                    PayHelper helper = new PayHelper(this, this);
                    helper.pay(0, totalAmount, orderId, orderId);
                    break;
                default:
                    break;
            }
        }
    }
}
