/*
 * RequestHandler for one activity. Its requests go into the global RequestManager queue tagged
 * with that activity, so Volley's cancelAll(tag) can select them, and getAppContext returns the
 * activity's application context.
 */
package com.yj.www.frameworks.app;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.yj.www.frameworks.request.RequestManager;

/**
 * 把Activity的请求加入请求队列，以Activity为tag
 */
public class RequestDispatcher implements RequestHandler {
    private final Activity activity;

    public RequestDispatcher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void sendRequest(Request<?> request) {
        RequestManager.add(request, activity);
    }

    @Override
    public Context getAppContext() {
        return activity.getApplicationContext();
    }
}
