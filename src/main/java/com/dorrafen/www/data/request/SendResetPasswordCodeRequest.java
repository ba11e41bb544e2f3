/*
 * Builds the paycenter.sendResetPasswordCode request from a trade number, a mobile number and a
 * card agreement number, and reads back only a result code and message. create only assembles the
 * request, and the caller must add it to RequestManager to send it.
 */
package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.BaseResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 发送重设支付密码的验证码
 */
public class SendResetPasswordCodeRequest extends BaseRequest<BaseResponseModel> {

    private SendResetPasswordCodeRequest(Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.sendResetPasswordCode", BaseResponseModel.class, listener, errorListener);
    }

    public static SendResetPasswordCodeRequest create(String tradeNo, String mobile, String pactNo, Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        SendResetPasswordCodeRequest request = new SendResetPasswordCodeRequest(listener, errorListener);
        request.put("tradeNo", tradeNo);
        // Unlike SendForgetPasswordCodeRequest, this request puts the mobile number under the key
        // mobile, not mobileNo.
        request.put("mobile", mobile);
        request.put("pactNo", pactNo);
        return request;
    }
}
