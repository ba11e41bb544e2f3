/*
 * Builds a request to the paycenter.sendPayCode service for a trade, a mobile number and a card
 * agreement number, and expects only a result code and message back. create only assembles the
 * request, and the caller sends it.
 */
package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.BaseResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 发送支付短信验证码
 */
public class SendForgetPasswordCodeRequest extends BaseRequest<BaseResponseModel> {

    private SendForgetPasswordCodeRequest(Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.sendPayCode", BaseResponseModel.class, listener, errorListener);
    }

    public static SendForgetPasswordCodeRequest create(String tradeNo, String mobileNo, String pactNo, Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        SendForgetPasswordCodeRequest request = new SendForgetPasswordCodeRequest(listener, errorListener);
        request.put("tradeNo", tradeNo);
        // The number goes under the key mobileNo, while the reset-code request uses mobile. Each
        // key must match its own service.
        request.put("mobileNo", mobileNo);
        request.put("pactNo", pactNo);
        return request;
    }
}
