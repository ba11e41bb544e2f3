/*
 * Creates a single Volley queue on the application from BaseAppContext when first needed, and adds
 * requests tagged with the given object. getQueue is synchronized so that concurrent first calls
 * still create only one queue.
 */
package com.yj.www.frameworks.request;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.yj.www.frameworks.app.BaseAppContext;

/**
 * 全局的请求队列
 */
public class RequestManager {
    private static RequestQueue queue;

    public static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(BaseAppContext.getApplication());
        }
        return queue;
    }

    public static void add(Request<?> request, Object tag) {
        // The tag is set before the request is queued, so Volley's cancelAll(tag) can select it.
        request.setTag(tag);
        getQueue().add(request);
    }
}
