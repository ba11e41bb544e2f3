/*
 * Save handler of the region picker. It copies activity.areaText, which the wheel listeners keep
 * current through updateAreaText, into the region field.
 */
package com.valvato.wzhouhui.ui.mine;

import android.view.View;

/**
 * The region picker's save button: the region chosen on the wheels goes into the region field.
 */
final class AreaSaveListener implements View.OnClickListener {
    private final AddAddressActivity activity;

    AreaSaveListener(AddAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.areaEdit.setText(activity.areaText);
        // Clearing focus lets the next focus gain open the picker again.
        activity.areaEdit.clearFocus();
    }
}
