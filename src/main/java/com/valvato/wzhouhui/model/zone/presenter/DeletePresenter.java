/*
 * handleResult turns the reply text into one of the two CommentCallback calls. It uses the
 * activity passed to it, not the field, to skip the call once that screen is finishing.
 */
package com.valvato.wzhouhui.model.zone.presenter;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Reads the server's answer to a delete (code "0" is success) and tells the screen with the
 * server's "message".
 */
public class DeletePresenter {
    private Activity activity;
    private CommentCallback callback;

    public DeletePresenter(Activity activity, CommentCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void handleResult(Activity activity, String response) {
        // Nothing is called when the activity is null or finishing, or when no callback was given.
        if (activity == null || activity.isFinishing() || callback == null) return;
        try {
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.optString("message");
            // code is compared as text, so a numeric 0 and "0" both match.
            if ("0".equals(jsonObject.optString("code"))) {
                callback.onDeleteSuccess(message);
            } else {
                callback.onDeleteFailure(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unreadable text reports a failure with a null message.
            callback.onDeleteFailure(null);
        }
    }

    public interface CommentCallback {
        void onDeleteSuccess(String message);

        void onDeleteFailure(String message);
    }
}
