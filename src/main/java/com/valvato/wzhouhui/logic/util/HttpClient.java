package com.valvato.wzhouhui.logic.util;

import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

/**
 * Sends the app's form requests. Every address goes through {@link ApiUrls#resolve(String)}, so requests
 * reach the API base address; the handler's callbacks run on the thread that made the call.
 */
public class HttpClient {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.setTimeout(15 * 1000);
    }

    public static AsyncHttpClient getClient() {
        return client;
    }

    public static void request(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        post(url, params, handler);
    }

    public static void send(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        post(url, params, handler);
    }

    public static void postParams(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        post(url, params, handler);
    }

    public static void post(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
        post(url, new MyTextRequestParams(params), handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        String target = ApiUrls.resolve(url);
        Logger.log("POST " + target + " " + params);
        client.post(target, params, handler);
    }

    public static void get(String url, AsyncHttpResponseHandler handler) {
        client.get(ApiUrls.resolve(url), handler);
    }

    public static void cancel(android.content.Context context) {
        client.cancelRequests(context, true);
    }
}
