/*
 * Posts a command as the form fields cmd and data through HttpClient's shared client, so that the
 * stored session is added. It relays the outcome to a ResponseListener with the caller's request
 * code and extra object. Every request's handle is kept in pending until it finishes, which lets
 * cancelRequests2 stop all of them at once.
 */
package com.valvato.wzhouhui.logic.util;

import android.content.Context;

import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.logic.TextResponseHandler;
import com.valvato.wzhouhui.logic.config.ApiConfig;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a command to the shop's API as form fields {@code cmd} and {@code data} (the JSON of the
 * parameters) and reports back to the listener on the main thread, with the caller's request code and
 * extra object: onSuccess with the response text when the server answered, onFailure2 when the request
 * failed, then onComplete.
 */
public class RequestHelper {

    public interface ResponseListener {
        /**
         * Must be implemented, as must onComplete; the failure methods have defaults.
         */
        void onSuccess(int requestCode, Object extra, String response);

        /** The request failed (no answer, or an HTTP error): the error text or body. */
        default void onFailure2(int requestCode, Object extra, String response) {
            onFailure(requestCode, extra, response);
        }

        /**
         * Does nothing unless overridden, so a listener that overrides neither failure method
         * drops failures.
         */
        default void onFailure(int requestCode, Object extra, String response) {
        }

        void onComplete(int requestCode, Object extra);
    }

    /** A listener that takes failures as onFailure. */
    public interface Callback extends ResponseListener {
    }

    /**
     * Handles of requests still under way, from all callers; every access locks on the list
     * itself, because send and onFinish may run on different threads.
     */
    private static final List<RequestHandle> pending = new ArrayList<RequestHandle>();

    /** Sends the command with its parameters to the shop's API. */
    public static void requestWithParams(int requestCode, String cmd, Map<String, ?> params,
                                         ResponseListener listener) {
        // ApiConfig.baseUrl still goes through ApiUrls.resolve in send.
        send(requestCode, null, ApiConfig.baseUrl, cmd, params, listener);
    }

    /** Sends the parameters to the given address, with the command when there is one. */
    public static void requestWithCmd(int requestCode, String url, String cmd, Map<String, ?> params,
                                      ResponseListener listener) {
        send(requestCode, null, url, cmd, params, listener);
    }

    /** Like requestWithCmd; {@code extra} comes back unchanged in the callbacks. */
    public static void requestWithData(int requestCode, Object extra, String url, String cmd,
                                       Map<String, ?> params, ResponseListener listener) {
        send(requestCode, extra, url, cmd, params, listener);
    }

    public static void dispatchRequest(int requestCode, String url, String cmd, Map<String, ?> params,
                                       ResponseListener listener) {
        send(requestCode, null, url, cmd, params, listener);
    }

    /** Cancels the requests still under way, so that no late answer reaches a refreshed page. */
    public static void cancelRequests2(Context context) {
        // The context is not used: every pending request is cancelled, whichever caller started
        // it.
        synchronized (pending) {
            for (RequestHandle handle : pending) {
                handle.cancel(true);
            }
            pending.clear();
        }
    }

    private static void send(final int requestCode, final Object extra, String url, String cmd,
                             Map<String, ?> params, final ResponseListener listener) {
        MyTextRequestParams requestParams = new MyTextRequestParams();
        // Without a command, only data is sent.
        if (cmd != null) {
            requestParams.put("cmd", cmd);
        }
        // A null map is sent as the text {}.
        requestParams.put("data", params == null ? "{}" : new JSONObject(params).toString());

        // One-element holder: the handler is built before the post returns its handle, and the
        // array lets onFinish reach the handle stored later.
        final RequestHandle[] self = new RequestHandle[1];
        TextResponseHandler handler = new TextResponseHandler() {
            @Override
            public void onSuccessText(int httpstatus, String body) {
                if (listener != null) {
                    listener.onSuccess(requestCode, extra, body);
                }
            }

            @Override
            public void onFailureText(Throwable error, String content) {
                if (listener != null) {
                    // Uses the body first, then the exception's message (the text null if it has
                    // none), else the empty text.
                    listener.onFailure2(requestCode, extra,
                            content != null ? content : (error != null ? String.valueOf(error.getMessage()) : ""));
                }
            }

            @Override
            public void onFinish() {
                synchronized (pending) {
                    // Removes this request from pending before telling the listener, so a cancel
                    // issued from onComplete does not reach it.
                    pending.remove(self[0]);
                }
                if (listener != null) {
                    listener.onComplete(requestCode, extra);
                }
            }
        };
        String target = com.valvato.wzhouhui.logic.api.ApiUrls.resolve(url);
        Logger.log("RequestHelper", requestCode + " " + target + " " + requestParams);
        // Posted without a context, so HttpClient.cancel(context) does not reach these requests;
        // cancelRequests2 does.
        RequestHandle handle = HttpClient.getClient().post(target, requestParams, handler);
        synchronized (pending) {
            // Stored and added under the same lock that onFinish takes to remove it.
            self[0] = handle;
            pending.add(handle);
        }
    }
}
