/*
 * Callbacks through which a CartProduct's selection change, tap, removal and add-to-cart request
 * are reported to a handler.
 */
package com.valvato.wzhouhui.modelCart.goodsdetail;

import com.valvato.wzhouhui.modelCart.bean.CartProduct;

public interface CartActionListener {

    void onCheckedChanged2(CartProduct product, boolean isSelected);

    void onItemClick(CartProduct product);

    /**
     * 移除
     */
    void onRemove(CartProduct product);

    /**
     * 添加到购物车
     */
    void onAddToCart(CartProduct product);

}
