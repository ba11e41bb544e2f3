package com.dorrafen.www.data.framework.model;

import java.io.Serializable;

/**
 * 网关应答的公共部分
 */
public class BaseResponseModel implements Serializable {
    private String resultCode;
    private String resultMessage;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
}
