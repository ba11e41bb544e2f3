/*
 * Carries what the password screen collected for one payment: the order, the chosen card, and the
 * password, code, cvv2 and validDate the user typed. These match the inputs that PaymentFlow.pay
 * takes besides the card and trade numbers.
 */
package com.dorrafen.www.paymentcenter.model;

import com.dorrafen.www.data.model.BindCard;
import com.dorrafen.www.data.model.TradeInfoResponseModel;
import java.io.Serializable;

/**
 * 支付密码页返回给收银台的支付信息
 */
public class PayTradeInfo implements Serializable {
    /**
     * Because the class is Serializable, the object can be serialized only if
     * TradeInfoResponseModel and BindCard are Serializable too; otherwise writing it throws
     * NotSerializableException.
     */
    private TradeInfoResponseModel tradeInfo;
    private BindCard bindCard;
    private String payPassword;
    private String verifyCode;
    private String cvv2;
    private String validDate;

    public TradeInfoResponseModel getTradeInfo() {
        return tradeInfo;
    }

    public void setTradeInfo(TradeInfoResponseModel tradeInfo) {
        this.tradeInfo = tradeInfo;
    }

    public BindCard getBindCard() {
        return bindCard;
    }

    public void setBindCard(BindCard bindCard) {
        this.bindCard = bindCard;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getCvv2() {
        return cvv2;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }
}
