/*
 * Called by StoreCartHelper with the store's new goods count after each change to the cart.
 */
package com.valvato.wzhouhui.model.store.helper;

/**
 * Told when the number of pieces in a store's cart changed.
 */
public interface OnCartChangeListener {
    void onCartCountChanged(int newCount);
}
