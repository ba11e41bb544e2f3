package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.BaseResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 忘记支付密码：校验绑卡的用户信息
 */
public class ForgetPasswordRequest extends BaseRequest<BaseResponseModel> {

    private ForgetPasswordRequest(Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.forgetPassword", BaseResponseModel.class, listener, errorListener);
    }

    public static ForgetPasswordRequest create(String requestId, String pactNo, String realName, String certNo, String mobile, Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        ForgetPasswordRequest request = new ForgetPasswordRequest(listener, errorListener);
        request.put("requestId", requestId);
        request.put("pactNo", pactNo);
        request.put("realName", realName);
        request.put("certNo", certNo);
        request.put("mobile", mobile);
        return request;
    }
}
