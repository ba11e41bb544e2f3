/*
 * Dialog-sized screen that collects what a card payment needs: the pay password and, depending on
 * card type and amount, an SMS code, the card expiry and CVN2. It reads partner config, trade info
 * and the bound card from the runtime cache, decides which inputs to show, and on confirm
 * validates them and returns a PayTradeInfo with the encrypted password to the caller. It does not
 * submit the payment itself; its only network call is requestVerifyCode, which asks for the SMS
 * code.
 */
package com.dorrafen.www.paymentcenter.payment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrafen.www.data.request.SendForgetPasswordCodeRequest;
import com.dorrafen.www.data.framework.listener.RequestErrorListener;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.ResultCodeEnum;
import com.dorrafen.www.data.framework.model.BaseResponseModel;
import com.dorrafen.www.data.model.BindCard;
import com.dorrafen.www.data.model.QueryPartnerConfigResponseModel;
import com.dorrafen.www.data.model.TradeInfoResponseModel;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.cache.ModelCacheManager;
import com.dorrafen.www.paymentcenter.util.BankCardUtils;
import com.dorrafen.www.paymentcenter.util.AmountUtils;
import com.dorrafen.www.paymentcenter.util.PasswordEncryptUtil;
import com.dorrafen.www.paymentcenter.bindcard.activity.ForgetPasswordActivity;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseActivity;
import com.dorrafen.www.paymentcenter.frameworks.widget.PaymentCenterHeader1;
import com.dorrafen.www.paymentcenter.model.PayTradeInfo;
import com.yj.www.frameworks.app.AppManager;
import com.yj.www.frameworks.request.OnStartListener;
import com.yj.www.frameworks.util.KeyboardUtil;
import com.yj.www.frameworks.widget.CountDownButton;
import com.yj.www.frameworks.widget.CusEditText;

public class PaymentPasswordActivity extends BaseActivity implements View.OnClickListener {
  LinearLayout codeContainer;
  TextView noticeText;

  CusEditText codeInput;
  CountDownButton codeButton;
  LinearLayout validDateContainer;
  CusEditText validDateInput;
  CusEditText cvn2Input;
  CusEditText passwordInput;
  PaymentCenterHeader1 header;
  TextView forgetText;
  TextView cancelText;
  TextView okText;

  /**
   * All three models come from the runtime cache in onCreate; if any is missing, a toast is shown
   * and every activity is closed.
   */
  private QueryPartnerConfigResponseModel partnerConfig;
  private TradeInfoResponseModel tradeInfo;
  private BindCard bindCard;

  /**
   * Holds the in-flight SMS request so that a new tap can cancel the previous one.
   */
  private SendForgetPasswordCodeRequest payRequest;

  /**
   * A non-null payTradeInfo is passed along to prefill the code, CVN2 and expiry fields.
   */
  public static void start(Activity activity, int requestCode, PayTradeInfo payTradeInfo) {
    Intent intent = new Intent(activity, PaymentPasswordActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    if (payTradeInfo != null) {
      intent.putExtra("payTradeInfo", payTradeInfo);
    }
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.paymentcenter_payment_password_activity);
    // Runs right after setContentView and before the views are looked up.
    adjustDialogWidth();
    findViews();
    bindListeners();
    partnerConfig = ModelCacheManager.partnerConfigCache().deserialize((String) AppContext
        .getFromRuntimeCache("r_partner_config"));

    tradeInfo = ModelCacheManager.tradeInfoCache().deserialize((String) AppContext
        .getFromRuntimeCache("r_trade_info"));

    bindCard = ModelCacheManager.bindCardCache().deserialize((String) AppContext
        .getFromRuntimeCache("r_bind_card"));

    if (partnerConfig != null && tradeInfo != null && bindCard != null) {

      Bundle bundle = getIntent().getExtras();
      // Prefills only the code, CVN2 and expiry; the password is never restored, so it is always
      // typed again.
      if (bundle != null && bundle.containsKey("payTradeInfo")) {
        PayTradeInfo payTradeInfo = (PayTradeInfo) bundle.getSerializable("payTradeInfo");
        codeInput.setText(payTradeInfo.getVerifyCode());
        cvn2Input.setText(payTradeInfo.getCvv2());
        validDateInput.setText(payTradeInfo.getValidDate());
      }

      //信用卡
      if (BankCardUtils.isCreditCard(bindCard.getBankCode(), bindCard.getCardType())) {
        validDateContainer.setVisibility(View.VISIBLE);
      }

      try {
        // The SMS code section appears only when the trade amount is at least the partner's base
        // amount; a failed comparison leaves it hidden and shows a toast.
        if (AmountUtils.compare(tradeInfo.getTradeAmount(), partnerConfig
            .getBaseAmount()) >= 0) {
          codeContainer.setVisibility(View.VISIBLE);

          String mobileNo = bindCard.getMobileNo();
          // Numbers longer than ten characters are masked by keeping the first four and everything
          // from index 7, so 12345678901 becomes 1234***8901; shorter numbers are shown unchanged.
          if (!TextUtils.isEmpty(mobileNo) && mobileNo.length() > 10) {
            mobileNo = mobileNo.substring(0, 4) + "***" + mobileNo
                .substring(7, mobileNo.length());
          }
          noticeText.setText(String
              .format(getString(R.string.paymentcenter_password_activity_notice),
                  mobileNo));
        }
      } catch (Exception e) {
        exceptionHandler.handle(e);
        showToast("金额计算出错!");
      }
    } else {
      showToast("");
      // Without all three cached models the payment cannot go on, so every activity tracked by
      // AppManager is closed.
      AppManager.getInstance().finishAll();
    }


  }

  public void requestVerifyCode(String tradeNo, final String mobileNo) {
    // Cancelling the earlier request first means only the newest response can start the countdown.
    if (payRequest != null) {
      payRequest.cancel();
      payRequest = null;
    }

    try {
      payRequest = SendForgetPasswordCodeRequest.create(tradeNo, mobileNo, null, new Response
          .Listener() {
        @Override
        public void onResponse(Object o) {
          handleResponse((BaseResponseModel) o);
        }

        public void handleResponse(BaseResponseModel response) {
          if (response != null && ResultCodeEnum.EXECUTE_SUCCESS.toString()
              .equals(response.getResultCode())) {
            // This toast formats the full, unmasked number into the notice text.
            showToast(String
                .format(getString(R.string.paymentcenter_password_activity_notice),
                    mobileNo));
            // Success switches the button to the resend label and starts its countdown; any other
            // result code or a network error only re-enables the button.
            codeButton.setText(R.string.paymentcenter_resend);
            codeButton.startCountDown();
          } else {
            codeButton.setEnabled(true);
          }
        }
      }, new RequestErrorListener(this) {
        @Override
        public void onErrorResponse(VolleyError error) {
          super.onErrorResponse(error);
          codeButton.setEnabled(true);
        }
      });
      payRequest.setOnStartListener(new OnStartListener() {
        @Override
        public void onStart() {
          // Disabled while the request runs so the code cannot be requested twice at once.
          codeButton.setEnabled(false);
        }
      });
      sendRequest(payRequest);
    } catch (RequestNetworkException e) {
      exceptionHandler.handle(e);
    }

  }

  @Override
  public void onClick(View v) {
    if (v.getId() == codeButton.getId()) {
      requestVerifyCode(tradeInfo.getTradeNo(), bindCard.getMobileNo());
    } else if (v.getId() == okText.getId()) {
      try {
        // Uses the same threshold as onCreate to decide whether the SMS code is required, so
        // validation matches what is on screen.
        if (AmountUtils.compare(tradeInfo.getTradeAmount(), partnerConfig
            .getBaseAmount()) >= 0) {
          if (!codeInput.validate()) {
            return;
          }
        }
      } catch (Exception e) {
        exceptionHandler.handle(e);
        showToast("金额验证出错");
        return;
      }

      boolean creditIsAvailable = true;
      if (BankCardUtils.isCreditCard(bindCard.getBankCode(), bindCard.getCardType())) {
        // Because of &&, the expiry is not validated when the CVN2 already fails.
        creditIsAvailable = cvn2Input.validate() && validDateInput.validate();
      }

      if (creditIsAvailable) {
        if (passwordInput.validate()) {
          KeyboardUtil.hideKeyboard(getActivityContext());
          // Only the encrypted password leaves this screen, inside PayTradeInfo.
          String password = PasswordEncryptUtil.encrypt(passwordInput.getText().toString());

          PayTradeInfo payTradeInfo = new PayTradeInfo();
          payTradeInfo.setTradeInfo(tradeInfo);
          payTradeInfo.setBindCard(bindCard);
          payTradeInfo.setCvv2(cvn2Input.getText().toString());
          payTradeInfo.setPayPassword(password);
          payTradeInfo.setValidDate(validDateInput.getText().toString());
          payTradeInfo.setVerifyCode(codeInput.getText().toString());

          // The caller reads the result under the same payTradeInfo key that start uses for its
          // extra.
          Intent data = new Intent();
          data.putExtra("payTradeInfo", payTradeInfo);
          setResult(RESULT_OK, data);
          finish();
        }
      }
    } else if (v.getId() == cancelText.getId()) {
      // Closes without setResult, so the caller gets Android's default RESULT_CANCELED.
      finish();
    } else if (v.getId() == forgetText.getId()) {
      // This dialog closes as soon as the forgot-password flow is launched.
      ForgetPasswordActivity.launch(getActivityContext());
      finish();
    }
  }

  private void bindListeners() {
    codeButton.setOnClickListener(this);
    cancelText.setOnClickListener(this);
    okText.setOnClickListener(this);
    forgetText.setOnClickListener(this);
  }

  private void findViews() {
    codeContainer = (LinearLayout) findView(R.id.paymentcenter_password_activity_codeContainer_ll);
    noticeText = (TextView) findView(R.id.paymentcenter_password_activity_notice_tv);
    codeInput = (CusEditText) findView(R.id.paymentcenter_password_activity_code_cet);
    codeButton = (CountDownButton) findView(R.id.paymentcenter_password_activity_code_cdbtn);
    validDateContainer = (LinearLayout) findView(R.id.paymentcenter_password_activity_validDateContainer_ll);
    validDateInput = (CusEditText) findView(R.id.paymentcenter_password_activity_validDate_cet);
    cvn2Input = (CusEditText) findView(R.id.paymentcenter_password_activity_cvn2_cet);
    passwordInput = (CusEditText) findView(R.id.paymentcenter_password_activity_password_pge);
    header = (PaymentCenterHeader1) findView(R.id.paymentcenter_password_activity_header_pch1);
    forgetText = (TextView) findView(R.id.paymentcenter_password_activity_forget_tv);
    cancelText = (TextView) findView(R.id.paymentcenter_password_activity_cancel_tv);
    okText = (TextView) findView(R.id.paymentcenter_password_activity_ok_tv);
  }

  private void adjustDialogWidth() {
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); //获取对话框当前的参数值
    // Sets the width to 80% of the screen, e.g. a 1080 px wide display gives 864 px.
    p.width = dm.widthPixels * 8 / 10;
    getWindow().getAttributes().width = p.width;
  }
}
