/*
 * Response model with one pactNo string; the setter's parameter is named pact and is stored
 * directly into pactNo.
 */
package com.dorrafen.www.data.model;

import com.dorrafen.www.data.framework.model.BaseResponseModel;

public class RegisterAndSignResponseModel extends BaseResponseModel {

	private String pactNo;

	public  String getPactNo() {
		return pactNo;
	}

	public  void setPactNo(String pact) {
		pactNo = pact;
	}
}
