/*
 * Tap handler that opens the add-address region picker through AddAddressActivity.showAreaDialog.
 * AreaFocusListener opens the same picker when the region field gains focus.
 */
package com.valvato.wzhouhui.ui.mine;

import android.view.View;

/**
 * Opens the region picker of the add-address screen when its region field is tapped.
 */
final class AreaClickListener implements View.OnClickListener {
    private final AddAddressActivity activity;

    AreaClickListener(AddAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AddAddressActivity.showAreaDialog(activity);
    }
}
