/*
 * Holder for the address list answer: getData().getAddress_list() yields the AddressInfo entries.
 * Either step is null when it was never filled.
 */
package com.valvato.wzhouhui.model.cart.bean;

import com.valvato.wzhouhui.modelCart.bean.AddressInfo;

import java.util.ArrayList;

/**
 * The answer of "address.list": data.address_list holds the user's addresses.
 */
public class AddressBean {
    private AddressData data;

    public AddressData getData() {
        return data;
    }

    public static class AddressData {
        private ArrayList<AddressInfo> address_list;

        public ArrayList<AddressInfo> getAddress_list() {
            return address_list;
        }
    }
}
