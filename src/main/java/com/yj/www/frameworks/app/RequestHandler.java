/*
 * Contract for sending a Volley request and for supplying an application context;
 * RequestDispatcher implements it.
 */
package com.yj.www.frameworks.app;

import android.content.Context;

import com.android.volley.Request;

public interface RequestHandler {
    void sendRequest(Request<?> request);

    Context getAppContext();
}
