/*
 * Focus handler of the region field that opens the region picker only when focus is gained. Losing
 * focus does nothing, which is why the picker's save and cancel buttons clear focus so the picker
 * can open again.
 */
package com.valvato.wzhouhui.ui.mine;

import android.view.View;

/**
 * Opens the region picker of the add-address screen when its region field gains focus.
 */
final class AreaFocusListener implements View.OnFocusChangeListener {
    private final AddAddressActivity activity;

    AreaFocusListener(AddAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            AddAddressActivity.showAreaDialog(activity);
        }
    }
}
