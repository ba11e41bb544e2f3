/* Stand-in for the Tencent QQ sign-in SDK, which no registry serves: reads the answer the QQ app sent back in the result intent and hands it to the listener; signs no one in by itself. */
package com.tencent.tauth;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    static final String KEY_RESPONSE = "key_response";
    static final String KEY_ERROR_CODE = "key_error_code";
    static final String KEY_ERROR_MSG = "key_error_msg";
    static final String KEY_ERROR_DETAIL = "key_error_detail";

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (data == null) {
            listener.onCancel();
            return false;
        }
        int errorCode = data.getIntExtra(KEY_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra(KEY_ERROR_MSG), data.getStringExtra(KEY_ERROR_DETAIL)));
            return true;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        if (response == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", response));
        }
        return true;
    }
}
