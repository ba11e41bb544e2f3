package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.model.MobileAddBankCardResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 已实名用户添加银行卡
 */
public class MobileAddBankCardRequest extends BaseRequest<MobileAddBankCardResponseModel> {

    private MobileAddBankCardRequest(Response.Listener<MobileAddBankCardResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.mobileAddBankCard", MobileAddBankCardResponseModel.class, listener, errorListener);
    }

    public static MobileAddBankCardRequest create(String bankCode, String cardNo, String mobile, String cvv2, String validDate, String partnerUserId, Response.Listener<MobileAddBankCardResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        MobileAddBankCardRequest request = new MobileAddBankCardRequest(listener, errorListener);
        request.put("bankCode", bankCode);
        request.put("cardNo", cardNo);
        request.put("mobile", mobile);
        request.put("cvv2", cvv2);
        request.put("validDate", validDate);
        request.put("partnerUserId", partnerUserId);
        return request;
    }
}
