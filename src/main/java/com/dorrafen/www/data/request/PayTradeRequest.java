package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.model.TradeInfoResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 用绑定的银行卡（或NFC读出的卡号）支付订单
 */
public class PayTradeRequest extends BaseRequest<TradeInfoResponseModel> {

    private PayTradeRequest(Response.Listener<TradeInfoResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.pay", TradeInfoResponseModel.class, listener, errorListener);
    }

    public static PayTradeRequest create(String pactNo, String tradeNo, String bankNo, String payPassword, String verifyCode, String cvv2, String validDate, Response.Listener<TradeInfoResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        PayTradeRequest request = new PayTradeRequest(listener, errorListener);
        request.put("pactNo", pactNo);
        request.put("tradeNo", tradeNo);
        request.put("bankNo", bankNo);
        request.put("payPassword", payPassword);
        request.put("verifyCode", verifyCode);
        request.put("cvv2", cvv2);
        request.put("validDate", validDate);
        return request;
    }
}
