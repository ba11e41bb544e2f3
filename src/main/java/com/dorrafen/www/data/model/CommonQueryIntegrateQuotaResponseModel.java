/*
 * Response model that adds one list of ReturnInfo results to BaseResponseModel; the getter returns
 * null until the list is set.
 */
package com.dorrafen.www.data.model;

import com.dorrafen.www.data.framework.model.BaseResponseModel;

import java.util.List;

public class CommonQueryIntegrateQuotaResponseModel extends BaseResponseModel {

    private List<ReturnInfo> resultInfos;

    public List<ReturnInfo> getResultInfos() {
        return resultInfos;
    }

    public void setResultInfos(List<ReturnInfo> resultInfos) {
        this.resultInfos = resultInfos;
    }

}
