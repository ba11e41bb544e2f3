/*
 * Builds the paycenter.registerAndSign call, which sends a user's identity details and one bank
 * card's data together and expects a RegisterAndSignResponseModel back. The private constructor
 * fixes the service name and response type, and create stores the sixteen arguments as parameters.
 * The returned request is not sent until the caller passes it to RequestManager.add.
 */
package com.dorrafen.www.data.request;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.model.RegisterAndSignResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 未实名用户：注册并签约银行卡
 */
public class RegisterAndSignRequest extends BaseRequest<RegisterAndSignResponseModel> {

    private RegisterAndSignRequest(Response.Listener<RegisterAndSignResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        // The superclass constructor is what can throw RequestNetworkException, so create passes
        // it on before any parameter is set.
        super("paycenter.registerAndSign", RegisterAndSignResponseModel.class, listener, errorListener);
    }

    public static RegisterAndSignRequest create(String partnerUserId, String bankCardNo, String realName, String certNo, String certValidDate, String mobile, String gender, String country, String certType, String phone, String address, String profession, String imei, String deviceInfo, String cvv2, String validDate, Response.Listener<RegisterAndSignResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        RegisterAndSignRequest request = new RegisterAndSignRequest(listener, errorListener);
        // Each argument goes under a key spelled as the server expects. mobile and phone are
        // separate keys, so swapping those two arguments would send each number under the other
        // name.
        request.put("partnerUserId", partnerUserId);
        request.put("bankCardNo", bankCardNo);
        request.put("realName", realName);
        request.put("certNo", certNo);
        request.put("certValidDate", certValidDate);
        request.put("mobile", mobile);
        request.put("gender", gender);
        request.put("country", country);
        request.put("certType", certType);
        request.put("phone", phone);
        request.put("address", address);
        request.put("profession", profession);
        request.put("imei", imei);
        request.put("deviceInfo", deviceInfo);
        request.put("cvv2", cvv2);
        request.put("validDate", validDate);
        return request;
    }
}
