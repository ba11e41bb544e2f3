package com.dorrafen.www.data.model;

import com.dorrafen.www.data.framework.model.BaseResponseModel;

import java.util.List;

/**
 * 用户的绑卡列表和实名信息
 */
public class QueryBindCardsResponseModel extends BaseResponseModel {
    private String defaultPactNo;
    private String realName;
    private String mobileNo;
    private String certNo;
    private List<BindCard> cardList;

    public String getDefaultPactNo() {
        return defaultPactNo;
    }

    public String getRealName() {
        return realName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getCertNo() {
        return certNo;
    }

    public List<BindCard> getCardList() {
        return cardList;
    }
}
