/*
 * Every public entry point ends in one of two private send methods. The map form turns cmd and
 * params into text form fields, and upload builds a multipart form. Both go through a single
 * HttpClient.post whose TextResponseHandler forwards its events to the ResponseCallback. The
 * overloads differ only in which of requestCode, extra and url they take: those without a url use
 * AppConfig.API_URL, and those without extra pass null. Nothing is kept between calls. The handler
 * captures requestCode and extra, so one callback can tell apart the answers to several requests
 * in flight.
 */
package com.valvato.wzhouhui.support.network;

import com.global.team.library.utils.http.ResponseCallback;
import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.logic.TextResponseHandler;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.HttpClient;
import com.valvato.wzhouhui.logic.util.Logger;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a command to the shop's API: form fields {@code cmd} and {@code data} (the JSON of the
 * parameters), to the API address or to the address given, which {@link ApiUrls#resolve} turns into the
 * API base address. The callback hears, on the main thread and with the request code and extra object,
 * onRequestStart, then onSuccess with the answer's text or onFailure, then onFinish.
 */
public class ApiClient {

    /**
     * Uses the configured API address with no extra object, so the callback receives null as
     * extra.
     */
    public static void request(int requestCode, String cmd, Map<String, ?> params, ResponseCallback callback) {
        send(requestCode, null, AppConfig.API_URL, cmd, params, callback);
    }

    public static void request(int requestCode, String url, String cmd, Map<String, ?> params,
                               ResponseCallback callback) {
        send(requestCode, null, url, cmd, params, callback);
    }

    public static void request(int requestCode, Object extra, String url, String cmd, Map<String, ?> params,
                               ResponseCallback callback) {
        send(requestCode, extra, url, cmd, params, callback);
    }

    public static void post(int requestCode, String cmd, Map<String, ?> params, ResponseCallback callback) {
        send(requestCode, null, AppConfig.API_URL, cmd, params, callback);
    }

    public static void post(int requestCode, String url, String cmd, Map<String, ?> params,
                            ResponseCallback callback) {
        send(requestCode, null, url, cmd, params, callback);
    }

    public static void post(int requestCode, Object extra, String url, String cmd, Map<String, ?> params,
                            ResponseCallback callback) {
        send(requestCode, extra, url, cmd, params, callback);
    }

    /**
     * Goes through the same send as request, so the form fields and the callback order are the
     * same as for every other overload.
     */
    public static void get(int requestCode, Object extra, String url, String cmd, Map<String, ?> params,
                           ResponseCallback callback) {
        send(requestCode, extra, url, cmd, params, callback);
    }

    public static void postWithUrl(int requestCode, Object extra, String url, String cmd, Map<String, ?> params,
                                   ResponseCallback callback) {
        send(requestCode, extra, url, cmd, params, callback);
    }

    public static void postToUrl(int requestCode, String url, String cmd, Map<String, ?> params,
                                 ResponseCallback callback) {
        send(requestCode, null, url, cmd, params, callback);
    }

    public static void requestWithHost(int requestCode, String host, String cmd, Map<String, ?> params,
                                       ResponseCallback callback) {
        send(requestCode, null, host, cmd, params, callback);
    }

    public static void requestUrl(int requestCode, String url, String cmd, Map<String, ?> params,
                                  ResponseCallback callback) {
        send(requestCode, null, url, cmd, params, callback);
    }

    public static void requestAction(int requestCode, String url, String cmd, Map<String, ?> params,
                                     ResponseCallback callback) {
        send(requestCode, null, url, cmd, params, callback);
    }

    public static void requestWithType(int requestCode, Object type, String url, String cmd,
                                       Map<String, ?> params, ResponseCallback callback) {
        send(requestCode, type, url, cmd, params, callback);
    }

    public static void requestWithTag(int requestCode, Object tag, String url, String cmd,
                                      Map<String, ?> params, ResponseCallback callback) {
        send(requestCode, tag, url, cmd, params, callback);
    }

    public static void requestWithData(int requestCode, Object extra, String url, String cmd,
                                       Map<String, ?> params, ResponseCallback callback) {
        send(requestCode, extra, url, cmd, params, callback);
    }

    /** Sends the parameters as a multipart form: files (and arrays of files) as file parts. */
    public static void upload(int requestCode, String url, Map<String, ?> params, ResponseCallback callback) {
        // A plain RequestParams, not MyTextRequestParams, because file values have to become file
        // parts.
        RequestParams requestParams = new RequestParams();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                try {
                    // File and File[] are tested before the generic branch, so files are never
                    // sent as their path text.
                    if (value instanceof File) {
                        requestParams.put(entry.getKey(), (File) value);
                    } else if (value instanceof File[]) {
                        requestParams.put(entry.getKey(), (File[]) value);
                    } else if (value != null) {
                        // Null values are dropped. Anything else is sent as String.valueOf, so an
                        // Integer 3 becomes the field "3".
                        requestParams.put(entry.getKey(), String.valueOf(value));
                    }
                } catch (java.io.FileNotFoundException e) {
                    // A missing file is logged and skipped; the other fields and files are still
                    // sent.
                    Logger.log("ApiClient", "upload: no file " + value);
                }
            }
        }
        // Forces the multipart content type even when no file was put, so the server always
        // receives the same form type.
        requestParams.setForceMultipartEntityContentType(true);
        send(requestCode, null, url, requestParams, callback);
    }

    private static void send(int requestCode, Object extra, String url, String cmd, Map<String, ?> params,
                             ResponseCallback callback) {
        // A null cmd leaves out the "cmd" field entirely instead of sending an empty one.
        MyTextRequestParams requestParams = new MyTextRequestParams();
        if (cmd != null) {
            requestParams.put("cmd", cmd);
        }
        // For example, a map {page=1} gives data={"page":1}. A null map gives "{}", so the field
        // is always present.
        requestParams.put("data", params == null ? "{}" : new JSONObject(params).toString());
        send(requestCode, extra, url, requestParams, callback);
    }

    private static void send(final int requestCode, final Object extra, String url, RequestParams params,
                             final ResponseCallback callback) {
        // Each event checks for a null callback, so a request can be fired with no listener at
        // all. The captured requestCode and extra are passed back unchanged.
        TextResponseHandler handler = new TextResponseHandler() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onRequestStart(requestCode, extra);
                }
            }

            @Override
            public void onSuccessText(int httpstatus, String body) {
                if (callback != null) {
                    callback.onSuccess(requestCode, extra, body);
                }
            }

            @Override
            public void onFailureText(Throwable error, String content) {
                // onFailure gets no error details, so the cause and the response text are only
                // kept in this log line.
                Logger.log("ApiClient", requestCode + " failed: " + error + " " + content);
                if (callback != null) {
                    callback.onFailure(requestCode, extra);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel(requestCode, extra);
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish(requestCode, extra);
                }
            }
        };
        // The handler does all reporting; this method returns before any answer arrives.
        HttpClient.post(url, params, handler);
    }
}
