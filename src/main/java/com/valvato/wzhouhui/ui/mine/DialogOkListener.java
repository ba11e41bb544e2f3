/*
 * Positive button of the add-address check message. It only dismisses the dialog, and the activity
 * it keeps is never used.
 */
package com.valvato.wzhouhui.ui.mine;

import android.content.DialogInterface;

/**
 * The "OK" of the add-address screen's check message: closes the message.
 */
final class DialogOkListener implements DialogInterface.OnClickListener {
    private final AddAddressActivity activity;

    DialogOkListener(AddAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
