/*
 * Negative button of the address delete question. It only dismisses the dialog: no request is sent
 * and the list is not touched, unlike ConfirmDeleteListener.
 */
package com.valvato.wzhouhui.ui.mine;

import android.content.DialogInterface;

/**
 * "Cancel" in the address list's delete question: closes it, the address stays.
 */
final class CancelDeleteListener implements DialogInterface.OnClickListener {
    private final AddressManageActivity activity;

    CancelDeleteListener(AddressManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
