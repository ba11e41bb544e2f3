package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.model.QueryUserInfoResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 查询商户用户信息
 */
public class QueryUserInfoRequest extends BaseRequest<QueryUserInfoResponseModel> {

    private QueryUserInfoRequest(Response.Listener<QueryUserInfoResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.queryUserInfo", QueryUserInfoResponseModel.class, listener, errorListener);
    }

    public static QueryUserInfoRequest create(String partnerUserId, Response.Listener<QueryUserInfoResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        QueryUserInfoRequest request = new QueryUserInfoRequest(listener, errorListener);
        request.put("partnerUserId", partnerUserId);
        return request;
    }
}
