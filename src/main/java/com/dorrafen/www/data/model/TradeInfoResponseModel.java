package com.dorrafen.www.data.model;

import com.dorrafen.www.data.framework.model.BaseResponseModel;

/**
 * 订单（交易）信息
 */
public class TradeInfoResponseModel extends BaseResponseModel {
    private String tradeNo;
    private String tradeName;
    private String tradeAmount;
    private String tradeStatus;
    private String partnerUserId;

    public String getTradeNo() {
        return tradeNo;
    }

    public String getTradeName() {
        return tradeName;
    }

    public String getTradeAmount() {
        return tradeAmount;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public String getPartnerUserId() {
        return partnerUserId;
    }
}
