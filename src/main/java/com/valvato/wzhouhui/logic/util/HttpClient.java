/*
 * Holds one shared AsyncHttpClient with a 15-second timeout, and every app request travels through
 * it. Its post and get overrides run each request through withSession. withSession reads the
 * stored uid and token and merges them into the JSON of the data field, or adds them as form
 * fields, and never overwrites values the request already names. The static post, get and their
 * aliases only resolve the address, log it and hand it to that client.
 */
package com.valvato.wzhouhui.logic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valvato.wzhouhui.logic.MyRequestParams;
import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the app's form requests. Every address goes through {@link ApiUrls#resolve(String)}, so requests
 * reach the API base address; the handler's callbacks run on the thread that made the call. Every request of
 * the app leaves through the one client here, which adds the stored session ({@code uid} and {@code token}
 * of the "wuzhouhui" preferences) to the request's {@code data}, or as form fields when it has none,
 * unless the request names them itself.
 */
public class HttpClient {

    /**
     * The library's shorter post and get overloads pass a null context on to these four-argument
     * ones, so every request picks up the session here, with or without a context.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        public RequestHandle post(Context context, String url, RequestParams params,
                                  ResponseHandlerInterface responseHandler) {
            return super.post(context, url, withSession(params), responseHandler);
        }

        @Override
        public RequestHandle get(Context context, String url, RequestParams params,
                                 ResponseHandlerInterface responseHandler) {
            return super.get(context, url, withSession(params), responseHandler);
        }

        /** Each request gets its own context over the client's: the requests run at once, and one shared
         *  context handed every request the connection of whichever set it last. */
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                                                       HttpUriRequest uriRequest, String contentType,
                                                       ResponseHandlerInterface responseHandler, Context context) {
            // The wrapping context reads the client's shared attributes through its parent, while
            // whatever one request sets stays in its own context.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                    responseHandler, context);
        }
    };

    static {
        // 15 * 1000 milliseconds, applied to every request because the client is static.
        client.setTimeout(15 * 1000);
    }

    public static AsyncHttpClient getClient() {
        return client;
    }

    /**
     * request, send and postParams are aliases of post with RequestParams.
     */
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
        // Wraps a plain string map as MyTextRequestParams before posting.
        post(url, new MyTextRequestParams(params), handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        String target = ApiUrls.resolve(url);
        // This is logged before withSession runs inside client.post, so the line shows the fields
        // without the session.
        Logger.log("POST " + target + " " + params);
        client.post(target, params, handler);
    }

    public static void get(String url, AsyncHttpResponseHandler handler) {
        client.get(ApiUrls.resolve(url), handler);
    }

    public static void cancel(android.content.Context context) {
        // Only requests posted with this context are cancelled; post and get here pass none, so
        // this never reaches their requests.
        client.cancelRequests(context, true);
    }

    /** Puts the stored session's uid and token into the request, where the request has none of its own. */
    private static RequestParams withSession(RequestParams params) {
        // Without the application context there are no stored values to read, so the request goes
        // out unchanged.
        Context app = application();
        if (app == null) {
            return params;
        }
        SharedPreferences prefs = app.getSharedPreferences("wuzhouhui", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", "");
        String token = prefs.getString("token", "");
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(token)) {
            return params;
        }
        if (params == null) {
            params = new RequestParams();
        }
        // Only MyRequestParams lets the data field be read back; any other params go straight to
        // the form-field path.
        String data = params instanceof MyRequestParams ? ((MyRequestParams) params).getParam("data") : null;
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                // A key already present in the JSON or the form wins; for data {"id":5}, uid 7 and
                // token t, the object gains uid 7 and token t beside id 5.
                if (!TextUtils.isEmpty(uid) && !json.has("uid") && !params.has("uid")) {
                    json.put("uid", uid);
                }
                if (!TextUtils.isEmpty(token) && !json.has("token") && !params.has("token")) {
                    json.put("token", token);
                }
                // Replaces the data field with the merged JSON and returns, so no uid or token
                // form field is added.
                params.put("data", json.toString());
                return params;
            } catch (org.json.JSONException e) {
                // not a JSON object: the session goes in as form fields
            }
        }
        // Reached when there is no data field or its text is not a JSON object.
        if (!TextUtils.isEmpty(uid) && !params.has("uid")) {
            params.put("uid", uid);
        }
        if (!TextUtils.isEmpty(token) && !params.has("token")) {
            params.put("token", token);
        }
        return params;
    }

    private static Context application() {
        try {
            // Asks the non-public ActivityThread for the running Application by reflection; any
            // failure yields null, and requests then go out without a session.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
