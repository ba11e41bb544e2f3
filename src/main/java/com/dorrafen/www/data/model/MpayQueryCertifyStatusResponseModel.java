package com.dorrafen.www.data.model;

import com.dorrafen.www.data.framework.model.BaseResponseModel;

/**
 * 实名认证状态
 */
public class MpayQueryCertifyStatusResponseModel extends BaseResponseModel {
    private String userId;
    private String certifyStatus;

    public String getUserId() {
        return userId;
    }

    public String getCertifyStatus() {
        return certifyStatus;
    }
}
