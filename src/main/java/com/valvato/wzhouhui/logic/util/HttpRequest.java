/*
 * Turns a command and a parameter map into a POST with the form fields cmd and data, sent through
 * HttpClient's shared client so that the stored session is added. The anonymous
 * TextResponseHandler in send maps the library's start, success, failure and finish events onto
 * the first method of each RequestCallback chain, always with the caller's request code. When the
 * callback is itself a Context, such as a screen, the request is posted under that context, and
 * that is what lets cancelRequests stop it.
 */
package com.valvato.wzhouhui.logic.util;

import android.content.Context;

import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.logic.TextResponseHandler;
import com.valvato.wzhouhui.logic.api.ApiUrls;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a command to the shop's API as form fields {@code cmd} and {@code data} (the JSON of the
 * parameters), to the API address or the address given, which {@link ApiUrls#resolve} turns into the API
 * base address. A callback that is a screen can have its requests cancelled with the screen.
 */
public class HttpRequest {

    /**
     * Told on the main thread how a request went, with its request code. The screens name the steps in
     * several ways; each name hands on to the next, so a screen overrides the one it uses.
     */
    public interface RequestCallback {

        /**
         * Each default forwards to the next name, so a screen that overrides one name stops the
         * chain there. Later names in that chain are not called unless the override calls the
         * interface's default itself.
         */
        default void onRequestStart(int requestCode) {
            onRequestProgress(requestCode);
        }

        default void onRequestProgress(int requestCode) {
        }

        /** The server answered: the answer's text. */
        default void onSuccess(int requestCode, String response) {
            // Success runs onSuccess, onRequestSuccess, onResponse, onServerInfo,
            // onRequestSuccess2 and onRequestSuccess3; the last does nothing.
            onRequestSuccess(requestCode, response);
        }

        default void onRequestSuccess(int requestCode, String response) {
            onResponse(requestCode, response);
        }

        default void onResponse(int requestCode, String response) {
            onServerInfo(requestCode, response);
        }

        default void onServerInfo(int requestCode, String response) {
            onRequestSuccess2(requestCode, response);
        }

        default void onRequestSuccess2(int requestCode, String response) {
            onRequestSuccess3(requestCode, response);
        }

        default void onRequestSuccess3(int requestCode, String response) {
        }

        /** The request failed: the error text or body. */
        default void onFailure(int requestCode, String error) {
            // Failure runs onFailure, onRequestFailure, onRequestFailed and onRequestError; the
            // last does nothing.
            onRequestFailure(requestCode, error);
        }

        default void onRequestFailure(int requestCode, String error) {
            onRequestFailed(requestCode, error);
        }

        default void onRequestFailed(int requestCode, String error) {
            onRequestError(requestCode, error);
        }

        default void onRequestError(int requestCode, String error) {
        }

        /** The request is over. */
        default void onFinish(int requestCode) {
            // Finish runs onFinish, onRequestFinish, onRequestFinished and onRequestFinish2; the
            // last does nothing.
            onRequestFinish(requestCode);
        }

        default void onRequestFinish(int requestCode) {
            onRequestFinished(requestCode);
        }

        default void onRequestFinished(int requestCode) {
            onRequestFinish2(requestCode);
        }

        default void onRequestFinish2(int requestCode) {
        }
    }

    /** The client needs no set-up for a screen; kept for the screens that announce themselves. */
    public static void init(Context context) {
    }

    public static void request(int requestCode, String cmd, Map<String, ?> params, RequestCallback callback) {
        // Targets the API address, which send passes through ApiUrls.resolve like any other
        // address.
        send(requestCode, ApiUrls.API_URL, cmd, params, callback);
    }

    public static void request(int requestCode, String url, String cmd, Map<String, ?> params,
                               RequestCallback callback) {
        send(requestCode, url, cmd, params, callback);
    }

    /**
     * sendCommand and post are the same as request without an address.
     */
    public static void sendCommand(int requestCode, String cmd, Map<String, ?> params, RequestCallback callback) {
        send(requestCode, ApiUrls.API_URL, cmd, params, callback);
    }

    public static void post(int requestCode, String cmd, Map<String, ?> params, RequestCallback callback) {
        send(requestCode, ApiUrls.API_URL, cmd, params, callback);
    }

    /**
     * sendToUrl and postWithHeaders are the same as request with an address; no headers are added.
     */
    public static void sendToUrl(int requestCode, String url, String cmd, Map<String, ?> params,
                                 RequestCallback callback) {
        send(requestCode, url, cmd, params, callback);
    }

    public static void postWithHeaders(int requestCode, String url, String cmd, Map<String, ?> params,
                                       RequestCallback callback) {
        send(requestCode, url, cmd, params, callback);
    }

    /** Cancels the requests the screen made. */
    public static void cancelRequests(Context context) {
        // Cancels, interrupting if running, the shared client's requests tied to this context;
        // only calls whose callback was that Context are tied to it.
        HttpClient.getClient().cancelRequests(context, true);
    }

    public static void cancelAll(Context context) {
        cancelRequests(context);
    }

    private static void send(final int requestCode, String url, String cmd, Map<String, ?> params,
                             final RequestCallback callback) {
        MyTextRequestParams requestParams = new MyTextRequestParams();
        // A null command leaves the cmd field out; data is always sent.
        if (cmd != null) {
            requestParams.put("cmd", cmd);
        }
        // A null map becomes the text {}; otherwise the map's entries become one JSON object text.
        requestParams.put("data", params == null ? "{}" : new JSONObject(params).toString());
        TextResponseHandler handler = new TextResponseHandler() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onRequestStart(requestCode);
                }
            }

            @Override
            public void onSuccessText(int httpstatus, String body) {
                if (callback != null) {
                    callback.onSuccess(requestCode, body);
                }
            }

            @Override
            public void onFailureText(Throwable error, String content) {
                if (callback != null) {
                    // The body wins over the exception. With neither, the text is empty, and an
                    // exception without a message gives the text null.
                    callback.onFailure(requestCode,
                            content != null ? content : (error != null ? String.valueOf(error.getMessage()) : ""));
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish(requestCode);
                }
            }
        };
        String target = ApiUrls.resolve(url);
        // This path logs under the tag HttpRequest instead of HttpClient.post's POST line, because
        // it calls the client directly.
        Logger.log("HttpRequest", requestCode + " " + target + " " + requestParams);
        // Any other callback sends with no context, and its request can't be cancelled by context.
        Context context = callback instanceof Context ? (Context) callback : null;
        HttpClient.getClient().post(context, target, requestParams, handler);
    }
}
