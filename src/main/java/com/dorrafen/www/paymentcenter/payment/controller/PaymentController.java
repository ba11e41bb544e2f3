/*
 * Asks the server for the certification status of the user behind a trade and turns the answer
 * into one call on TradeInfoCallback: go to payment, wait for review, show the failure, or upload
 * documents. LoadingListener is driven by the request's start and finish hooks, so a screen can
 * show progress. The user id from the reply is put in the runtime cache before any callback runs.
 */
package com.dorrafen.www.paymentcenter.payment.controller;

import android.content.Context;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.listener.RequestErrorListener;
import com.dorrafen.www.data.framework.model.ResultCodeEnum;
import com.dorrafen.www.data.model.MpayQueryCertifyStatusResponseModel;
import com.dorrafen.www.data.request.CertifyStatusRequest;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.frameworks.listener.LoadingListener;
import com.dorrafen.www.paymentcenter.payment.callback.TradeInfoCallback;
import com.dorrafen.www.paymentcenter.payment.util.CertifyStatusChecker;
import com.yj.www.frameworks.request.OnFinishListener;
import com.yj.www.frameworks.request.OnStartListener;
import com.yj.www.frameworks.request.RequestManager;
import com.yj.www.frameworks.util.Logger;
import com.yj.www.frameworks.util.ToastUtil;

/**
 * 付款前检查用户的实名认证状态：已认证才去输入支付密码
 */
public class PaymentController {
    private static Logger logger = new Logger(PaymentController.class);
    private final Context context;
    private final TradeInfoCallback callback;
    private final LoadingListener loadingListener;

    public PaymentController(Context context, TradeInfoCallback callback, LoadingListener loadingListener) {
        this.context = context;
        this.callback = callback;
        this.loadingListener = loadingListener;
    }

    /**
     * Returns at once. The outcome arrives later, either on the callback or as a toast.
     */
    public void checkPayment(String tradeNo, String tradeAmount) {
        try {
            CertifyStatusRequest request = CertifyStatusRequest.create(tradeNo,
                    new Response.Listener<MpayQueryCertifyStatusResponseModel>() {
                        @Override
                        public void onResponse(MpayQueryCertifyStatusResponseModel response) {
                            if (response == null
                                    || !ResultCodeEnum.EXECUTE_SUCCESS.toString().equals(response.getResultCode())) {
                                // A null reply shows a fixed text, and any other failure shows the
                                // server's own message. No callback runs, so the screen stays
                                // where it was.
                                ToastUtil.show(response == null ? "查询认证状态失败" : response.getResultMessage());
                                return;
                            }
                            // The id is cached before branching, so it is available whichever
                            // callback runs.
                            AppContext.putRuntimeCache("r_user_id", response.getUserId());
                            // Order matters: certified wins over certifying, which wins over
                            // failed. Any status that none of the three checks accepts falls
                            // through to showCertifyUpload.
                            if (CertifyStatusChecker.isCertified(response)) {
                                callback.gotoPayment();
                            } else if (CertifyStatusChecker.isCertifying(response)) {
                                callback.showReviewing();
                            } else if (CertifyStatusChecker.isCertifyFailed(response)) {
                                callback.showCertifyFailed();
                            } else {
                                callback.showCertifyUpload();
                            }
                        }
                    }, new RequestErrorListener(context));
            // The start and finish hooks drive the loading indicator, so the screen keeps no
            // loading state of its own.
            request.setOnStartListener(new OnStartListener() {
                @Override
                public void onStart() {
                    loadingListener.onLoadStart();
                }
            });
            request.setOnFinishListener(new OnFinishListener() {
                @Override
                public void onFinish() {
                    loadingListener.onLoadFinish();
                }
            });
            RequestManager.add(request, context);
        } catch (RequestNetworkException e) {
            // If creating the request throws, neither loading callback fires and only a toast is
            // shown.
            logger.logException(e);
            ToastUtil.show("网络连接失败，请检查网络");
        }
    }
}
