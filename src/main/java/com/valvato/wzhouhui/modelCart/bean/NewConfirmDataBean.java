/*
 * Top-level confirmation data pairing the consignee address with the cart info; both are plain
 * references that travel with it when it is serialized.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.io.Serializable;

public class NewConfirmDataBean implements  Serializable {

	AddressInfo consignee;
	
	NewCartInfoBean cartInfos;

	public AddressInfo getConsignee() {
		return consignee;
	}

	public void setConsignee(AddressInfo consignee) {
		this.consignee = consignee;
	}

	public NewCartInfoBean getCartInfos() {
		return cartInfos;
	}

	public void setCartInfos(NewCartInfoBean cartInfos) {
		this.cartInfos = cartInfos;
	}
	
	
}
