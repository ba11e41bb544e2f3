/*
 * Response model adding a single pactNo string to BaseResponseModel; it stays null until its
 * setter is called.
 */
package com.dorrafen.www.data.model;

import com.dorrafen.www.data.framework.model.BaseResponseModel;

public class MobileAddBankCardResponseModel extends BaseResponseModel {

    private String pactNo;

    public String getPactNo() {
        return pactNo;
    }

    public void setPactNo(String pactNo) {
        this.pactNo = pactNo;
    }
}
