package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.model.ConfirmSignResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 首次绑卡：确认签约并设置支付密码
 */
public class ConfirmSignRequest extends BaseRequest<ConfirmSignResponseModel> {

    private ConfirmSignRequest(Response.Listener<ConfirmSignResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.confirmSign", ConfirmSignResponseModel.class, listener, errorListener);
    }

    public static ConfirmSignRequest create(String pactNo, String userId, String password, String verifyCode, Response.Listener<ConfirmSignResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        ConfirmSignRequest request = new ConfirmSignRequest(listener, errorListener);
        request.put("pactNo", pactNo);
        request.put("userId", userId);
        request.put("password", password);
        request.put("verifyCode", verifyCode);
        return request;
    }
}
