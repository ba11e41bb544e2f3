package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.model.QueryBindCardsResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 查询用户绑卡列表
 */
public class QueryBindCardsRequest extends BaseRequest<QueryBindCardsResponseModel> {

    private QueryBindCardsRequest(Response.Listener<QueryBindCardsResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.queryBindCards", QueryBindCardsResponseModel.class, listener, errorListener);
    }

    public static QueryBindCardsRequest create(String partnerUserId, Response.Listener<QueryBindCardsResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        QueryBindCardsRequest request = new QueryBindCardsRequest(listener, errorListener);
        request.put("partnerUserId", partnerUserId);
        return request;
    }
}
