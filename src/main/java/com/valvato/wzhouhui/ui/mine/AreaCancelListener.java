/*
 * Cancel handler of the add-address region picker. It only clears focus from the region field and
 * leaves its text as it was.
 */
package com.valvato.wzhouhui.ui.mine;

import android.view.View;

/**
 * The region picker's cancel button: the region field keeps its text and gives up focus, so the next
 * focus opens the picker again.
 */
final class AreaCancelListener implements View.OnClickListener {
    private final AddAddressActivity activity;

    AreaCancelListener(AddAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Losing focus matters because AreaFocusListener opens the picker only when focus is
        // gained, so the next focus gain opens it again.
        activity.areaEdit.clearFocus();
    }
}
