/*
 * Runs the order-confirmation screen. It fetches an order preview from the shop API, shows the
 * goods, address, commission and coupon sections, lets the buyer add or pick an address, then
 * creates the order and hands it to payment. Each call goes through sendRequest with a REQUEST_*
 * constant, and onRequestSuccess and onRequestFailure switch on that constant to take the next
 * step. The flow runs preview, then the region tree if it is not cached, then renderPreview; the
 * pay button leads to optional goods-detail checks, order.create, PaymentHelper and user.orderPay.
 * The running total lives in payAmount, which the commission switch, coupon switch and coupon
 * response adjust in place.
 */
package com.valvato.wzhouhui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnedex.iosDialog.MyAlertDialog;
import com.solnedex.wheelView.wheelcity.WheelView;
import com.solnedex.wheelView.wheelcity.adapters.AbstractWheelTextAdapter;
import com.solnedex.wheelView.wheelcity.adapters.ArrayWheelAdapter;
import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.MainApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.CouponAdapter;
import com.valvato.wzhouhui.adapter.OrderGoodsAdapter;
import com.valvato.wzhouhui.modelCart.bean.AddressInfo;
import com.valvato.wzhouhui.bean.CartProduct;
import com.valvato.wzhouhui.bean.Coupon;
import com.valvato.wzhouhui.bean.GoodsDetailInfo;
import com.valvato.wzhouhui.bean.PreviewOrderBean;
import com.valvato.wzhouhui.bean.PreviewOrderBeanFromJson;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.region.AddressLocalStore;
import com.valvato.wzhouhui.region.Region;
import com.valvato.wzhouhui.region.RegionData;
import com.valvato.wzhouhui.suppot.PayResultActivity;
import com.valvato.wzhouhui.suppot.PaymentHelper;
import com.valvato.wzhouhui.ui.mine.AddAddressActivity;
import com.valvato.wzhouhui.ui.mine.AddressManageActivity;
import com.valvato.wzhouhui.ui.mine.UISwitchButton;
import com.valvato.wzhouhui.ui.widget.GlobalSaleListView;
import com.valvato.wzhouhui.util.ApiUtils;
import com.valvato.wzhouhui.util.UserSession;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serves as the click listener for its own views, the CouponAdapter selection listener for the
 * coupon popup, and the PaymentHelper callback that reports a payment request and its outcome.
 */
public class ConfirmOrderActivity extends BaseNetActivity implements View.OnClickListener,
        CouponAdapter.CouponSelectListener, PaymentHelper.PaymentCallback {

    private static String logTag = "ConfirmOrderActivity";

    /**
     * Parsed order.view response, replaced on each successful preview; renderPreview, submitOrder,
     * the coupon popup, the pay button and both switch listeners all read through
     * previewOrder.getData().
     */
    PreviewOrderBean previewOrder;

    /**
     * Amount handed to PaymentHelper. renderPreview sets it to goods plus shipping, and the
     * commission switch, coupon switch and coupon response then change it in place, so its value
     * depends on the order of those actions.
     */
    double payAmount = 0;// 应支付
    /**
     * Goods plus shipping before any commission or coupon, captured in renderPreview so that
     * clearing the coupon switch can rebuild the total from scratch.
     */
    double originalAmount = 0;// 原价

    private TextView consigneeText;
    private TextView phoneText;
    private TextView addressText;

    /**
     * Display label of the picked region, built by saveRegionSelection as three names joined with
     * " | ".
     */
    String regionText;
    /**
     * Region codes from Region.getCode, written by saveRegionSelection; the save-address check
     * rejects the form while any of the three is empty, and the address.add request sends them as
     * they are.
     */
    private String province;
    private String city;
    private String district;

    LinearLayout addAddressLayout;
    Button saveAddressButton;

    /**
     * Goods ids whose detail responses have not yet arrived. Each successful REQUEST_GOOD_DETAIL
     * response removes one, and the order is submitted once the list is empty.
     */
    private ArrayList<String> pendingGoodsIds;// 当前提交的商品列表的商品id
    /**
     * While this dialog is showing, later goods-detail responses are ignored, so the buyer sees
     * one promotion-limit prompt and the order is not submitted behind it.
     */
    private AlertDialog limitDialog;// 限购提示弹窗

    private GlobalSaleListView goodsListView;
    private Button payButton;

    private LinearLayout commissionLayout;
    private TextView commissionMoneyText;
    private LinearLayout couponLayout;
    ArrayList<CartProduct> cartProducts;

    /**
     * 0 means Alipay and 1 means WeChat Pay; submitOrder and onPayRequested map it to "alipay" or
     * "wxpay", and it starts at 0 to match the Alipay box checked in onCreate.
     */
    private int payMethod = 0;
    private boolean isProcessing = false;

    RelativeLayout addressLayout;

    TextView payTotal;
    TextView originalTotal;

    /**
     * Order serial and id read from the order.create response; onActivityResult passes them to
     * PaymentHelper again when the buyer retries a failed payment.
     */
    private String orderSn;
    private String orderIdValue;
    private View backLayout;
    private UISwitchButton commissionSwitch;
    UISwitchButton couponSwitch;

    private EditText newNameInput;
    private EditText newPhoneInput;

    EditText areaInput;

    private EditText addressInput;
    private EditText idNoInput;
    private CheckBox aliPayCheckBox;
    private CheckBox wechatPayCheckBox;
    private String orderId;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);

        backLayout = findViewById(R.id.left_layout);
        backLayout.setOnClickListener(this);
        ((TextView) findViewById(R.id.left_title)).setText(R.string.commit_order);

        goodsListView = (GlobalSaleListView) findViewById(R.id.orderlist);

        payButton = (Button) findViewById(R.id.pay_now);
        payButton.setOnClickListener(this);

        payTotal = (TextView) findViewById(R.id.rmb_fee);
        originalTotal = (TextView) findViewById(R.id.money_total);

        commissionSwitch = (UISwitchButton) findViewById(R.id.switchbutton1);
        couponSwitch = (UISwitchButton) findViewById(R.id.switchbutton2);

        commissionLayout = (LinearLayout) findViewById(R.id.commission);
        commissionMoneyText = (TextView) findViewById(R.id.commission_money);
        couponLayout = (LinearLayout) findViewById(R.id.coupon);
        couponCountText = (TextView) findViewById(R.id.piece_count);

        aliPayCheckBox = (CheckBox) findViewById(R.id.ali_pay_checkbox);
        wechatPayCheckBox = (CheckBox) findViewById(R.id.wechat_pay_checkbox);
        // Checked by default to match payMethod = 0; the two boxes then behave as a radio pair
        // through onClick.
        aliPayCheckBox.setChecked(true);

        addressLayout = (RelativeLayout) findViewById(R.id.address_item_ll);

        addAddressLayout = (LinearLayout) findViewById(R.id.add_address_ll);

        addressLayout.setOnClickListener(this);
        saveAddressButton = (Button) findViewById(R.id.save_addr);
        saveAddressButton.setOnClickListener(this);

        newNameInput = (EditText) findViewById(R.id.address_new_name);
        newPhoneInput = (EditText) findViewById(R.id.address_new_phone);
        idNoInput = (EditText) findViewById(R.id.address_id_no);
        areaInput = (EditText) findViewById(R.id.address_new_area);
        addressInput = (EditText) findViewById(R.id.address_new_address);

        // The area field opens the region picker both on click and on focus gain, so moving focus
        // into it also brings up the picker.
        areaInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRegionPicker();
            }
        });
        areaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showRegionPicker();
                }
            }
        });

        // Retry action for the error state: it reruns the whole preview request, not only the step
        // that failed.
        findViewById(R.id.load_refresh).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadPreviewOrder();
            }
        });

        consigneeText = (TextView) findViewById(R.id.consignee);
        phoneText = (TextView) findViewById(R.id.phone_num);
        addressText = (TextView) findViewById(R.id.address);

        loadPreviewOrder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(getApplicationContext());
        String tag = logTag;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
    }

    /**
     * Asks order.view for a plain preview with no commission, coupon or address id. The success
     * branch then loads the region tree if needed and calls renderPreview. It is also called after
     * an address is added and from addressHandler.
     */
    final void loadPreviewOrder() {
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", "order.view");
        HashMap<String, Object> postdata = new HashMap<String, Object>();
        postdata.put("ver", MainApplication.getVersionName());
        postdata.put("uid", userId);
        postdata.put("useCommission", "0");
        postdata.put("couponId", "");
        postdata.put("addressId", "");
        params.put("data", ApiUtils.buildData(postdata));
        sendRequest(REQUEST_PREVIEW_ORDER, "https://www.shop.example/api/index.php", params);
    }

    /**
     * 加载使用优惠券后的订单金额
     * */
    private void loadPreviewWithCoupon(String couponId) {
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", "order.view");
        HashMap<String, Object> postdata = new HashMap<String, Object>();
        postdata.put("ver", MainApplication.getVersionName());
        postdata.put("uid", userId);
        postdata.put("useCommission", "0");
        postdata.put("couponId", couponId);
        postdata.put("addressId", "");
        params.put("data", ApiUtils.buildData(postdata));
        sendRequest(REQUEST_PREVIEW_WITH_COUPON, "https://www.shop.example/api/index.php", params);
    }

    /**
     * All three state helpers toggle the same two overlays. showLoading and hideLoading both keep
     * no_network_layout hidden, and only showNetworkError makes it visible, which the goods-detail
     * branch checks before continuing.
     */
    private void showLoading() {
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.no_network_layout).setVisibility(View.GONE);
    }

    private void hideLoading() {
        findViewById(R.id.loading_layout).setVisibility(View.GONE);
        findViewById(R.id.no_network_layout).setVisibility(View.GONE);
    }

    private void showNetworkError() {
        findViewById(R.id.loading_layout).setVisibility(View.GONE);
        findViewById(R.id.no_network_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Fills the page from previewOrder. A null cart list switches to the error state and stops
     * before anything is shown. Otherwise it sets the goods list, address or add-address form,
     * commission row, coupon row and totals, then wires the payment boxes and both switches. For
     * example, one promoting item at 9.9 × 2, one item with sub_total 30 and shipping 10 give
     * payAmount 59.8. If the commission switch is already on with commission "5", the total
     * becomes 54.8.
     */
    private void renderPreview() {
        cartProducts = previewOrder.getData().getProducts().getCart_list();
        if (cartProducts == null) {
            showNetworkError();
            return;
        }
        findViewById(R.id.preview_order_ll).setVisibility(View.VISIBLE);

        // The preview time is in seconds and is scaled to milliseconds. If it cannot be parsed,
        // the device clock stays as the fallback. The adapter receives this value together with
        // the cart.
        long serverTimestamp = System.currentTimeMillis();
        try {
            serverTimestamp = Long.valueOf(previewOrder.getTime()) * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        OrderGoodsAdapter goodsadapter = new OrderGoodsAdapter(ConfirmOrderActivity.this, cartProducts,
                serverTimestamp);
        goodsListView.setAdapter(goodsadapter);

        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // With a server-side address the summary card is shown. Without one, the inline
        // add-address form is shown instead, and the pay button only shows a toast until an
        // address exists.
        if (previewOrder.getData().getAddress() != null) {
            addressLayout.setVisibility(View.VISIBLE);
            addAddressLayout.setVisibility(View.GONE);

            consigneeText.setText("收货人: " + previewOrder.getData().getAddress().getUsername());
            phoneText.setText(previewOrder.getData().getAddress().getTel());
            addressText.setText("收货地址:" + previewOrder.getData().getAddress().getAddressline());
        } else {
            addAddressLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
        }

        // The commission row appears only when the value is non-null and not exactly "0"; a value
        // such as "0.00" still shows the row.
        if (previewOrder.getData().getCommission() != null && !previewOrder.getData().getCommission().equals("0")) {
            commissionLayout.setVisibility(View.VISIBLE);
            commissionMoneyText.setText("" + previewOrder.getData().getCommission());
        }

        // With no confirmed coupon, only the available count is shown. With one, the coupon
        // request is sent again so the fresh totals computed below get that coupon's discount once
        // its reply arrives. couponPieceText is only bound in the first branch, and the coupon
        // success branch writes to it.
        if (appliedCouponCode == null) {
            // 未使用优惠券
            if (previewOrder.getData().getCoupons() != null && previewOrder.getData().getCoupons().size() > 0) {
                couponLayout.setVisibility(View.VISIBLE);
                couponCountText.setText("" + previewOrder.getData().getCoupons().size());
                couponPieceText = (TextView) findViewById(R.id.piece);
            } else {
                couponLayout.setVisibility(View.GONE);
            }
        } else {
            // 已使用优惠券
            couponLayout.setVisibility(View.VISIBLE);
            loadPreviewWithCoupon(appliedCouponCode);
        }

        String fee = previewOrder.getData().getShipping_fee();
        // A null fee makes parseDouble throw NullPointerException and a non-numeric one
        // NumberFormatException. From the preview branch either lands in its catch and shows the
        // error layout.
        double shippingFee = Double.parseDouble(fee);
        ((TextView) findViewById(R.id.transportation)).setText("(含运费" + shippingFee + "元)");

        TextView totalCountText = (TextView) findViewById(R.id.total_count);
        // Item count is the sum of each qty parsed as an int; quantities 1, 3 and 2 show 6.
        int totalCount = 0;
        for (int i = 0; i < cartProducts.size(); i++) {
            totalCount += Integer.parseInt(cartProducts.get(i).getQty());
        }
        totalCountText.setText("" + totalCount);

        // A promoting line is charged promote_price × qty, and any other line its server
        // sub_total. The adapter's isPromoting decides which applies, per position.
        payAmount = 0;
        for (int i = 0; i < cartProducts.size(); i++) {
            if (goodsadapter.isPromoting(i)) {
                payAmount += Double.parseDouble(cartProducts.get(i).getPromote_price())
                        * Integer.valueOf(cartProducts.get(i).getQty());
            } else {
                payAmount += Double.parseDouble(cartProducts.get(i).getSub_total());
            }
        }
        payAmount += shippingFee;
        payTotal.setText("" + payAmount);
        // Both labels show the same value here and in every later update.
        originalTotal.setText("" + payAmount);
        // Captured after shipping but before commission, so the coupon switch can restore from it.
        originalAmount = payAmount;
        // Covers a re-render while the switch is already on; the new listener below is not
        // attached yet, so the subtraction has to be done directly here.
        if (commissionSwitch.isChecked()) {
            payAmount -= Double.parseDouble(previewOrder.getData().getCommission());
            payTotal.setText("" + payAmount);
            originalTotal.setText("" + payAmount);
        }

        aliPayCheckBox.setOnClickListener(this);
        wechatPayCheckBox.setOnClickListener(this);

        // Toggling subtracts or adds the commission back on whatever payAmount holds, with no
        // DecimalFormat. For example, 59.8 goes to 54.8 and back to 59.8.
        // setOnCheckedChangeListener replaces the listener from any earlier render, so one toggle
        // applies the change once.
        commissionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payAmount -= Double.parseDouble(previewOrder.getData().getCommission());
                    payTotal.setText("" + payAmount);
                    originalTotal.setText("" + payAmount);
                } else {
                    payAmount += Double.parseDouble(previewOrder.getData().getCommission());
                    payTotal.setText("" + payAmount);
                    originalTotal.setText("" + payAmount);
                }
            }
        });

        // Turning the switch on only opens the popup; the amount changes only after the server
        // accepts a coupon. Turning it off drops the confirmed code and rebuilds the total from
        // originalAmount, subtracting the commission again if that switch is on.
        couponSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showCouponPopup();
                    return;
                }
                appliedCouponCode = null;
                payAmount = originalAmount;
                if (commissionSwitch.isChecked()) {
                    payAmount -= Double.parseDouble(previewOrder.getData().getCommission());
                }
                // Only the labels are clamped to "0"; payAmount itself may stay negative. "#.##"
                // drops trailing zeros, so 20.0 shows as "20" and 59.8 as "59.8".
                if (payAmount < 0) {
                    payTotal.setText("0");
                    originalTotal.setText("0");
                } else {
                    DecimalFormat df = new DecimalFormat("#.##");
                    payTotal.setText(df.format(payAmount));
                    originalTotal.setText(df.format(payAmount));
                }
            }
        });

        hideLoading();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.left_layout:
            finish();
            break;

        case R.id.save_addr:
            // The button is disabled up front. Every validation failure below re-enables it and
            // hides the loading layout, while a valid form keeps it disabled until the address.add
            // reply arrives.
            saveAddressButton.setEnabled(false);

            showLoading();
            String consignee = newNameInput.getText().toString().trim();

            // 校验新地址参数
            AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrderActivity.this);
            if (TextUtils.isEmpty(consignee)) {
                hideLoading();
                saveAddressButton.setEnabled(true);
                builder.setMessage("联系人不能为空");
                builder.setNegativeButton("好", new SaveAddressDialogListener(this));
                builder.create().show();
                return;
            } else if (consignee.length() < 2 || consignee.length() > 18) {
                hideLoading();
                saveAddressButton.setEnabled(true);
                builder.setMessage("联系人需在2-18个字符之间");
                builder.setNegativeButton("好", new SaveAddressDialogListener(this));
                builder.create().show();
                return;
            }

            if (TextUtils.isEmpty(newPhoneInput.getText())) {
                hideLoading();
                saveAddressButton.setEnabled(true);
                builder.setMessage("手机号不能为空");
                builder.setNegativeButton("好", new SaveAddressDialogListener(this));
                builder.create().show();
                return;
            } else if (!AddAddressActivity.a("" + newPhoneInput.getText())) {
                hideLoading();
                saveAddressButton.setEnabled(true);
                builder.setMessage("手机号格式错误");
                builder.setNegativeButton("好", new SaveAddressDialogListener(this));
                builder.create().show();
                return;
            }

            // Typed area text is not enough: the province, city and district codes must also be
            // set, which only happens through the region picker.
            if (TextUtils.isEmpty(areaInput.getText()) || TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(district)) {
                builder.setMessage("省市区不能为空");
                hideLoading();
                saveAddressButton.setEnabled(true);
                builder.setNegativeButton("好", new SaveAddressDialogListener(this));
                builder.create().show();
                return;
            }

            if (TextUtils.isEmpty(addressInput.getText())) {
                hideLoading();
                saveAddressButton.setEnabled(true);
                builder.setMessage("街道地址不能为空");
                builder.setNegativeButton("好", new SaveAddressDialogListener(this));
                builder.create().show();
                return;
            } else if (addressInput.getText().length() < 5 || addressInput.getText().length() > 120) {
                hideLoading();
                saveAddressButton.setEnabled(true);
                builder.setMessage("街道地址应为5-120个字符");
                builder.setNegativeButton("好", new SaveAddressDialogListener(this));
                builder.create().show();
                return;
            }

            if (TextUtils.isEmpty(idNoInput.getText())) {
                hideLoading();
                saveAddressButton.setEnabled(true);
                builder.setMessage("身份证号不能为空");
                builder.setNegativeButton("好", new SaveAddressDialogListener(this));
                builder.create().show();
                return;
            } else {
                // An ID number that AddAddressActivity.b does not accept shows the format error.
                if (!AddAddressActivity.b("" + idNoInput.getText())) {
                    hideLoading();
                    saveAddressButton.setEnabled(true);
                    builder.setMessage("身份证格式错误");
                    builder.setNegativeButton("好", new SaveAddressDialogListener(this));
                    builder.create().show();
                    return;
                }
            }

            // The phone number is sent as both tel and telephone, and zipcode, areacode and ext
            // are sent empty. On success the preview is reloaded so the server returns this
            // address.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cmd", "address.add");
            HashMap<String, Object> postdata = new HashMap<String, Object>();
            postdata.put("ver", MainApplication.getVersionName());
            postdata.put("uid", userId);
            postdata.put("address_id", "");
            postdata.put("username", newNameInput.getText().toString());
            postdata.put("province", province);
            postdata.put("city", city);
            postdata.put("district", district);
            postdata.put("addressline", addressInput.getText().toString());
            postdata.put("zipcode", "");
            postdata.put("tel", newPhoneInput.getText().toString());
            postdata.put("areacode", "");
            postdata.put("telephone", newPhoneInput.getText().toString());
            postdata.put("ext", "");
            postdata.put("card_id", idNoInput.getText().toString());
            postdata.put("status", "1");
            params.put("data", ApiUtils.buildData(postdata));
            sendRequest(REQUEST_ADD_ADDRESS, "https://www.shop.example/api/index.php", params);
            break;

        case R.id.address_item_ll:
            // Opened with request code 1. The chosen address comes back through onActivityResult,
            // which switches on resultCode 1.
            Intent intent = new Intent(getBaseContext(), AddressManageActivity.class);
            startActivityForResult(intent, 1);
            break;

        case R.id.ali_pay_checkbox:
            // Both boxes are set explicitly, so clicking the box that is already checked leaves it
            // checked instead of toggling it off.
            wechatPayCheckBox.setChecked(false);
            aliPayCheckBox.setChecked(true);
            payMethod = 0;
            break;
        case R.id.wechat_pay_checkbox:
            wechatPayCheckBox.setChecked(true);
            aliPayCheckBox.setChecked(false);
            payMethod = 1;
            break;


        case R.id.pay_now:
            // A last check on the quantity of promotion goods. Only lines whose qty is not exactly
            // "1" need a fresh goods-detail check. For example, quantities "1", "3" and "2" send
            // two detail requests, while an all-"1" cart submits at once.
            if (previewOrder.getData().getAddress() != null) {
                //最后一道防线,判断秒杀商品数量是否符合要求
                ArrayList<CartProduct> cartlist=previewOrder.getData().getProducts().getCart_list();
                ArrayList<String> goodIdList = new ArrayList<String>();
                for (CartProduct cartProduct : cartlist) {
                    if(cartProduct != null && !"1".equals(cartProduct.getQty())){
                        goodIdList.add(cartProduct.getGoodsId());
                    }
                }
                if(goodIdList.size() > 0){
                    checkGoodsLimit(goodIdList);
                }else{
                    submitOrder();
                }
            } else {
                Toast.makeText(getApplicationContext(), "请填写收货地址!", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    /**
     * 提交前逐个重新获取商品详情
     * @param goodIdList
     */
    private void checkGoodsLimit(ArrayList<String> goodIdList) {
        showLoading();
        this.pendingGoodsIds = goodIdList;
        for (String goodsId : goodIdList) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cmd", ApiCommands.goodsDetail);
            HashMap<String, Object> postdata = new HashMap<String, Object>();
            postdata.put("ver", MainApplication.getVersionName());
            postdata.put("uid", userId);
            postdata.put("goodsId", goodsId);
            params.put("data", ApiUtils.buildData(postdata));
            sendRequest(REQUEST_GOOD_DETAIL, "https://www.shop.example/api/index.php", params);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK) {
                new PaymentHelper(this, this).startPayment(payMethod, payAmount, orderSn, orderIdValue);
            } else {
                finish();
            }
        }

        switch (resultCode) {
        case 1:
            // resultCode 1 expects a data Intent carrying a "bundle" extra with "addressInfo".
            Bundle bundle = data.getBundleExtra("bundle");
            selectedAddress = (AddressInfo) bundle.get("addressInfo");
            if (selectedAddress != null) {
                consigneeText.setText("收货人: " + selectedAddress.getUsername());
                phoneText.setText(selectedAddress.getTel());
                addressText.setText("收货地址:" + selectedAddress.getAddressline());

                // Writing the id into the preview bean is what makes submitOrder send the newly
                // chosen address.
                previewOrder.getData().getAddress().setAddress_id(selectedAddress.getAddress_id());
            } else {
                // No address came back, so the handler reloads the preview to pick up whatever the
                // server now holds.
                addressHandler.sendEmptyMessage(1);
            }
            break;
        }
    }

    private void submitOrder() {

        if (previewOrder.getData().getAddress() != null) {
            showLoading();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cmd", "order.create");
            HashMap<String, Object> postdata = new HashMap<String, Object>();
            postdata.put("ver", MainApplication.getVersionName());
            postdata.put("uid", userId);
            postdata.put("commission", commissionSwitch.isChecked() ? previewOrder.getData().getCommission() : "0");
            postdata.put("couponId", appliedCouponCode);
            postdata.put("addressId", previewOrder.getData().getAddress().getAddress_id());
            postdata.put("pay_method", payMethod == 1 ? "wxpay" : "alipay");
            params.put("data", ApiUtils.buildData(postdata));
            sendRequest(REQUEST_SUBMIT_ORDER, "https://www.shop.example/api/index.php", params);
        } else {
            Toast.makeText(getApplicationContext(), "请填写收货地址!", Toast.LENGTH_SHORT).show();
        }

    }

    PopupWindow couponPopup;
    ListView couponListView;
    RelativeLayout couponPopupLayout;

    /**
     * 弹出优惠券选择窗口
     */
    private void showCouponPopup() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        couponPopupLayout = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popwindow_coupon_select, null);
        couponListView = (ListView) couponPopupLayout.findViewById(R.id.coupon_list);
        couponPopup = new PopupWindow(couponPopupLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        coupons = previewOrder.getData().getCoupons();
        couponAdapter = new CouponAdapter(this, coupons, this);
        couponListView.setAdapter(couponAdapter);
        couponListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        couponPopupLayout.setOnTouchListener(new CouponPopupTouchListener(this));
        couponPopupLayout.findViewById(R.id.cancel).setOnClickListener(new CouponPopupCancelListener(this));
        couponPopup.setFocusable(true);
        couponPopup.setOutsideTouchable(true);
        couponPopup.showAtLocation(findViewById(R.id.confirm_order_has_addr),
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        couponPopup.update();
    }

    /**
     * Does nothing unless the popup is showing. Clearing the field afterwards means the next
     * showCouponPopup always builds a new window.
     */
    final void dismissCouponPopup() {
        if (couponPopup != null && couponPopup.isShowing()) {
            WindowManager wm = getWindowManager();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
            couponPopup.dismiss();
            couponPopup = null;
        }
    }

    /**
     * Coupon list taken from the preview when the popup opens; selectedCouponIndex indexes into it
     * when the coupon reply arrives.
     */
    ArrayList<Coupon> coupons;
    /**
     * couponCode is the last coupon picked and still waiting for the server. appliedCouponCode is
     * set only after the server accepts it, and it is what order.create sends and renderPreview
     * re-applies.
     */
    private String couponCode;
    String appliedCouponCode;

    private Handler addressHandler = new AddressRefreshHandler(this);

    private AddressInfo selectedAddress;

    /**
     * Reloads the preview for any message it receives. It reaches the activity through a
     * WeakReference and skips the reload once the activity is gone or finishing.
     */
    private class AddressRefreshHandler extends Handler {
        private WeakReference<ConfirmOrderActivity> activityRef;

        public AddressRefreshHandler(ConfirmOrderActivity activity) {
            activityRef = new WeakReference<ConfirmOrderActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfirmOrderActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.loadPreviewOrder();
            }
        }
    }

    CouponAdapter couponAdapter;
    TextView couponCountText;
    TextView couponPieceText;

    @Override
    public final void onCouponSelected(int position) {
        this.selectedCouponIndex = position;
        couponCode = coupons.get(position).getCode();
        loadPreviewWithCoupon(couponCode);
    }

    private int selectedCouponIndex;

    /**
     * Wraps the array in an 18-size text adapter and resets the wheel to its first entry, so
     * changing a parent level always restarts the child at index 0.
     */
    private void fillRegionWheel(WheelView wheel, Region[] region) {
        ArrayWheelAdapter<Region> adapter = new ArrayWheelAdapter<Region>(ConfirmOrderActivity.this, region);
        adapter.setTextSize(18);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(0);
    }

    /**
     * Feeds the top wheel from RegionData's top-level list, loading it first. It reports zero
     * items while that list is null.
     */
    private final class CountryWheelAdapter extends AbstractWheelTextAdapter {

        private ArrayList<Region> regions;

        protected CountryWheelAdapter(Context context) {
            super(context, R.layout.wheelcity_country_layout);
            setItemTextResource(R.id.wheelcity_country_name);
            RegionData.load();
            regions = RegionData.getRegions();
        }

        @Override
        public final View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public final int getItemsCount() {
            return regions == null ? 0 : regions.size();
        }

        @Override
        protected final CharSequence getItemText(int index) {

            return regions.get(index).getName();
        }

    }

    /**
     * Repopulates the lower two wheels for province index id: cities are that province's children,
     * and districts are the children of its first city. For example, id 2 fills cities from
     * regions[2] and districts from regions[2]'s child 0. Empty or null levels leave a wheel's old
     * contents in place. It then saves the current indexes of all three wheels.
     */
    final void updateRegionWheels(int id, WheelView country, WheelView city, WheelView ccombo) {
        Region[] cityRegion = null;
        Region[] ccRegion = null;
        RegionData.load();
        ArrayList<Region> regions = RegionData.getRegions();
        if (regions != null) {
            Region provinceRegion = regions.get(id);
            ArrayList<Region> cityRegions = provinceRegion.getChildren();
            if (cityRegions != null) {
                cityRegion = new Region[cityRegions.size()];
                for (int i = 0; i < cityRegions.size(); i++) {
                    cityRegion[i] = cityRegions.get(i);
                }
            }
            ArrayList<Region> ccComboRegions = provinceRegion.getChildren().get(0).getChildren();
            if (ccComboRegions != null) {
                ccRegion = new Region[ccComboRegions.size()];
                for (int i = 0; i < ccComboRegions.size(); i++) {
                    ccRegion[i] = ccComboRegions.get(i);
                }
            }
        }
        if (cityRegion != null && cityRegion.length > 0) {
            fillRegionWheel(city, cityRegion);
        }
        if (ccRegion != null && ccRegion.length > 0) {
            fillRegionWheel(ccombo, ccRegion);
        }
        saveRegionSelection(country.getCurrentItem(), city.getCurrentItem(), ccombo.getCurrentItem());
    }

    /**
     * Turns three wheel indexes into the " | "-joined label and the three codes. An index out of
     * range or a missing level throws inside the try, which leaves the earlier label and codes
     * unchanged.
     */
    private void saveRegionSelection(int cid, int ccid, int cccid) {
        try {
            RegionData.load();
            ArrayList<Region> regions = RegionData.getRegions();
            regionText = regions.get(cid).getName() + " | " + regions.get(cid).getChildren().get(ccid).getName()
                    + " | " + regions.get(cid).getChildren().get(ccid).getChildren().get(cccid).getName();
            province = regions.get(cid).getCode();
            city = regions.get(cid).getChildren().get(ccid).getCode();
            district = regions.get(cid).getChildren().get(ccid).getChildren().get(cccid).getCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to a default message when the server gives none, so the dialog never opens empty.
     */
    private void showCouponError(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrderActivity.this);
        if (TextUtils.isEmpty(msg)) {
            msg = "当前订单不能使用该优惠券！";
        }
        builder.setMessage(msg);
        builder.setPositiveButton("确认", new CouponErrorDialogListener(this));
        builder.create().show();
    }

    @Override
    protected final void onRequestSuccess(int requestType, String json) {
        String errCode = null;
        String msg = null;
        try {
            errCode = new JSONObject(json).optString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("0".equals(errCode)) {
            Gson gson=new Gson();
			switch (requestType) {
			// After parsing, the page is only rendered once RegionData holds the region tree. With
			// no cached copy, the tree is fetched first and renderPreview runs from that reply.
			// Otherwise the cached JSON is loaded into RegionData if needed and the page renders
			// at once.
			case REQUEST_PREVIEW_ORDER:
				try {
					previewOrder = PreviewOrderBeanFromJson.getPreviewOrderBean(json);

					// 加载地址信息
					String cacheAddress= AddressLocalStore.get(ConfirmOrderActivity.this);
					if (TextUtils.isEmpty(cacheAddress)) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("cmd", "address.tree");
						HashMap<String, Object> loadAddr = new HashMap<String, Object>();
						loadAddr.put("ver", MainApplication.getVersionName());
						loadAddr.put("uid", userId);
						params.put("data", ApiUtils.buildData(loadAddr));
						sendRequest(REQUEST_LOAD_ADDRESS, "https://www.shop.example/api/index.php", params);
					} else {
						if(!RegionData.isLoaded()){
							RegionData.save(cacheAddress);
							renderPreview();
						}else{
							renderPreview();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showNetworkError();
				}
				break;
			case REQUEST_SUBMIT_ORDER:
				hideLoading();
				try {
					JSONObject data = new JSONObject(json).optJSONObject("data");
					// The payment starts with the client-side payAmount and the ids from this
					// reply.
					orderId = data.optString("order_id");
					orderIdValue = data.optString("orderId");
					orderSn = data.optString("order_sn");
					String totalPrice = data.optString("totalprice");
					new PaymentHelper(this, this).startPayment(payMethod, payAmount, orderSn, orderIdValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case REQUEST_LOAD_ADDRESS:
				// 缓存地址信息
				RegionData.save(json);
				if (!RegionData.isLoaded()) {
					showNetworkError();
				} else {
					renderPreview();
					AddressLocalStore.save(ConfirmOrderActivity.this, json);
				}
				break;
			case REQUEST_ADD_ADDRESS:
				loadPreviewOrder();
				break;
			case REQUEST_PAY_ORDER:
				hideLoading();
				Toast.makeText(this, "修改订单状态成功", Toast.LENGTH_SHORT).show();
				break;
			// 获取优惠卷降价格
			case REQUEST_PREVIEW_WITH_COUPON:
				hideLoading();
				try {
					JSONObject result = new JSONObject(json).optJSONObject("data");
					JSONObject pcodeArr = result.optJSONObject("pcodeArr");
					int status = pcodeArr.optInt("status", 0);
					String errMsg = pcodeArr.optString("msg");
					if (status == 1) {
						if (couponCode != null) {
							appliedCouponCode = couponCode;
						}
						dismissCouponPopup();

						couponCountText.setVisibility(View.GONE);
						String desc = coupons.get(selectedCouponIndex).getCat_name();
						String codeDesc=coupons.get(selectedCouponIndex).getCode_desc();
						couponPieceText.setText(codeDesc);
						if (TextUtils.isEmpty(codeDesc)) {
							couponPieceText.setText(desc);
						}

						String minusMoney=coupons.get(selectedCouponIndex).getCode_name();

						if(!TextUtils.isEmpty(minusMoney)){
							if(minusMoney.contains("%")){
								try {
									double money =Double.valueOf(minusMoney.replace("%", ""));
									payAmount=(100.0-money)/100.0*payAmount;
									payAmount=Double.valueOf(new DecimalFormat("#.##").format(payAmount));
								} catch (Exception e) {
									e.printStackTrace();
								}

							}else{
								try {
									double money =Double.valueOf(minusMoney);
									payAmount=payAmount-money;
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

						}
						if (payAmount<0) {
							payTotal.setText("0");
							originalTotal.setText("0");
						} else {
							DecimalFormat df = new DecimalFormat("#.##");
							payTotal.setText(df.format(payAmount));
							originalTotal.setText(df.format(payAmount));
						}
					} else {
						// Any other status keeps the popup open and shows the server's message, or
						// the default text if none was given.
						showCouponError(errMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showCouponError(null);
				}
				break;
			// 检查限时促销商品的购买数量
			case REQUEST_GOOD_DETAIL:
				// Replies that arrive after the screen started finishing, after an error was
				// shown, or while the limit dialog is up are dropped. Their ids stay pending, so
				// no order is submitted from them.
				if (isFinishing() || findViewById(R.id.no_network_layout).getVisibility() == View.VISIBLE
						|| (limitDialog != null && limitDialog.isShowing())) {
					break;
				}

				try {
					//商品详情对应javaBean
					GoodsDetailInfo temp= gson.fromJson(json, GoodsDetailInfo.class);

					String goodsId = temp.getData().getGoodsId();
					//从待检查的商品集合中移除该商品
					if (pendingGoodsIds != null) {
						pendingGoodsIds.remove(goodsId);
					}
					if (UserSession.isPromoteActive(temp.getData().getPromote_start_date(),
							temp.getData().getPromote_end_date(), temp.getData().getPromote_price(),
							temp.getTime())) {
						//商品在限时促销期间，不能购买多件
						hideLoading();
						AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrderActivity.this);
						builder.setMessage("抱歉，限时抢购是时间内，促销商品不能购买多件。");
						builder.setNegativeButton("重新下单", new PromoteLimitDialogListener(this));
						limitDialog = builder.create();
						limitDialog.setCanceledOnTouchOutside(false);
						limitDialog.setCancelable(false);
						limitDialog.show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the reply that empties the pending list submits the order.
				if (pendingGoodsIds == null || pendingGoodsIds.size() == 0) {
					//提交商品数据给后台
					submitOrder();
				}
				break;
			}
		} else {
			// Shows the server's msg when present, otherwise a generic toast or one naming the
			// code, then undoes the loading state for the request type.
			try {
				msg = new JSONObject(json).optString("msg");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(msg)) {
				if (errCode == null) {
					Toast.makeText(this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "返回失败 code=" + errCode, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
			// Screen-building requests fall back to the retry layout. A failed address save
			// re-enables its button so the buyer can correct the form and resend.
			switch (requestType) {
			case REQUEST_SUBMIT_ORDER:
				hideLoading();
				break;
			case REQUEST_PAY_ORDER:
				hideLoading();
				break;
			case REQUEST_PREVIEW_ORDER:
			case REQUEST_LOAD_ADDRESS:
			case REQUEST_GOOD_DETAIL:
				showNetworkError();
				break;
			case REQUEST_ADD_ADDRESS:
				hideLoading();
				saveAddressButton.setEnabled(true);
				break;
			case REQUEST_PREVIEW_WITH_COUPON:
				hideLoading();
				Toast.makeText(this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}

	/**
	 * Builds a dialog of three linked wheels, each showing three rows. updateRegionWheels(0, ...)
	 * fills cities and districts for the first province and saves that selection, so province,
	 * city and district hold the first entries as soon as the picker opens. Each wheel gets its
	 * own changing listener before the dialog is shown.
	 */
	private void showRegionPicker() {
		View rootView = LayoutInflater.from(ConfirmOrderActivity.this).inflate(R.layout.wheelcity_cities_layout, null);
		final WheelView country = (WheelView) rootView.findViewById(R.id.wheelcity_country);
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryWheelAdapter(ConfirmOrderActivity.this));
		final WheelView city = (WheelView) rootView.findViewById(R.id.wheelcity_city);
		city.setVisibleItems(3);
		final WheelView ccb = (WheelView) rootView.findViewById(R.id.wheelcity_ccity);
		ccb.setVisibleItems(3);
		updateRegionWheels(0, country, city, ccb);
		country.addChangingListener(new CountryWheelChangedListener(this, country, city, ccb));
		city.addChangingListener(new CityWheelChangedListener(this, country, ccb, city));
		ccb.addChangingListener(new DistrictWheelChangedListener(this, country, city, ccb));
		country.setCurrentItem(0);
		city.setCurrentItem(0);
		ccb.setCurrentItem(0);
		MyAlertDialog aDialog = new MyAlertDialog(ConfirmOrderActivity.this).builder()
				.setTitle("选择收货地区").setView(rootView).setNegativeButton("取消", new RegionCancelListener(this));
		aDialog.setPositiveButton("保存", new RegionSaveListener(this));
		aDialog.show();
	}

	@Override
	public final void onPayRequested(String orderId, String orderSn, String transactionNumber) {

		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cmd", "user.orderPay");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("ver", MainApplication.getVersionName());
		data.put("uid", userId);
		data.put("orderId", orderId);
		data.put("transaction_number", transactionNumber);
		data.put("order_sn", orderSn);
		data.put("pay_method", payMethod == 1 ? "wxpay" : "alipay");
		params.put("data", ApiUtils.buildData(data));
		sendRequest(REQUEST_PAY_ORDER, "https://www.shop.example/api/index.php", params);
	}

	@Override
	public final void onPayResult(boolean succeeded) {
		Intent i = new Intent(ConfirmOrderActivity.this, PayResultActivity.class);
		i.putExtra("success", succeeded);
		if (succeeded) {
			startActivity(i);
			finish();
		} else {
			startActivityForResult(i, 7);
		}
	}

	@Override
	protected final void onRequestFailure(int requestType, String error) {
		String tag = logTag;
		String message = requestType + "=" + error;
		switch (requestType) {
		case REQUEST_SUBMIT_ORDER:
		case REQUEST_PAY_ORDER:
			hideLoading();
			break;
		case REQUEST_PREVIEW_ORDER:
		case REQUEST_LOAD_ADDRESS:
		case REQUEST_GOOD_DETAIL:
			showNetworkError();
			break;
		case REQUEST_PREVIEW_WITH_COUPON:
			hideLoading();
			Toast.makeText(this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
			break;
		}
	}

    @Override
    protected final void onRequestFinished() {
    }

    /**
     * Request types passed to sendRequest and matched in both result handlers; the values only
     * need to be distinct from each other.
     */
    private static final int REQUEST_PREVIEW_ORDER = 1;
    private static final int REQUEST_SUBMIT_ORDER = 2;
    private static final int REQUEST_ADD_ADDRESS = 3;
    private static final int REQUEST_PAY_ORDER = 4;
    private static final int REQUEST_LOAD_ADDRESS = 5;
    private static final int REQUEST_GOOD_DETAIL = 8;
	private static final int REQUEST_PREVIEW_WITH_COUPON = 9;

}
