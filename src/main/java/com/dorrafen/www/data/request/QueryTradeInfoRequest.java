package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.model.TradeInfoResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 查询订单信息
 */
public class QueryTradeInfoRequest extends BaseRequest<TradeInfoResponseModel> {

    private QueryTradeInfoRequest(Response.Listener<TradeInfoResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.queryTradeInfo", TradeInfoResponseModel.class, listener, errorListener);
    }

    public static QueryTradeInfoRequest create(String tradeNo, Response.Listener<TradeInfoResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        QueryTradeInfoRequest request = new QueryTradeInfoRequest(listener, errorListener);
        request.put("tradeNo", tradeNo);
        return request;
    }
}
