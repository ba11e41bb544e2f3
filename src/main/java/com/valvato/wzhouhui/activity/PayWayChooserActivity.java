/*
 * Lets the user pick a payment channel for one order, starts that channel's payment, and opens a
 * result screen. On creation it reads the order number and amount from the launching Intent,
 * fetches the list of enabled channels, and shows or hides each channel row to match. Pressing pay
 * sends an order.paydone request; onRequestSuccess then branches on payMethod to start the
 * PayHelper, Fuyou web page, WxPayHelper or PaymentCenter flow. Successful payments, whether from
 * callbacks or onActivityResult, go through onPayCallback, which reports order.payback before
 * showPayResult opens PayResultActivity.
 */
package com.valvato.wzhouhui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.api.CartCache;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.HttpRequest;
import com.valvato.wzhouhui.logic.util.Logger;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.PayHelper;
import com.valvato.wzhouhui.logic.widget.EmptyViewHelper;
import com.valvato.wzhouhui.logic.data.AddressStorage;
import com.valvato.wzhouhui.modelOthers.PayResultActivity;
import com.valvato.wzhouhui.wxapi.WxPayHelper;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.dorrafen.www.paymentcenter.PaymentCenter;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayWayChooserActivity extends BaseActivity implements View.OnClickListener,
        HttpRequest.RequestCallback, PayHelper.PayListener {

    /**
     * Rows hidden or shown by updatePayMethodVisibility; the Fuyou row is never toggled there.
     */
    private View alipayLayout;
    private View wxpayLayout;
    /**
     * The four check boxes act as one radio group: onClick always leaves exactly one of them
     * checked, matching payMethod.
     */
    private CheckBox aliCheckBox;
    private CheckBox wxCheckBox;
    private CheckBox fuyouCheckBox;
    private CheckBox yijiCheckBox;
    // 易极付
    private View yijipayLayout;
    private Button payNowButton;
    /**
     * Order number from the launching Intent, reused for order.paydone, order.payback and the
     * analytics call, so it must stay unchanged for the life of the screen.
     */
    private String orderSn;
    /**
     * Currently chosen channel, always one of the CartCache PAY_ constants; initViews starts it at
     * PAY_ALIPAY so pressing pay without touching a row still has a valid value.
     */
    private String payMethod;
    /**
     * Amount text from the Intent; showPayResult parses it with BigDecimal, so it must be a plain
     * number such as "12.34".
     */
    private String totalGoodsPrice;
    /**
     * Must equal the literal 8 handled in onActivityResult, or PaymentCenter results are dropped.
     */
    private final int yijiRequestCode = 8;
    private final int fuyouRequestCode = 333;

    /**
     * Task ids shared by both callback sets; the same payListTask id is used for the channel list
     * and for the order.paydone submit.
     */
    private final int payListTask = 1;
    private final int payBackTask = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.order_pay_check);
        initViews();
    }

    /**
     * Wires every row, check box and button to this activity's onClick, sets the default channel
     * and then starts the first channel-list load.
     */
    private void initViews() {
        // The empty view's retry button calls loadPayList again, so a failed list load can be
        // retried without leaving the screen.
        EmptyViewHelper.getInstance(this).init(this, findViewById(R.id.include_nodatafound),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadPayList();
                    }
                });
        alipayLayout = findViewById(R.id.layout_alipay);
        wxpayLayout = findViewById(R.id.layout_wxpay);
        yijipayLayout = findViewById(R.id.layout_yijipay);

        findViewById(R.id.left_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.center_title)).setText("选择支付方式");

        TextView price = (TextView) findViewById(R.id.total_price);
        totalGoodsPrice = getIntent().getStringExtra("totalGoodsPrice");
        orderSn = getIntent().getStringExtra("order_sn");
        Logger.log("order_snis:" + orderSn);
        price.setText("支付金额:" + totalGoodsPrice);

        findViewById(R.id.ali_pay).setOnClickListener(this);
        findViewById(R.id.wx_pay).setOnClickListener(this);
        findViewById(R.id.fuyou_pay).setOnClickListener(this);
        findViewById(R.id.yiji_pay).setOnClickListener(this);

        aliCheckBox = (CheckBox) findViewById(R.id.ali_pay_checkbox_oder);
        aliCheckBox.setOnClickListener(this);
        wxCheckBox = (CheckBox) findViewById(R.id.wx_pay_checkbox_oder);
        wxCheckBox.setOnClickListener(this);
        wxCheckBox = (CheckBox) findViewById(R.id.wx_pay_checkbox_oder);
        wxCheckBox.setOnClickListener(this);
        fuyouCheckBox = (CheckBox) findViewById(R.id.fuyou_pay_checkbox_order);
        fuyouCheckBox.setOnClickListener(this);

        yijiCheckBox = (CheckBox) findViewById(R.id.yiji_pay_checkbox_oder);
        yijiCheckBox.setOnClickListener(this);

        aliCheckBox.setChecked(true);
        payNowButton = (Button) findViewById(R.id.pay_now_order);
        payNowButton.setOnClickListener(this);
        payMethod = CartCache.PAY_ALIPAY;

        // Must run after the layouts are found, because the reply handler sets their visibility.
        loadPayList();
    }

    /**
     * Shows the loading state and requests the channel list for the current user; the reply
     * arrives in onResponse or onRequestError under payListTask.
     */
    private void loadPayList() {
        EmptyViewHelper ev = EmptyViewHelper.getInstance(PayWayChooserActivity.this);
        ev.showLoading();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("uid", AppUtils.getUserId(PayWayChooserActivity.this));
        HttpRequest.request(payListTask, "server.payList", paramMap, PayWayChooserActivity.this);
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
            'B', 'C', 'D', 'E', 'F'};

    /**
     * md5 签名
     */
    private String md5Sign(String order_id, String user_id, String pay) {
        String sign = order_id + user_id + pay;
        String signMd5 = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            md5.update(sign.getBytes());

            signMd5 = toHex(md5.digest()).toLowerCase();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return signMd5;
    }

    /**
     * Writes each byte as two uppercase hex digits, high nibble first, so a 16-byte digest gives
     * 32 characters.
     */
    public static String toHex(byte[] bytes) {

        StringBuilder ret = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            // Masking before the shift keeps negative bytes in range: byte 0xFF (-1) gives (0xF0
            // >>> 4) = 15, so "F", then 0x0F gives "F" again.
            ret.append(HEX_DIGITS[(bytes[i] & 0xF0) >>> 4]);
            ret.append(HEX_DIGITS[bytes[i] & 0x0F]);
        }

        return ret.toString();
    }

    @Override
    protected void onRequestSuccess(int task, String result) {
        switch (task) {
            case payListTask:
                hideLoading();
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String code = obj.optString("code");
                        // Any code other than "0" skips payment and shows the server's msg text
                        // instead.
                        if ("0".equals(code)) {
                            JSONObject data = obj.getJSONObject("data");
                            String order_amount = data.optString("order_amount");
                            String order_id = data.optString("order_id");
                            String order_sn = data.optString("order_sn");
                            Logger.log("order_snis 2:" + order_sn);
                            String user_id = data.optString("user_id");
                            String tradeNo = data.optString("tradeNo");
                            if (CartCache.PAY_ALIPAY.equals(payMethod)) {
                                // The BigDecimal parse throws on an empty order_amount, which
                                // lands in the catch below and starts nothing.
                                new PayHelper(this, this).pay(1, new BigDecimal(
                                        order_amount).doubleValue(), order_sn, order_sn);
                            } else if (CartCache.PAY_FUYOU.equals(payMethod)) {
                                // The sign is md5Sign(order_id, user_id, "fuyou"), so the page
                                // receives the same three values it can hash again; the web view
                                // reports back through fuyouRequestCode.
                                String payUrl = ApiUrls.HOST
                                        + "/m-flow-a-app_trun_pay.html?order_id=" + order_id
                                        + "&user_id=" + user_id + "&sign="
                                        + md5Sign(order_id, user_id, "fuyou");
                                Intent i = new Intent(getApplicationContext(),
                                        OrderPayForFuyouWebView.class);
                                i.putExtra("url", payUrl);
                                startActivityForResult(i, fuyouRequestCode);
                            } else if (CartCache.PAY_WXPAY.equals(payMethod)) {
                                WxPayHelper wxHelper = new WxPayHelper(PayWayChooserActivity.this);
                                // Without the WeChat app the user gets a dialog whose confirm
                                // button opens a web page in an external viewer; the order is not
                                // paid here.
                                if (!wxHelper.isWxInstalled()) {

                                    DialogUtils.showDialog(
                                            PayWayChooserActivity.this,
                                            0,
                                            R.string.wx_notinstalled,
                                            R.string.dialog_ok,
                                            0,
                                            R.string.dialog_cancel,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View paramView) {
                                                    try {
                                                        Intent intent = new Intent();
                                                        intent.setAction("android.intent.action.VIEW");
                                                        Uri content_url = Uri.parse("http://weixin.qq.com/m");
                                                        intent.setData(content_url);
                                                        startActivity(intent);
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, null, null);
                                } else {
                                    wxHelper.pay(getString(R.string.app_name), order_amount, order_sn,
                                            new WxPayHelper.WxPayCallback() {
                                                @Override
                                                public void onResult(int result, String errorStr) {
                                                    // Only result 1 counts as paid and goes to the
                                                    // payback report; every other value shows a failure
                                                    // toast and the failure screen.
                                                    if (result == 1) {
                                                        onPayCallback(errorStr, errorStr, errorStr);
                                                    } else {
                                                        Toast.makeText(PayWayChooserActivity.this,
                                                                R.string.pay_failed,
                                                                Toast.LENGTH_SHORT).show();
                                                        showPayResult(false);
                                                    }
                                                }
                                            });

                                }

                            }
                            else if (CartCache.PAY_YIJI.equals(payMethod)) {
                                // The PAY_YIJI flow needs the server's tradeNo; without it only a
                                // request-failed toast is shown.
                                if (TextUtils.isEmpty(tradeNo)) {
                                    Toast.makeText(this, R.string.requestfailed, Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    try {
                                        Logger.log("yijiPay tradeNo:" + tradeNo);
                                        // PaymentCenter returns its outcome through
                                        // onActivityResult with yijiRequestCode.
                                        PaymentCenter.startPay(this, tradeNo, yijiRequestCode);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "" + obj.optString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Task 88 only hides the loading overlay.
            case 88:
                dismissLoadingDialog();
                break;
        }
    }

    @Override
    protected void onRequestFailure(int task, String errorMessage) {
        super.onRequestFailure(task, errorMessage);
        hideLoading();
        Toast.makeText(this, R.string.nodatafound, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.ali_pay_checkbox_oder:
            case R.id.ali_pay:
                payMethod = CartCache.PAY_ALIPAY;
                aliCheckBox.setChecked(true);
                fuyouCheckBox.setChecked(false);
                wxCheckBox.setChecked(false);
                yijiCheckBox.setChecked(false);
                break;
            case R.id.wx_pay_checkbox_oder:
            case R.id.wx_pay:
                payMethod = CartCache.PAY_WXPAY;
                wxCheckBox.setChecked(true);
                aliCheckBox.setChecked(false);
                fuyouCheckBox.setChecked(false);
                yijiCheckBox.setChecked(false);
                break;
            case R.id.yiji_pay_checkbox_oder:
            case R.id.yiji_pay:
                payMethod = CartCache.PAY_YIJI;
                fuyouCheckBox.setChecked(false);
                aliCheckBox.setChecked(false);
                wxCheckBox.setChecked(false);
                yijiCheckBox.setChecked(true);
                break;
            case R.id.fuyou_pay:
            case R.id.fuyou_pay_checkbox_order:
                payMethod = CartCache.PAY_FUYOU;
                fuyouCheckBox.setChecked(true);
                aliCheckBox.setChecked(false);
                wxCheckBox.setChecked(false);
                yijiCheckBox.setChecked(false);
                break;
            case R.id.pay_now_order:
                // submitPayOrder also calls showLoading, so the overlay is shown twice with no
                // other effect.
                showLoading();
                submitPayOrder();
                break;

            default:
                break;

        }
    }

    /**
     * Wraps uid, pay_method, orderSn and order_amount as JSON in the data field next to the cmd
     * name, and sends it to API_URL under payListTask.
     */
    private void submitPayOrder() {
        showLoading();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("cmd", "order.paydone");

        Map<String, Object> m = new HashMap<String, Object>();
        m.put("uid", userId);
        m.put("pay_method", payMethod);
        m.put("orderSn", orderSn);
        m.put("order_amount", totalGoodsPrice);

        paramsMap.put("data", JsonUtils.toJson(m));

        sendRequest(payListTask, ApiUrls.API_URL, paramsMap);
    }

    private void showLoading() {
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        findViewById(R.id.loading_layout).setVisibility(View.GONE);
    }

    private void dismissLoadingDialog() {
        hideLoading();
    }

    @Override
    public void onPayCallback(String cpOrderNo, String orderNo, String sdkOrderNo) {
        dismissLoadingDialog();
        LoadingDialog.show(this, R.string.managing, true);
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("uid", AppUtils.getUserId(PayWayChooserActivity.this));
        paramMap.put("orderSn", orderSn);
        paramMap.put("pay_method", payMethod);

        HttpRequest.request(payBackTask, "order.payback", paramMap, PayWayChooserActivity.this);
    }

    @Override
    public void showPayResult(boolean success) {
        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("success", success);
        if (success) {
            // Amount is sent in hundredths: "12.34" times 100 gives 1234; intValue drops any
            // further digits, so "12.345" also gives 1234.
            TalkingDataAppCpa.onOrderPaySucc(AppUtils.getUserId(this), orderSn, new BigDecimal(
                    totalGoodsPrice).multiply(new BigDecimal("100")).intValue(), "CNY", payMethod);
            // The extra analytics event fires only when AddressStorage reports status 2.
            if (AddressStorage.getStatus(this) == 2) {
                TalkingDataAppCpa.onCustEvent3();
            }
            startActivity(intent);
            finish();
        } else {
            startActivityForResult(intent, 7);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes results from the failure screen (7), PaymentCenter (8) and the Fuyou web view
        // (fuyouRequestCode); other request codes are ignored.
        switch (requestCode) {
            case 7:
                // Returning from a failed result without RESULT_OK closes this screen too;
                // RESULT_OK keeps it open so another channel can be tried.
                if (resultCode != RESULT_OK) {
                    finish();
                }
                break;
            case 8:
                // Codes 300, 400, 401 and 201 all lead to the failure screen; only 200 goes to the
                // payback report, and any other code does neither.
                if (300 == resultCode) {// 支付失败
                    showPayResult(false);
                } else if (401 == resultCode) {
                    showPayResult(false);

                } else if (400 == resultCode) {
                    showPayResult(false);

                } else if (200 == resultCode) {// 支付成功
                    onPayCallback(orderSn, orderSn, orderSn);

                } else if (201 == resultCode) {
                    showPayResult(false);
                }
                // Independent of the code above, a message extra from PaymentCenter is shown as a
                // toast.
                if (data != null && data.hasExtra("message")) {
                    Toast.makeText(PayWayChooserActivity.this, data.getStringExtra("message"),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case fuyouRequestCode:
                switch (resultCode) {
                    // 111 goes to the payback report and 222 to the failure screen; any other
                    // result code from the web view does nothing.
                    case 111:
                        onPayCallback(orderSn, orderSn, orderSn);
                        break;
                    case 222:
                        showPayResult(false);
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Starts all three rows as GONE, so a missing data object or channel entry throws inside the
     * try and leaves the remaining rows hidden; the content view is shown in every case.
     */
    private void updatePayMethodVisibility(String result) {
        JSONObject obj;
        int wxPayVisibility = View.GONE;
        int alipayVisibility = View.GONE;
        int yijipayVisibility = View.GONE;
        try {
            obj = new JSONObject(result);
            JSONObject data = obj.optJSONObject("data");
            JSONObject wxpay = data.optJSONObject("wxpay");
            JSONObject alipay = data.optJSONObject("alipay");
            JSONObject yijiPay = data.optJSONObject("yiji");
            // each visibility is kept as soon as its flag is read, even if a later one fails
            int wxpayEnable = wxpay.optInt("enable");
            wxPayVisibility = wxpayEnable == 1 ? View.VISIBLE : View.GONE;
            int alipayenable = alipay.optInt("enable");
            alipayVisibility = alipayenable == 1 ? View.VISIBLE : View.GONE;
            int yijiPayEnable = yijiPay.optInt("enable");
            yijipayVisibility = yijiPayEnable == 1 ? View.VISIBLE : View.GONE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        alipayLayout.setVisibility(alipayVisibility);
        wxpayLayout.setVisibility(wxPayVisibility);
        yijipayLayout.setVisibility(yijipayVisibility);
        EmptyViewHelper.getInstance(PayWayChooserActivity.this).showContent();
    }

    @Override
    public void onRequestProgress(int task) {

    }

    @Override
    public void onResponse(int task, String result) {
        switch (task) {
            case payListTask:
                updatePayMethodVisibility(result);
                break;
            case payBackTask:
                LoadingDialog.dismiss();
                showPayResult(true);
                break;
        }
    }

    @Override
    public void onRequestError(int task, String errorMessage) {
        switch (task) {
            case payListTask:
                EmptyViewHelper.getInstance(PayWayChooserActivity.this).showError();
                break;
            case payBackTask:
                LoadingDialog.dismiss();
                showPayResult(true);
                break;

        }
    }
}
