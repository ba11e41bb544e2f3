package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.model.MpayQueryCertifyStatusResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 查询实名认证状态
 */
public class CertifyStatusRequest extends BaseRequest<MpayQueryCertifyStatusResponseModel> {

    private CertifyStatusRequest(Response.Listener<MpayQueryCertifyStatusResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.certifyStatus", MpayQueryCertifyStatusResponseModel.class, listener, errorListener);
    }

    public static CertifyStatusRequest create(String tradeNo, Response.Listener<MpayQueryCertifyStatusResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        CertifyStatusRequest request = new CertifyStatusRequest(listener, errorListener);
        request.put("tradeNo", tradeNo);
        return request;
    }
}
