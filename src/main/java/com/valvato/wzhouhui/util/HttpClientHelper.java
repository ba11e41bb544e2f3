/*
 * Static pass-through to HttpClient.request with the same url, params and response handler.
 * Nothing is changed on the way, so HttpClient alone decides how the url is resolved.
 */
package com.valvato.wzhouhui.util;

import com.valvato.wzhouhui.logic.util.HttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Sends a screen's form request through the app's {@link HttpClient}, so it reaches the API base address.
 */
public class HttpClientHelper {

    public static void request(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        HttpClient.request(url, params, handler);
    }
}
