/*
 * Builds the paycenter.verifyCode request, which submits an entered code for a card agreement
 * along with the card's cvv2 and validDate. It reads back only a result code and message.
 */
package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.BaseResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 校验绑卡验证码
 */
public class VerifyCodeRequest extends BaseRequest<BaseResponseModel> {

    private VerifyCodeRequest(Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.verifyCode", BaseResponseModel.class, listener, errorListener);
    }

    public static VerifyCodeRequest create(String pactNo, String verifyCode, String cvv2, String validDate, Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        VerifyCodeRequest request = new VerifyCodeRequest(listener, errorListener);
        request.put("pactNo", pactNo);
        request.put("verifyCode", verifyCode);
        // cvv2 and validDate use the same keys as RegisterAndSignRequest. create checks none of
        // its arguments.
        request.put("cvv2", cvv2);
        request.put("validDate", validDate);
        return request;
    }
}
