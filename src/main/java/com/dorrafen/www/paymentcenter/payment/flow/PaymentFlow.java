/*
 * Runs one payment. pay submits PayTradeRequest, and when that reply succeeds but is not final,
 * query polls QueryTradeInfoRequest through a main-looper Handler until handleStatus sees a final
 * status or the query budget runs out. Except when the activity is finishing, every path that
 * stops calls end, which fires finishCallback and then exactly one of successCallback or
 * failCallback. startCallback fires before anything else, so start and finish come in pairs.
 * handleStatus passes each successful reply to tradeInfoUpdateCallback. The queries counter is
 * shared state, reset at the start of each polling run.
 */
package com.dorrafen.www.paymentcenter.payment.flow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.ResultCodeEnum;
import com.dorrafen.www.data.model.TradeInfoResponseModel;
import com.dorrafen.www.data.request.PayTradeRequest;
import com.dorrafen.www.data.request.QueryTradeInfoRequest;
import com.yj.www.frameworks.request.RequestManager;

/**
 * 一次付款：提交支付，然后查询订单状态（最多maxQueries次，每秒一次），直到支付成功或失败
 */
public class PaymentFlow {
    /**
     * Each query is scheduled only after the previous reply, so this one-second delay falls
     * between a reply and the next request.
     */
    private static final long QUERY_INTERVAL = 1000L;

    private final Activity activity;
    /**
     * Upper bound on queries per polling run. Even at 0 or less, one query is made, because the
     * count is checked only after a reply.
     */
    private final int maxQueries;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set to 0 when a pay reply starts polling, then raised by each query.
     */
    private int queries;

    private StartCallback startCallback;
    private FinishCallback finishCallback;
    private SuccessCallback successCallback;
    private FailCallback failCallback;
    private TradeInfoUpdateCallback tradeInfoUpdateCallback;

    public PaymentFlow(Activity activity, int maxQueries) {
        this.activity = activity;
        this.maxQueries = maxQueries;
    }

    public void setStartCallback(StartCallback startCallback) {
        this.startCallback = startCallback;
    }

    public void setFinishCallback(FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setFailCallback(FailCallback failCallback) {
        this.failCallback = failCallback;
    }

    public void setTradeInfoUpdateCallback(TradeInfoUpdateCallback tradeInfoUpdateCallback) {
        this.tradeInfoUpdateCallback = tradeInfoUpdateCallback;
    }

    public void pay(String pactNo, final String tradeNo, String bankNo, String password, String validCode,
                    String cvv2, String validDate) {
        // Called before the request is built, so a RequestNetworkException still ends with
        // finishCallback and start and finish stay balanced.
        if (startCallback != null) {
            startCallback.onStart();
        }
        try {
            PayTradeRequest request = PayTradeRequest.create(pactNo, tradeNo, bankNo, password, validCode, cvv2,
                    validDate, new Response.Listener<TradeInfoResponseModel>() {
                        @Override
                        public void onResponse(TradeInfoResponseModel response) {
                            if (response != null
                                    && ResultCodeEnum.EXECUTE_SUCCESS.toString().equals(response.getResultCode())) {
                                // A successful pay reply may already be final, and polling begins
                                // only if it is not. The counter is reset so that an earlier run's
                                // count does not shorten this one.
                                if (!handleStatus(response)) {
                                    queries = 0;
                                    queryLater(tradeNo);
                                }
                            } else {
                                // A non-success pay reply ends the payment at once, without
                                // polling.
                                end(false, response == null ? "支付失败" : response.getResultMessage());
                            }
                        }
                    }, errorListener);
            RequestManager.add(request, activity);
        } catch (RequestNetworkException e) {
            end(false, "网络连接失败，请检查网络");
        }
    }

    /**
     * One listener serves both pay and query: any transport error ends the payment immediately,
     * with no retry. As a field initializer, it is set at construction, before pay can run.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            end(false, "网络连接错误，请重试");
        }
    };

    private void queryLater(final String tradeNo) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                query(tradeNo);
            }
        }, QUERY_INTERVAL);
    }

    private void query(final String tradeNo) {
        // If the activity is closing, polling stops silently: no further request is sent and no
        // finish, success or fail callback runs.
        if (activity.isFinishing()) {
            return;
        }
        queries++;
        try {
            QueryTradeInfoRequest request = QueryTradeInfoRequest.create(tradeNo,
                    new Response.Listener<TradeInfoResponseModel>() {
                        @Override
                        public void onResponse(TradeInfoResponseModel response) {
                            if (response != null
                                    && ResultCodeEnum.EXECUTE_SUCCESS.toString().equals(response.getResultCode())
                                    && handleStatus(response)) {
                                return;
                            }
                            // A failed or non-final query reply counts toward the budget and is
                            // retried. For example, with maxQueries 3, the third such reply leaves
                            // queries at 3; 3 < 3 is false, so the payment ends with the pending
                            // message.
                            if (queries < maxQueries) {
                                queryLater(tradeNo);
                            } else {
                                end(false, "暂未收到支付结果，请稍后查询订单");
                            }
                        }
                    }, errorListener);
            RequestManager.add(request, activity);
        } catch (RequestNetworkException e) {
            end(false, "网络连接失败，请检查网络");
        }
    }

    /**
     * 订单到了终态时结束本次付款并返回true
     */
    private boolean handleStatus(TradeInfoResponseModel tradeInfo) {
        if (tradeInfoUpdateCallback != null) {
            tradeInfoUpdateCallback.onTradeInfoUpdate(tradeInfo);
        }
        // TRADE_FINISHED is the only success. The three failure statuses end the payment with the
        // server's message, and any other status keeps polling.
        String status = tradeInfo.getTradeStatus();
        if ("TRADE_FINISHED".equals(status)) {
            end(true, "支付成功");
            return true;
        } else if ("DEDUCT_FAIL".equals(status) || "NFC_VERIFY_FAIL".equals(status)
                || "TRADE_CLOSED".equals(status)) {
            end(false, tradeInfo.getResultMessage());
            return true;
        }
        return false;
    }

    private void end(boolean success, String message) {
        // finishCallback always runs first, so the loading state ends before success or failure is
        // reported.
        if (finishCallback != null) {
            finishCallback.onFinish();
        }
        if (success) {
            if (successCallback != null) {
                successCallback.onSuccess(message);
            }
        } else if (failCallback != null) {
            failCallback.onFail(message);
        }
    }

    public interface StartCallback {
        void onStart();
    }

    public interface FinishCallback {
        void onFinish();
    }

    public interface SuccessCallback {
        void onSuccess(String message);
    }

    public interface FailCallback {
        void onFail(String message);
    }

    public interface TradeInfoUpdateCallback {
        void onTradeInfoUpdate(TradeInfoResponseModel tradeInfo);
    }
}
