/*
 * Retry handler of the address list screen. Every tap calls AddressManageActivity.loadAddressList
 * and does nothing else.
 */
package com.valvato.wzhouhui.ui.mine;

import android.view.View;

/**
 * The address list's retry button: loads the list again.
 */
final class RefreshClickListener implements View.OnClickListener {
    private final AddressManageActivity activity;

    RefreshClickListener(AddressManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadAddressList();
    }
}
