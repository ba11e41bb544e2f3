/*
 * Builds the paycenter.verifyPassword request, which checks a payment password for a partner user.
 * The answer is only a result code and message, so callers must read success from the result code.
 */
package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.BaseResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 校验支付密码
 */
public class VerifyPasswordRequest extends BaseRequest<BaseResponseModel> {

    private VerifyPasswordRequest(Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.verifyPassword", BaseResponseModel.class, listener, errorListener);
    }

    public static VerifyPasswordRequest create(String partnerUserId, String password, Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        VerifyPasswordRequest request = new VerifyPasswordRequest(listener, errorListener);
        request.put("partnerUserId", partnerUserId);
        // The password is stored as passed in, and create does not transform it.
        request.put("password", password);
        return request;
    }
}
