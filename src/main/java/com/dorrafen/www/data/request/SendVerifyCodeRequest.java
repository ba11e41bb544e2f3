/*
 * Builds the paycenter.sendVerifyCode request, which needs only the card agreement number and
 * returns only a result code and message.
 */
package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.BaseResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 发送绑卡验证码
 */
public class SendVerifyCodeRequest extends BaseRequest<BaseResponseModel> {

    private SendVerifyCodeRequest(Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.sendVerifyCode", BaseResponseModel.class, listener, errorListener);
    }

    public static SendVerifyCodeRequest create(String pactNo, Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        SendVerifyCodeRequest request = new SendVerifyCodeRequest(listener, errorListener);
        // pactNo is the only parameter. VerifyCodeRequest takes the same pactNo together with the
        // code the user entered.
        request.put("pactNo", pactNo);
        return request;
    }
}
