package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.BaseResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 绑卡确认
 */
public class BindCardRequest extends BaseRequest<BaseResponseModel> {

    private BindCardRequest(Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.bindCard", BaseResponseModel.class, listener, errorListener);
    }

    public static BindCardRequest create(String pactNo, String partnerUserId, String cvv2, String validDate, Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        BindCardRequest request = new BindCardRequest(listener, errorListener);
        request.put("pactNo", pactNo);
        request.put("partnerUserId", partnerUserId);
        request.put("cvv2", cvv2);
        request.put("validDate", validDate);
        return request;
    }
}
