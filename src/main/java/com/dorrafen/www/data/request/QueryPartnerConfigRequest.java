package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.model.QueryPartnerConfigResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 查询商户配置
 */
public class QueryPartnerConfigRequest extends BaseRequest<QueryPartnerConfigResponseModel> {

    private QueryPartnerConfigRequest(Response.Listener<QueryPartnerConfigResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.queryPartnerConfig", QueryPartnerConfigResponseModel.class, listener, errorListener);
    }

    public static QueryPartnerConfigRequest create(Response.Listener<QueryPartnerConfigResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        QueryPartnerConfigRequest request = new QueryPartnerConfigRequest(listener, errorListener);
        return request;
    }
}
