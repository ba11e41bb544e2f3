package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.BaseResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 提交实名认证资料
 */
public class CertifyRequest extends BaseRequest<BaseResponseModel> {

    private CertifyRequest(Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.certify", BaseResponseModel.class, listener, errorListener);
    }

    public static CertifyRequest create(String userId, String certValidTime, String frontPicUrl, String backPicUrl, Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        CertifyRequest request = new CertifyRequest(listener, errorListener);
        request.put("userId", userId);
        request.put("certValidTime", certValidTime);
        request.put("frontPicUrl", frontPicUrl);
        request.put("backPicUrl", backPicUrl);
        return request;
    }
}
