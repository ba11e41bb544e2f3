package com.dorrafen.www.data.model;

import com.dorrafen.www.data.framework.model.BaseResponseModel;

public class ConfirmSignResponseModel extends BaseResponseModel {
    private String userName;

    public String getUserName() {
        return userName;
    }
}
