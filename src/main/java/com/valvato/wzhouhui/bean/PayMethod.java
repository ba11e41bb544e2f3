/*
 * Groups up to four PayBean entries, one per payment option field. An option never set stays null,
 * so callers must check each getter before reading its PayBean.
 */
package com.valvato.wzhouhui.bean;

public class PayMethod {
	PayBean alipay;
	PayBean wxpay;
	PayBean unionpay;
	PayBean ehkpay;

	public PayBean getAlipay() {
		return alipay;
	}

	public void setAlipay(PayBean alipay) {
		this.alipay = alipay;
	}

	public PayBean getWxpay() {
		return wxpay;
	}

	public void setWxpay(PayBean wxpay) {
		this.wxpay = wxpay;
	}

	public PayBean getUnionpay() {
		return unionpay;
	}

	public void setUnionpay(PayBean unionpay) {
		this.unionpay = unionpay;
	}

	public PayBean getEhkpay() {
		return ehkpay;
	}

	public void setEhkpay(PayBean ehkpay) {
		this.ehkpay = ehkpay;
	}
	

}
