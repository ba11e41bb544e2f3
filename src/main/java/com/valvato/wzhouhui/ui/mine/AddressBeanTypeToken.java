/*
 * Gives Gson the AddressBean type, so the address list's answer can be parsed into it; the
 * constructor does not keep the activity it is given.
 */
package com.valvato.wzhouhui.ui.mine;

import com.valvato.wzhouhui.model.cart.bean.AddressBean;
import com.google.gson.reflect.TypeToken;

/**
 * The Gson type of the address list's answer, {@link AddressBean}.
 */
final class AddressBeanTypeToken extends TypeToken<AddressBean> {
    AddressBeanTypeToken(AddressManageActivity activity) {
    }
}
