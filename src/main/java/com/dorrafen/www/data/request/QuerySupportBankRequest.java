package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.model.QuerySupportBankResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 查询支持的银行；有卡号时查该卡号的银行
 */
public class QuerySupportBankRequest extends BaseRequest<QuerySupportBankResponseModel> {

    private QuerySupportBankRequest(Response.Listener<QuerySupportBankResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.querySupportBank", QuerySupportBankResponseModel.class, listener, errorListener);
    }

    public static QuerySupportBankRequest create(String cardNo, String bizType, Response.Listener<QuerySupportBankResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        QuerySupportBankRequest request = new QuerySupportBankRequest(listener, errorListener);
        request.put("cardNo", cardNo);
        request.put("bizType", bizType);
        return request;
    }
}
