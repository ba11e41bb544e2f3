/*
 * Loads one trade by its number, shows its name, amount and payment method, and lets the user pay
 * with a bound bank card or by NFC. onCreate reads the trade number and calls queryTradeInfo. On
 * success that query starts the bind-card, partner-config and user-info queries, and each of them
 * stores its result in the AppContext runtime cache and in ModelCacheManager. The OK button goes
 * through PaymentController.checkPayment, which answers through the TradeInfoCallback methods at
 * the end of the class. Those open child screens whose results return in onActivityResult by
 * request code, and that code calls startPayment to run a PaymentFlow. finishWithResult turns the
 * last known trade status into the result code sent back to the caller.
 */
package com.dorrafen.www.paymentcenter.payment.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wepayplugin.nfcstd.WepayPlugin;
import com.dorrafen.www.nfc.NfcPaymentLauncher;
import com.dorrafen.www.data.request.QueryBindCardsRequest;
import com.dorrafen.www.data.request.QueryPartnerConfigRequest;
import com.dorrafen.www.data.request.QueryTradeInfoRequest;
import com.dorrafen.www.data.request.QueryUserInfoRequest;
import com.dorrafen.www.data.framework.listener.RequestErrorListener;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.ResultCodeEnum;
import com.dorrafen.www.data.model.BindCard;
import com.dorrafen.www.data.model.QueryBindCardsResponseModel;
import com.dorrafen.www.data.model.QueryPartnerConfigResponseModel;
import com.dorrafen.www.data.model.QueryUserInfoResponseModel;
import com.dorrafen.www.data.model.TradeInfoResponseModel;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.cache.ModelCacheManager;
import com.dorrafen.www.paymentcenter.util.AmountUtils;
import com.dorrafen.www.paymentcenter.util.BankCardUtils;
import com.dorrafen.www.paymentcenter.bindcard.activity.InputCardNoActivity;
import com.dorrafen.www.paymentcenter.bindcard.activity.ValidPasswordActivity;
import com.dorrafen.www.paymentcenter.frameworks.listener.LoadingListener;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseHalfActivity;
import com.dorrafen.www.paymentcenter.frameworks.widget.PaymentCenterBarItem;
import com.dorrafen.www.paymentcenter.model.PayTradeInfo;
import com.dorrafen.www.paymentcenter.payment.callback.TradeInfoCallback;
import com.dorrafen.www.paymentcenter.payment.controller.PaymentController;
import com.dorrafen.www.paymentcenter.payment.flow.PaymentFlow;
import com.yj.www.frameworks.app.CustomDialog;
import com.yj.www.frameworks.request.OnFinishListener;
import com.yj.www.frameworks.request.OnStartListener;
import com.yj.www.frameworks.util.NetworkUtils;
import com.yj.www.frameworks.util.SerialNumberUtils;

import org.json.JSONObject;

public class TradeInfoActivity extends BaseHalfActivity implements View.OnClickListener, TradeInfoCallback {

    /**
     * Throws IllegalArgumentException when the activity is null or the trade number is empty. The
     * number travels as the "tradeNo" extra that onCreate reads back. The caller later receives
     * its requestCode together with a result code chosen by finishWithResult.
     */
    public static void start(Activity activity, String tradeNo, int requestCode) {
        if (activity == null || TextUtils.isEmpty(tradeNo)) {
            throw new IllegalArgumentException("missing paremeter");
        }
        Intent intent = new Intent(activity, TradeInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tradeNo", tradeNo);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The view fields below are bound in onCreate right after setContentView, and every listener
     * in this class reads them at call time.
     */
    PaymentCenterBarItem tradeDetailItem;
    PaymentCenterBarItem paymentTypeItem;
    PaymentCenterBarItem paymentAmountItem;
    Button okButton;
    TextView messageView;
    RelativeLayout loadingView;
    /**
     * 订单查询请求
     */
    private QueryTradeInfoRequest tradeInfoRequest;
    /**
     * 商户用户信息查询请求
     */
    private QueryUserInfoRequest userInfoRequest;

    /**
     * 查询用户绑卡列表请求
     */
    private QueryBindCardsRequest bindCardsRequest;
    /**
     * 查询商户配置请求
     */
    private QueryPartnerConfigRequest partnerConfigRequest;
    /**
     * Built in onCreate with this activity as its TradeInfoCallback, so checkPayment reports back
     * through gotoPayment and the show* methods.
     */
    private PaymentController paymentController;
    /**
     * Null until queryTradeInfo succeeds, and replaced later by PaymentFlow trade updates.
     * finishWithResult picks its result code from this status, and updateOkButton reads it with no
     * null check, so it must be set before that method is called.
     */
    private TradeInfoResponseModel tradeInfo;
    /**
     * Set only by a successful config query; while it is null, onClick skips the single-payment
     * maximum check.
     */
    private QueryPartnerConfigResponseModel partnerConfig;
    /**
     * Taken from the trade response and reused by onActivityResult to reload the bind-card list.
     */
    private String partnerUserId;
    private String tradeNo;
    /**
     * The card the payment will use. It is cleared at the start of every bind-card response and by
     * result 21. When it is null and NFC is not selected, onClick asks the user to add a card.
     */
    private BindCard bindCard;
    private PayTradeInfo payTradeInfo;
    /**
     * Set to true when the payment type screen returns an "nfc" extra, and back to false when a
     * card is chosen; it sends onClick to NfcPaymentLauncher instead of checkPayment.
     */
    private boolean nfcPaymentSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing, tradeNo stays null and is still passed unchanged to
        // queryTradeInfo at the end of onCreate.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("tradeNo")) {
            tradeNo = bundle.getString("tradeNo");
            AppContext.putRuntimeCache("r_trade_no", tradeNo);
        }
        // The loading listener reads loadingView only when it is invoked, so it depends on the
        // findView calls below having already run.
        paymentController = new PaymentController(getActivityContext(), this, new LoadingListener() {
            @Override
            public void onLoadStart() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFinish() {
                loadingView.setVisibility(View.GONE);
            }
        });
        // The layout must be set before the findView calls that follow, because they look up views
        // inside it.
        setContentView(R.layout.paymentcenter_payment_tradeinfo_activity);
        tradeDetailItem = (PaymentCenterBarItem) findView(R.id.paymentcenter_payment_tradeinfo_activity_tradeDetail_pcbi);
        paymentTypeItem = (PaymentCenterBarItem) findView(R.id.paymentcenter_payment_tradeinfo_activity_paymentType_pcbi);
        paymentAmountItem = (PaymentCenterBarItem) findView(R.id.paymentcenter_payment_tradeinfo_activity_paymentAmount_pcbi);
        okButton = (Button) findView(R.id.paymentcenter_payment_tradeinfo_activity_ok_btn);
        messageView = (TextView) findView(R.id.paymentcenter_payment_tradeinfo_activity_message_tv);
        loadingView = (RelativeLayout) findView(R.id.paymentcenter_loading_view_loading_rl);
        tradeDetailItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TradeDetailActivity.start(getActivityContext());
            }
        });
        // A temporary handler that only reloads cards once the trade is known; showBindCard
        // replaces it as soon as a card list arrives.
        paymentTypeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tradeInfo != null) {
                    queryBindCards(tradeInfo.getPartnerUserId());
                }
            }
        });
        okButton.setOnClickListener(this);

        // Starts the query chain; every other query is started from this response.
        queryTradeInfo(tradeNo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 13 comes from CertifyActivity, which is opened from the certification dialogs; a
        // successful upload only shows a notice.
        if (13 == requestCode && Activity.RESULT_OK == resultCode) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivityContext());
            builder.setTitle("温馨提示");
            builder.setMessage("证件审核提交成功，我们将在一个工作日内审核通过，请耐心等待。您也可以前往订单详情>账户名称>账户详情中查看审核状态");
            builder.setPositiveButton("确定", null);
            builder.create().show();
        } else if (11 == requestCode && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                if (data.hasExtra("nfc")) {
                    paymentTypeItem.setRightText("NFC支付");
                    nfcPaymentSelected = true;
                } else if (data.hasExtra("bankCard")) {
                    nfcPaymentSelected = false;
                    bindCard = (BindCard) data.getSerializableExtra("bankCard");
                    AppContext.putRuntimeCache("r_bind_card", ModelCacheManager.bindCardCache().serialize(bindCard));
                    ModelCacheManager.bindCardCache().save(bindCard);
                    showBindCard(bindCard, null);
                    updateOkButton();
                }
            }
        } else {
            // Only this branch forwards the result to super.onActivityResult. Result code 11 from
            // the payment type screen triggers a fresh bind-card query.
            if (11 == requestCode && 11 == resultCode) {
                queryBindCards(partnerUserId);
            } else if (12 == requestCode) {
                // The window was hidden in gotoPayment, so it is shown again whatever the password
                // screen returned. The early return below then also skips super.onActivityResult.
                getWindow().getDecorView().setVisibility(View.VISIBLE);
                if (Activity.RESULT_OK != resultCode || data == null || !data.hasExtra("payTradeInfo")) {
                    return;
                }

                // The password screen returns the card, the trade and the secrets it collected, so
                // this is a card payment with bankNo passed as null.
                payTradeInfo = (PayTradeInfo) data.getSerializableExtra("payTradeInfo");
                startPayment(payTradeInfo.getBindCard().getPactNo(), payTradeInfo.getTradeInfo().getTradeNo(),
                        null, payTradeInfo.getPayPassword(), payTradeInfo.getVerifyCode(), payTradeInfo.getCvv2(),
                        payTradeInfo.getValidDate());
            } else if (21 == requestCode && Activity.RESULT_OK == resultCode) {
                // Code 21 comes from the add-card screens opened in showBindCard. Clearing the
                // selection and reloading lets the new default card be chosen.
                bindCard = null;
                nfcPaymentSelected = false;
                queryBindCards(partnerUserId);
            } else if (WepayPlugin.reqCod == requestCode) {
                if (data != null) {
                    int code = data.getIntExtra("code", 103);
                    String dataStr = data.getStringExtra("data");

                    if (code == 0) {
                        try {
                            JSONObject obj = new JSONObject(dataStr);
                            String bankNo = obj.getString("bankno");
                            startPayment(null, tradeNo, bankNo, null, null, null, null);
                        } catch (Exception e) {
                            logger.logException(e);
                            messageView.setText("失败原因：未知原因");
                        }
                    } else if (code != 100) {
                        if (code == 101) {
                            messageView.setText("失败原因：认证失败");
                        } else if (code == 102) {
                            messageView.setText("失败原因：数据异常");
                        } else if (code == 103) {
                            messageView.setText("失败原因：网络连接错误，请重试");
                        }
                    }

                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The message extra is written first, but some branches overwrite it. No trade gives 401.
     * WAIT_BUYER_PAY or NFC_VERIFY_SUCCESS gives 300 and keeps the message. TRADE_FINISHED or
     * TRADE_CLOSED gives 200. DEDUCT_FAIL or NFC_VERIFY_FAIL gives 400 with a fixed reason. Any
     * other status, for example WAIT_DEDUCT_NOTIFY, gives 201 with the in-progress text.
     */
    public void finishWithResult(String message) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(message)) intent.putExtra("message", message);

        if (tradeInfo == null) {
            intent.putExtra("message", "订单信息查询失败");
            setResult(401, intent);
        } else if ("WAIT_BUYER_PAY".equals(tradeInfo.getTradeStatus())
                || "NFC_VERIFY_SUCCESS".equals(tradeInfo.getTradeStatus())) {
            setResult(300, intent);
        } else if ("TRADE_FINISHED".equals(tradeInfo.getTradeStatus())
                || "TRADE_CLOSED".equals(tradeInfo.getTradeStatus())) {
            setResult(200, intent);
        } else if ("DEDUCT_FAIL".equals(tradeInfo.getTradeStatus())
                || "NFC_VERIFY_FAIL".equals(tradeInfo.getTradeStatus())) {
            if ("DEDUCT_FAIL".equals(tradeInfo.getTradeStatus())) {
                intent.putExtra("message", "代扣失败");
            } else if ("NFC_VERIFY_FAIL".equals(tradeInfo.getTradeStatus())) {
                intent.putExtra("message", "NFC校验银行卡失败");
            }
            setResult(400, intent);
        } else {
            intent.putExtra("message", "支付处理中");
            setResult(201, intent);
        }
        // Calls super.finish directly, because the overridden finish calls back into this method.
        super.finish();
        overridePendingTransition(R.anim.paymentcenter_slide_in_bottom, R.anim.paymentcenter_slide_out_bottom);
    }

    /**
     * Sends every plain finish, including back presses and the success timer, through
     * finishWithResult, so the caller always gets a status-based code.
     */
    @Override
    public void finish() {
        finishWithResult(null);
    }

    /**
     * The callers here pass either pactNo, for a card payment, or bankNo, for an NFC payment; the
     * other one is null.
     */
    public void startPayment(String pactNo, String tradeNo, String bankNo, String password, String validCode,
                             String cvv2, String validDate) {
        PaymentFlow paymentFlow = new PaymentFlow(this, 5);

        // The start callback locks the button and clears the old failure reason; the finish
        // callback re-enables the button and hides the loading view.
        paymentFlow.setStartCallback(new PaymentFlow.StartCallback() {
            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
                okButton.setText("等待支付");
                okButton.setSelected(false);
                okButton.setEnabled(false);
                messageView.setText("");
            }
        });
        paymentFlow.setFinishCallback(new PaymentFlow.FinishCallback() {
            @Override
            public void onFinish() {
                loadingView.setVisibility(View.GONE);
                okButton.setEnabled(true);
            }
        });
        // On success the button shows the flow's message and finishes the screen when tapped, and
        // the screen also finishes by itself after 3000 ms.
        paymentFlow.setSuccessCallback(new PaymentFlow.SuccessCallback() {
            @Override
            public void onSuccess(String message) {
                okButton.setText(message);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TradeInfoActivity.this.finish();
                    }
                });
                okButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TradeInfoActivity.this.finish();
                    }
                }, 3000L);
            }
        });
        // On failure the click listener is left unchanged, so tapping the retry text runs the same
        // path again.
        paymentFlow.setFailCallback(new PaymentFlow.FailCallback() {
            @Override
            public void onFail(String message) {
                okButton.setText("重新付款");
                if (!TextUtils.isEmpty(message)) {
                    messageView.setText("失败原因：" + message);
                }
            }
        });
        // Null updates are ignored, so the last known status stays available to finishWithResult.
        paymentFlow.setTradeInfoUpdateCallback(new PaymentFlow.TradeInfoUpdateCallback() {
            @Override
            public void onTradeInfoUpdate(TradeInfoResponseModel tradeInfo) {
                if (tradeInfo != null) {
                    TradeInfoActivity.this.tradeInfo = tradeInfo;
                }
            }
        });
        paymentFlow.pay(pactNo, tradeNo, bankNo, password, validCode, cvv2, validDate);
    }

    /**
     * 显示订单交易信息
     *
     * @param responseModel
     */
    private void showTradeInfo(TradeInfoResponseModel responseModel) {
        tradeDetailItem.setRightText(responseModel.getTradeName());
        paymentAmountItem.setRightText(String.format("%s元", responseModel.getTradeAmount()));
    }

    /**
     * The button first returns to its default payable state, and then the trade status overrides
     * it. Closed and finished trades show a selected look and finish on tap. The four payable
     * statuses send taps to onClick. WAIT_DEDUCT_NOTIFY shows a processing text and finishes on
     * tap. Any other status is printed in the message view.
     */
    public void updateOkButton() {
        okButton.setText("确认付款");
        okButton.setSelected(false);
        okButton.setEnabled(true);
        messageView.setText("");
        if ("TRADE_CLOSED".equals(tradeInfo.getTradeStatus())) {//关闭状态
            okButton.setText("交易已关闭");
            okButton.setSelected(true);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TradeInfoActivity.this.finish();
                }
            });
        } else if ("TRADE_FINISHED".equals(tradeInfo.getTradeStatus())) {//交易成功
            okButton.setText("交易已完成");
            okButton.setSelected(true);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TradeInfoActivity.this.finish();
                }
            });
        } else if ("WAIT_BUYER_PAY".equals(tradeInfo.getTradeStatus()) ||
                "DEDUCT_FAIL".equals(tradeInfo.getTradeStatus()) ||
                "NFC_VERIFY_SUCCESS".equals(tradeInfo.getTradeStatus()) ||
                "NFC_VERIFY_FAIL".equals(tradeInfo.getTradeStatus())) {//可支付状态
            okButton.setOnClickListener(this);
        } else if ("WAIT_DEDUCT_NOTIFY".equals(tradeInfo.getTradeStatus())) {
            okButton.setText("交易处理中");
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TradeInfoActivity.this.finish();
                }
            });
        } else {//其它状态，统一显示
            okButton.setText("订单状态异常");
            okButton.setSelected(true);
            messageView.setText("订单状态：" + tradeInfo.getTradeStatus());
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TradeInfoActivity.this.finishWithResult(tradeInfo.getTradeStatus());
                }
            });
        }
    }

    /**
     * 查询订单交易信息
     *
     * @param tradeNo
     */
    private void queryTradeInfo(String tradeNo) {
        // Any in-flight trade query is cancelled so that only the newest response is handled.
        if (tradeInfoRequest != null) {
            tradeInfoRequest.cancel();
            tradeInfoRequest = null;
        }

        try {
            //查询订单信息
            tradeInfoRequest = QueryTradeInfoRequest.create(tradeNo,
                    new Response.Listener<TradeInfoResponseModel>() {
                        @Override
                        public void onResponse(TradeInfoResponseModel responseModel) {
                            // A response counts only if its result code is EXECUTE_SUCCESS and it
                            // carries a partner user id; anything else finishes the screen.
                            if (responseModel != null && ResultCodeEnum.EXECUTE_SUCCESS.toString().equals(responseModel.getResultCode())) {
                                partnerUserId = responseModel.getPartnerUserId();
                                if (TextUtils.isEmpty(partnerUserId)) {
                                    showToast("订单信息异常");
                                    finishWithResult("订单信息异常");
                                } else {
                                    AppContext.putRuntimeCache("r_partner_user_id", partnerUserId);
                                    // tradeInfo must be assigned before updateOkButton, which
                                    // reads its status. The three follow-up queries then run
                                    // independently.
                                    tradeInfo = responseModel;
                                    updateOkButton();
                                    AppContext.putRuntimeCache("r_trade_info", ModelCacheManager.tradeInfoCache().serialize(responseModel));
                                    ModelCacheManager.tradeInfoCache().save(responseModel);
                                    showTradeInfo(responseModel);
                                    queryBindCards(partnerUserId);
                                    queryPartnerConfig();
                                    queryUserInfo(partnerUserId);
                                }
                            } else {
                                showToast("查询订单失败");
                                finishWithResult("查询订单失败");
                            }
                        }
                    }, new RequestErrorListener(TradeInfoActivity.this) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    finishWithResult("查询订单出错");
                }
            }
            );
            // The loading view shown here is hidden later by the partner-config query's finish
            // listener, not by this request.
            tradeInfoRequest.setOnStartListener(new OnStartListener() {
                @Override
                public void onStart() {
                    loadingView.setVisibility(View.VISIBLE);
                }
            });

            sendRequest(tradeInfoRequest);
        } catch (RequestNetworkException ex) {
            logger.logException(ex);
        }
    }

    /**
     * 显示默认绑卡信息
     *
     * @param defaultCard
     * @param realName
     */
    private void showBindCard(BindCard defaultCard, final String realName) {
        if (defaultCard == null) {
            paymentTypeItem.setRightTextColor(getResources().getColor(R.color.paymentcenter_textColorStress));
            paymentTypeItem.setRightText("添加新卡");
            paymentTypeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(realName)) {
                        InputCardNoActivity.start(getActivityContext(), 2, true, 21);
                    } else {
                        ValidPasswordActivity.start(getActivityContext(), 2, 21);
                    }
                }
            });
        } else {
            paymentTypeItem.setRightTextColor(getResources().getColor(R.color.paymentcenter_textColor));
            paymentTypeItem.setRightText(BankCardUtils.getCardName(defaultCard));
            paymentTypeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This reads the bindCard field at tap time, not defaultCard, so it reflects
                    // any later selection.
                    PaymentTypeActivity.start(TradeInfoActivity.this, 11, bindCard.getPactNo());
                }
            });
        }
    }

    /**
     * 查询绑卡
     *
     * @param partnerUserId
     */
    private void queryBindCards(String partnerUserId) {
        // Any previous list request is cancelled so that an older response cannot overwrite a
        // newer card choice.
        if (bindCardsRequest != null) {
            bindCardsRequest.cancel();
            bindCardsRequest = null;
        }

        try {
            bindCardsRequest = QueryBindCardsRequest.create(partnerUserId,
                    new Response.Listener<QueryBindCardsResponseModel>() {
                        @Override
                        public void onResponse(QueryBindCardsResponseModel responseModel) {
                            AppContext.putRuntimeCache("r_bind_card_default", responseModel.getDefaultPactNo());
                            String realName = responseModel.getRealName();
                            String mobileNo = responseModel.getMobileNo();
                            String certNo = responseModel.getCertNo();

                            // Reset first, so an empty or missing card list leaves no card
                            // selected and showBindCard shows the add-card prompt.
                            bindCard = null;
                            if (responseModel.getCardList() != null && !responseModel.getCardList().isEmpty()) {
                                AppContext.putRuntimeCache("r_bind_cards", ModelCacheManager.bindCardsCache().serialize(responseModel.getCardList()));
                                ModelCacheManager.bindCardsCache().save(responseModel.getCardList());
                                // The default card is looked up in the returned list by the
                                // default pact number; if nothing is found, bindCard stays null
                                // and only the list is cached.
                                bindCard = BankCardUtils.findCard(responseModel.getDefaultPactNo(),
                                        responseModel.getCardList());
                                if (bindCard != null) {
                                    AppContext.putRuntimeCache("r_bind_card", ModelCacheManager.bindCardCache().serialize(bindCard));
                                    ModelCacheManager.bindCardCache().save(bindCard);
                                }
                            }
                            // The real name, mobile and certificate number are cached even when
                            // they are null.
                            AppContext.putRuntimeCache("r_real_name", realName);
                            AppContext.putRuntimeCache("r_mobile", mobileNo);
                            AppContext.putRuntimeCache("r_cert_no", certNo);

                            showBindCard(bindCard, realName);
                        }
                    },
                    new RequestErrorListener(TradeInfoActivity.this)
            );
            // These listeners show a spinner on the payment type item only, separate from the full
            // loading view.
            bindCardsRequest.setOnStartListener(new OnStartListener() {
                @Override
                public void onStart() {
                    paymentTypeItem.setLoading(true);
                }
            });
            bindCardsRequest.setOnFinishListener(new OnFinishListener() {
                @Override
                public void onFinish() {
                    paymentTypeItem.setLoading(false);
                }
            });

            sendRequest(bindCardsRequest);
        } catch (RequestNetworkException ex) {
            logger.logException(ex);
        }
    }

    /**
     * 查询商户配置
     */
    private void queryPartnerConfig() {
        if (partnerConfigRequest != null) {
            partnerConfigRequest.cancel();
            partnerConfigRequest = null;
        }

        try {
            partnerConfigRequest = QueryPartnerConfigRequest.create(new Response.Listener<QueryPartnerConfigResponseModel>() {
                @Override
                public void onResponse(QueryPartnerConfigResponseModel responseModel) {
                    // A failed or erroneous config response finishes the whole screen, because the
                    // amount limit would otherwise be unknown.
                    if (responseModel != null && ResultCodeEnum.EXECUTE_SUCCESS.toString().equals(responseModel.getResultCode())) {
                        partnerConfig = responseModel;
                        AppContext.putRuntimeCache("r_partner_config", ModelCacheManager.partnerConfigCache().serialize(partnerConfig));
                        ModelCacheManager.partnerConfigCache().save(partnerConfig);
                    } else {
                        showToast("读取商户配置失败!");
                        finishWithResult("读取商户配置失败");
                    }
                }
            }, new RequestErrorListener(TradeInfoActivity.this) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    finishWithResult("查询订单出错");
                }
            }
            );
            // Hides the full loading view that queryTradeInfo showed when it started.
            partnerConfigRequest.setOnFinishListener(new OnFinishListener() {
                @Override
                public void onFinish() {
                    loadingView.setVisibility(View.GONE);
                }
            });

            sendRequest(partnerConfigRequest);
        } catch (RequestNetworkException ex) {
            logger.logException(ex);
        }
    }

    /**
     * 查询用户信息
     *
     * @param partnerUserId
     */
    public void queryUserInfo(final String partnerUserId) {
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
            userInfoRequest = null;
        }

        try {
            userInfoRequest = QueryUserInfoRequest.create(partnerUserId,
                    new Response.Listener<QueryUserInfoResponseModel>() {
                        @Override
                        public void onResponse(QueryUserInfoResponseModel responseModel) {
                            if (responseModel != null && ResultCodeEnum.EXECUTE_SUCCESS.toString().equals(responseModel.getResultCode())) {
                                responseModel.setPartnerUserId(partnerUserId);
                                AppContext.putRuntimeCache("r_user_info", ModelCacheManager.userInfoCache().serialize(responseModel));
                                ModelCacheManager.userInfoCache().save(responseModel);
                            } else {
                                logger.logError("查询用户信息失败:" + (responseModel == null ? "未知原因" : responseModel.getResultMessage()));
                            }
                        }
                    },
                    new RequestErrorListener(TradeInfoActivity.this)
            );
            sendRequest(userInfoRequest);
        } catch (RequestNetworkException ex) {
            logger.logException(ex);
        }
    }

    /**
     * 按钮响应
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only the OK button is handled here.
        if (v.getId() == okButton.getId()) {
            //判断支付金额
            if (tradeInfo != null && partnerConfig != null) {
                // A positive compare result means the trade amount is above the partner's single
                // maximum, and the screen then finishes with that reason.
                if (AmountUtils.compare(tradeInfo.getTradeAmount(),
                        partnerConfig.getSingleMaxAmount()) > 0) {
                    showToast("订单金额超过商户配置最大限额，请联系客服");
                    finishWithResult("订单金额超过商户配置最大限额，请联系客服");
                    return;
                }
            }

            if (bindCard == null && !nfcPaymentSelected) {
                showToast("请添加一张银行卡");
            } else {
                // NFC payment starts only when the network is available; otherwise the tap does
                // nothing visible. Card payment goes to the controller, which answers through the
                // callbacks below.
                if (nfcPaymentSelected) {
                    if (NetworkUtils.isNetworkAvailable(getActivityContext())) {
                        NfcPaymentLauncher.launch(this, tradeNo, SerialNumberUtils.generate(20));
                    }
                } else {
                    paymentController.checkPayment(tradeNo, tradeInfo.getTradeAmount());
                }
            }
        }
    }

    @Override
    public void gotoPayment() {
        PaymentPasswordActivity.start(this, 12, null);
        getWindow().getDecorView().setVisibility(View.GONE);
    }

    @Override
    public void showReviewing() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivityContext());
        builder.setTitle("温馨提示");
        builder.setMessage("您的证件正在审核中，请耐心等待……");
        builder.setPositiveButton("确定", null);
        builder.create().show();
    }

    @Override
    public void showCertifyUpload() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivityContext());
        builder.setTitle("温馨提示");
        builder.setMessage(getString(R.string.certifyNoticeLabel));
        builder.setNegativeButton("稍后再说", null);
        builder.setPositiveButton("前往上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CertifyActivity.start(getActivityContext(), 13);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void showCertifyFailed() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivityContext());
        builder.setTitle("温馨提示");
        builder.setMessage("审核失败：身份证证件照片模糊或不匹配，请重新上传。");
        builder.setNegativeButton("稍后再说", null);
        builder.setPositiveButton("前往上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CertifyActivity.start(getActivityContext(), 13);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
