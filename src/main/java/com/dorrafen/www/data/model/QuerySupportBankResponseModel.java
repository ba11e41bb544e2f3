package com.dorrafen.www.data.model;

import com.dorrafen.www.data.framework.model.BaseResponseModel;

import java.util.List;

public class QuerySupportBankResponseModel extends BaseResponseModel {
    private int count;
    private List<SupportedBank> banks;

    public int getCount() {
        return count;
    }

    public List<SupportedBank> getBanks() {
        return banks;
    }
}
