/*
 * Builds the paycenter.resetPassword call from a trade number, user, verification code and new
 * payment password. The reply is parsed only as a BaseResponseModel, so callers get a result code
 * and message and nothing more.
 */
package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.BaseResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 重设支付密码
 */
public class ResetPasswordRequest extends BaseRequest<BaseResponseModel> {

    private ResetPasswordRequest(Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.resetPassword", BaseResponseModel.class, listener, errorListener);
    }

    public static ResetPasswordRequest create(String tradeNo, String partnerUserId, String verifyCode, String newPassword, Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        ResetPasswordRequest request = new ResetPasswordRequest(listener, errorListener);
        request.put("tradeNo", tradeNo);
        request.put("partnerUserId", partnerUserId);
        request.put("verifyCode", verifyCode);
        // newPassword is stored exactly as passed, and create changes none of its arguments.
        request.put("newPassword", newPassword);
        return request;
    }
}
