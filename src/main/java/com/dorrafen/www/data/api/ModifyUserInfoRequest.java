package com.dorrafen.www.data.api;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.BaseResponseModel;
import com.dorrafen.www.data.framework.request.BaseRequest;

/**
 * 修改用户资料
 */
public class ModifyUserInfoRequest extends BaseRequest<BaseResponseModel> {

    private ModifyUserInfoRequest(Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        super("paycenter.modifyUserInfo", BaseResponseModel.class, listener, errorListener);
    }

    public static ModifyUserInfoRequest create(String userId, String gender, String certNoValidDate, String phone, String address, String profession, Response.Listener<BaseResponseModel> listener, Response.ErrorListener errorListener)
            throws RequestNetworkException {
        ModifyUserInfoRequest request = new ModifyUserInfoRequest(listener, errorListener);
        request.put("userId", userId);
        request.put("gender", gender);
        request.put("certNoValidDate", certNoValidDate);
        request.put("phone", phone);
        request.put("address", address);
        request.put("profession", profession);
        return request;
    }
}
