/*
 * Positive button of the address delete question. It shows loading and builds an address.delete
 * request for the address at the list position fixed when the dialog was built. The request
 * carries cmd plus a JSON data field holding version, user id and address id, and the activity
 * sends it as request 2.
 */
package com.valvato.wzhouhui.ui.mine;

import android.content.DialogInterface;

import com.valvato.wzhouhui.MainApplication;
import com.valvato.wzhouhui.util.ApiUtils;

import java.util.HashMap;

/**
 * "OK" in the address list's delete question: asks the server to delete the address at the position
 * (request 2); the list drops that row when the answer is a success.
 */
final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    private final AddressManageActivity activity;
    private final int position;

    ConfirmDeleteListener(AddressManageActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", "address.delete");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ver", MainApplication.getVersionName());
        data.put("uid", activity.userId);
        // position must still index addressList when the button is pressed.
        data.put("address_id", activity.addressList.get(position).getAddress_id());
        params.put("data", ApiUtils.toJson(data));
        // Set before sending, so that the handling of answer 2 knows which row to drop.
        activity.deletePosition = position;
        activity.sendRequest(2, "http://www.shop.example/api/index.php", params);
    }
}
