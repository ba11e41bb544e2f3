package com.dorrafen.www.data.model;

import java.io.Serializable;

/**
 * 用户绑定的银行卡
 */
public class BindCard implements Serializable {
    private String pactNo;
    private String bankCode;
    private String bankName;
    private String cardType;
    private String cardNo;
    private String mobileNo;

    public String getPactNo() {
        return pactNo;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getMobileNo() {
        return mobileNo;
    }
}
