package com.dorrafen.www.data.framework.listener;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.Response;

/**
 * 请求出错时提示用户
 */
public class RequestErrorListener implements Response.ErrorListener {
    private final Context context;

    public RequestErrorListener(Context context) {
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String msg;
        if (error instanceof NoConnectionError) {
            msg = "网络连接失败，请检查网络";
        } else if (error instanceof TimeoutError) {
            msg = "网络连接超时，请重试";
        } else {
            msg = "请求出错，请重试";
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
